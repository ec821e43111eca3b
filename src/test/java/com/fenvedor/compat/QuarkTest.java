/*
 * Checks how a mixed blue pigment acts on Quark content: framed glass and panes get a half-alpha
 * tint, the stool turns into Quark's blue stool with a soft tint, shingles and shards held in the
 * off hand turn into Quark's blue variants, and tamed dogs' collars are drawn in the exact colour.
 * Each test makes its own Game. Rendered results are found by searching the frame's render type
 * names for texture fragments, and dyeInOffHand returns the dyed off-hand stack after checking its
 * colour.
 */
package com.fenvedor.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvedor.CustomDyeObjectData;
import com.fenvedor.MixedPigmentItem;
import com.fenvedor.NamedPaintColor;
import com.fenvedor.PaintedWorldData;
import com.mojang.blaze3d.vertex.BufferBuilder;
import host.Game;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.violetmoon.quark.base.Quark;
import org.violetmoon.quark.content.mobs.entity.Shiba;

/**
 * J36: Quark's framed glass, stools, shingles and shards take pigment, and the Shiba's and Foxhound's collars keep its colour.
 */
class QuarkTest {
    private static final NamedPaintColor BLUE = NamedPaintColor.byId("blue");

    @Test
    void framedGlassTakesPigmentAsGlass() {
        Game game = new Game();
        ServerPlayer player = game.join(1.5, 64, -4);
        player.setItemInHand(InteractionHand.MAIN_HAND, MixedPigmentItem.createStack(BLUE));
        String[] ids = {"framed_glass", "framed_glass_pane"};
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            // The glass blocks sit at x 0 and x 3.
            BlockPos pos = new BlockPos(3 * i, 64, 0);
            game.level.setBlock(pos, quark(id), Block.UPDATE_ALL);
            game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(pos, Direction.NORTH));
            // Glass keeps half of its own look: the dye is laid on at alpha 128.
            assertEquals(0x80000000 | BLUE.argb() & 0xFFFFFF, PaintedWorldData.get(game.level).copyFace(pos, Direction.SOUTH)[0], id);
        }
        game.lookAt(player, new Vec3(1.5, 64.5, 0.5));
        // Twelve faces of uniform paint, four corners each.
        assertTrue(game.frame().entrySet().stream().filter(e -> e.getKey().toString().contains("fenvedor")).mapToInt(e -> e.getValue().size()).sum() >= 48);
    }

    @Test
    void stoolShinglesAndShardsTakePigmentAndTheStoolIsDrawnInIt() {
        Game game = new Game();
        ServerPlayer player = game.join(0.5, 64, -3);
        BlockPos stool = new BlockPos(0, 64, 0);
        game.level.setBlock(stool, quark("white_stool"), Block.UPDATE_ALL);
        player.setItemInHand(InteractionHand.MAIN_HAND, MixedPigmentItem.createStack(BLUE));
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(stool, Direction.NORTH));
        // The stool becomes Quark's own blue stool, tinted softly (alpha 88) in the exact colour.
        assertEquals("quark:blue_stool", BuiltInRegistries.BLOCK.getKey(game.level.getBlockState(stool).getBlock()).toString());
        // Same rule with alpha 0x58, which is 88.
        assertEquals(0x58000000 | BLUE.argb() & 0xFFFFFF, PaintedWorldData.get(game.level).copyFace(stool, Direction.UP)[0]);
        game.lookAt(player, Vec3.atCenterOf(stool));
        Map<RenderType, List<BufferBuilder.Vertex>> frame = game.frame();
        // The render type names are printed if no render type with white_wool draws anything.
        assertTrue(frame.entrySet().stream().anyMatch(e -> e.getKey().toString().contains("white_wool") && !e.getValue().isEmpty()), frame.keySet().toString());

        // Pigment in one hand dyes the shingles or the shard in the other into Quark's variant of the nearest dye.
        assertEquals("quark:blue_shingles", BuiltInRegistries.ITEM.getKey(dyeInOffHand(game, player, "shingles").getItem()).toString());
        ItemStack shard = dyeInOffHand(game, player, "white_shard");
        assertEquals("quark:blue_shard", BuiltInRegistries.ITEM.getKey(shard.getItem()).toString());
        // Four such shards make stained glass of the exact colour.
        assertEquals(BLUE, CustomDyeObjectData.read(game.craft(shard, shard, shard, shard)));
        // Held, the dyed shard is drawn with its true colour through Quark's shard mask.
        player.setItemInHand(InteractionHand.MAIN_HAND, shard);
        assertTrue(game.frame().keySet().stream().anyMatch(type -> type.toString().contains("true_color_masks/quark_shard")));
    }

    @Test
    void shibaAndFoxhoundCollarsKeepThePigmentsColour() {
        Game game = new Game();
        ServerPlayer player = game.join(0.5, 64, -3);
        // The high byte is forced to 0xFF, so the expected vertex colour is fully opaque whatever
        // alpha BLUE.argb() has.
        int argb = 0xFF000000 | BLUE.argb();
        for (TamableAnimal dog : List.of(Quark.SHIBA.create(game.level), Quark.FOXHOUND.create(game.level))) {
            // The Shiba stands at x -0.5 and the Foxhound at x 1.5, on either side of the player
            // at x 0.5.
            dog.moveTo(dog instanceof Shiba ? -0.5 : 1.5, 64, 0.5, 0.0F, 0.0F);
            // Each dog is tamed by the player before the pigment is used on it.
            game.spawn(dog).tame(player);
            // A fresh stack is given for each dog.
            player.setItemInHand(InteractionHand.MAIN_HAND, MixedPigmentItem.createStack(BLUE));
            game.interactEntity(player, InteractionHand.MAIN_HAND, dog, dog.position());
        }
        game.lookAt(player, new Vec3(0.5, 64.4, 0.5));
        Map<RenderType, List<BufferBuilder.Vertex>> frame = game.frame();
        for (String collar : new String[] {"shiba/collar", "foxhound/collar"}) {
            List<BufferBuilder.Vertex> drawn = frame.entrySet().stream().filter(e -> e.getKey().toString().contains(collar))
                    .flatMap(e -> e.getValue().stream()).toList();
            assertFalse(drawn.isEmpty(), collar + " in " + frame.keySet());
            // Every vertex of each collar must carry exactly that colour, not only some of them.
            drawn.forEach(vertex -> assertEquals(argb, vertex.color, collar));
        }
    }

    private static ItemStack dyeInOffHand(Game game, ServerPlayer player, String id) {
        player.setItemInHand(InteractionHand.MAIN_HAND, MixedPigmentItem.createStack(BLUE));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("quark", id))));
        // The pigment is used from the main hand, and the result is read back from the off hand,
        // where the dyed item now is.
        game.useItem(player, InteractionHand.MAIN_HAND);
        ItemStack dyed = player.getOffhandItem();
        assertEquals(BLUE, CustomDyeObjectData.read(dyed), id);
        return dyed;
    }

    private static BlockState quark(String id) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("quark", id)).defaultBlockState();
    }
}
