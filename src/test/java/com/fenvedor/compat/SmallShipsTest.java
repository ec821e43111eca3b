/*
 * Checks through the Game harness that a player holding a brush, with red dye in the off hand,
 * paints a smallships cog only while sneaking. The first use, made standing, must leave the
 * entity's painted faces empty. After setShiftKeyDown, the same use must give exactly one face,
 * keyed by hull side and panel index. That face must also show up in the store read by entity id.
 */
package com.fenvedor.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvedor.ClientEntityPaintStore;
import com.fenvedor.EntityPaintData;
import com.fenvedor.EntityPaintKey;
import host.Game;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * J19 (ships): sneaking with the brush paints a Small Ships cog on the hull panel aimed at (CogPaintPanels).
 */
class SmallShipsTest {
    @Test
    void sneakingBrushPaintsTheCogsHullPanel() {
        Game game = new Game();
        ServerPlayer player = game.join(0.5, 64, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BRUSH));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.RED_DYE));
        Entity cog = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("smallships", "cog")).create(game.level);
        cog.moveTo(-3.3, 64, 0.5, 0.0F, 0.0F);
        game.spawn(cog);
        game.lookAt(player, new Vec3(-1.5125, 65.0, -0.3));
        game.useKey();
        // Both uses aim at the same point, so the standing use painting nothing can only come from
        // the sneak requirement.
        assertTrue(EntityPaintData.copyFaces(cog).isEmpty(), "a ship needs sneaking");
        player.setShiftKeyDown(true);
        game.useKey();
        Map<EntityPaintKey, int[]> faces = EntityPaintData.copyFaces(cog);
        assertEquals(1, faces.size());
        EntityPaintKey key = faces.keySet().iterator().next();
        // The aim lies on the west side between the midship and the first bow station: panel 4 of that side.
        assertEquals(new EntityPaintKey(Direction.WEST, 4), key);
        // The lookup goes by the numeric entity id rather than the entity object, so it checks the
        // copy of the paint filed under that id.
        assertEquals(1, ClientEntityPaintStore.facesForEntity(cog.getId()).size());
    }
}
