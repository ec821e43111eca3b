/*
 * Checks brush painting of entities, and how that paint is stored, washed and mirrored to the
 * client. One use with the brush in the main hand and red dye in the off hand paints a mob
 * directly, but paints boats and minecarts only while sneaking. assertPainted checks that
 * EntityPaintData on the server and ClientEntityPaintStore agree on the single painted face. The
 * wash test ties removal by rain and water to each entity's check tick, which comes from game time
 * and entity id. The last test checks EntityPaintSurface's hit mapping on a rotated hull and on a
 * raft.
 */
package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvedor.client.LivingEntityPaintModel;
import host.Game;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.Minecart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * J19: the brush paints a mob directly and a boat or minecart while sneaking; the tracking client's
 * ClientEntityPaintStore gets the face.
 */
class EntityPaintTest {
    @Test
    void brushPaintsAMobAndSneakingPaintsABoatAndAMinecart() {
        Game game = new Game();
        ServerPlayer player = game.join(0.5, 64, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BRUSH));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.RED_DYE));
        Wolf wolf = spawn(game, new Wolf(EntityType.WOLF, game.level), 0.5, 64, 3);
        game.lookAt(player, new Vec3(0.5, 64.6, 2.5));
        game.useKey();
        // A mob's paint lands on one of its model panels and not on a box face.
        assertTrue(LivingEntityPaintModel.isModelPanel(assertPainted(wolf).panelId()), "a mob is painted on its model's quads");

        Boat boat = spawn(game, new Boat(EntityType.BOAT, game.level), -2.5, 64, 0.5);
        // The boat is west of the player, and the aim falls on its side at hull height.
        game.lookAt(player, new Vec3(-1.875, 64.375, 0.5));
        game.useKey();
        assertTrue(EntityPaintData.copyFaces(boat).isEmpty(), "a boat needs sneaking");
        player.setShiftKeyDown(true);
        game.useKey();
        // With sneaking on, the same aim paints the boat's west face on panel 0.
        assertEquals(new EntityPaintKey(Direction.WEST, 0), assertPainted(boat));

        Minecart cart = spawn(game, new Minecart(EntityType.MINECART, game.level), 0.5, 64, -2.5);
        // Sneaking is still on from the boat step, which the minecart needs too.
        game.lookAt(player, new Vec3(0.5, 64.35, -2.01));
        game.useKey();
        // The minecart is hit on its south face. The one-argument key equals a face without a hull
        // panel.
        assertEquals(new EntityPaintKey(Direction.SOUTH), assertPainted(cart));
    }

    @Test
    void rainAndWaterWashLivingPaintOnTheEntitysCheckTickOnly() {
        Game game = new Game();
        game.join(0.5, 64, 0.5);
        // Each entity is painted before it is spawned, so it starts with exactly one face.
        Wolf open = spawn(game, painted(new Wolf(EntityType.WOLF, game.level)), 4.5, 64, 0.5);
        Wolf roofed = spawn(game, painted(new Wolf(EntityType.WOLF, game.level)), 8.5, 64, 0.5);
        Boat boat = spawn(game, painted(new Boat(EntityType.BOAT, game.level)), 12.5, 64, 0.5);
        // A plank three blocks above the roofed wolf keeps rain off it.
        game.level.setBlock(roofed.blockPosition().above(3), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        // The client store already holds the face of the wolf painted before spawning.
        assertEquals(1, ClientEntityPaintStore.facesForEntity(open.getId()).size());
        int interval = FenveDorConfig.entityWashCheckIntervalTicks();
        // Start where the open wolf's next check is a few ticks away, so a wash on any other tick shows.
        while (checkTicks(game, open, interval) < 3) {
            game.tick();
        }
        // Number of ticks left until the open wolf's check, which is at least 3 here.
        int due = checkTicks(game, open, interval);
        game.level.setRainLevel(1.0F);
        // Runs due minus 1 ticks, stopping one tick before the check tick.
        for (int tick = 1; tick < due; tick++) {
            game.tick();
        }
        assertEquals(1, EntityPaintData.copyFaces(open).size(), "washed before its check tick");
        // The check tick itself removes the paint on the server and in the client store.
        game.tick();
        assertTrue(EntityPaintData.copyFaces(open).isEmpty());
        assertTrue(ClientEntityPaintStore.facesForEntity(open.getId()).isEmpty());
        // A full interval makes sure every entity's check tick has come round once while it is
        // raining.
        for (int tick = 0; tick < interval; tick++) {
            game.tick();
        }
        assertEquals(1, EntityPaintData.copyFaces(roofed).size(), "the roof keeps the rain off");
        assertEquals(1, EntityPaintData.copyFaces(boat).size(), "only living entities wash");
        // Water placed in the roofed wolf's own block washes it even though it is under a roof.
        game.level.setBlock(roofed.blockPosition(), Blocks.WATER.defaultBlockState(), 3);
        for (int tick = 0; tick < interval; tick++) {
            game.tick();
        }
        assertTrue(EntityPaintData.copyFaces(roofed).isEmpty(), "water washes");
    }

    @Test
    void aTurnedBoatIsHitOnItsHullPanelsAndARaftOnItsBox() {
        Game game = new Game();
        ServerPlayer player = game.join(-2.0, 64, 0.5);
        Boat boat = new Boat(EntityType.BOAT, game.level);
        // Yaw 90 turns the boat so that its hull's local north end faces west.
        boat.moveTo(0.5, 64, 0.5, 90.0F, 0.0F);
        game.spawn(boat);
        // At yaw 90 the hull's local north end lies to the west, its panel's u running from +z to -z.
        game.lookAt(player, new Vec3(-0.5, 64.2875, 0.2));
        // The hit is on the local north face, panel 0 of the hull.
        EntityPaintSurface.Hit hit = EntityPaintSurface.findHit(player, 4.0, 1.0F);
        assertEquals(Direction.NORTH, hit.face());
        assertEquals(0, hit.panelId());
        // u = (0.3 + 0.625) / 1.25 of the whole width, v = 0.1 / 1.25 (square pixels): column 47, row 5.
        assertEquals(FacePaint.index(47, 5), hit.pixel());
        game.lookAt(player, new Vec3(-0.5, 64.7, 0.2));
        // Aiming higher, above the hull's top edge, finds no hit.
        assertNull(EntityPaintSurface.findHit(player, 2.0, 1.0F), "above the gunwale");
        // This point is relative to the boat. It resolves to north panel 0 at column 16, row 10.
        EntityPaintSurface.PaintTarget snapped = EntityPaintSurface.of(boat, 1.0F).targetForRelativeHit(new Vec3(-1.5, 0.4, 0.3));
        assertEquals(new EntityPaintSurface.PaintTarget(Direction.NORTH, 0, FacePaint.index(16, 10)), snapped);

        // A bamboo boat is a raft, which is hit on a plain box face.
        boat.setVariant(Boat.Type.BAMBOO);
        game.lookAt(player, new Vec3(-0.16, 64.3, 0.2));
        hit = EntityPaintSurface.findHit(player, 4.0, 1.0F);
        assertEquals(new EntityPaintKey(Direction.SOUTH), new EntityPaintKey(hit.face(), hit.panelId()), "a raft has no panels");
    }

    private static <E extends Entity> E painted(E entity) {
        // Paints the north face and requires a non-null result, so each entity passed in starts
        // painted.
        assertNotNull(EntityPaintData.paintBrush(entity, Direction.NORTH, 130, 3, 0xFF3050C0));
        return entity;
    }

    // Ticks until the entity's next wash check (1..interval).
    private static int checkTicks(Game game, Entity entity, int interval) {
        for (int ticks = 1; ; ticks++) {
            // floorMod of the id spreads entities over the interval, and floorMod stays
            // non-negative even for negative ids. For example, with interval 20, id 7 and game
            // time 100, 100 + t + 7 is a multiple of 20 first at t = 13, so 13 is returned. The
            // loop always ends within interval steps.
            if ((game.level.getGameTime() + ticks + Math.floorMod(entity.getId(), interval)) % interval == 0) {
                return ticks;
            }
        }
    }

    private static <E extends Entity> E spawn(Game game, E entity, double x, double y, double z) {
        // Yaw and pitch are set to 0 so the facing is the same in every test.
        entity.moveTo(x, y, z, 0.0F, 0.0F);
        return game.spawn(entity);
    }

    // One face is painted on the server and the client store holds the same pixels.
    private static EntityPaintKey assertPainted(Entity entity) {
        Map<EntityPaintKey, int[]> faces = EntityPaintData.copyFaces(entity);
        // The entity's text is the failure message, to show which entity had the wrong face count.
        assertEquals(1, faces.size(), entity.toString());
        Map.Entry<EntityPaintKey, int[]> face = faces.entrySet().iterator().next();
        // The client store lists entries by entity id. Its face, panel id and pixels must match
        // the server's one entry.
        List<Map.Entry<EntityPaintFaceKey, FacePaint>> client = ClientEntityPaintStore.facesForEntity(entity.getId());
        assertEquals(1, client.size());
        assertEquals(face.getKey().face(), client.get(0).getKey().face());
        assertEquals(face.getKey().panelId(), client.get(0).getKey().panelId());
        assertArrayEquals(face.getValue(), client.get(0).getValue().copyPixels());
        return face.getKey();
    }
}
