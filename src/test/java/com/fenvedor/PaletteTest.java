/*
 * Drives the paint palette block through right-clicks on spots of its top. Dyes fill and mix a
 * well kept by PaintPaletteBlockEntity, a brush loads or clears its stored colour, and bone meal
 * turns into mixed pigment. A second test checks NamedPaintColor's recipe, mix and nearest rules
 * on their own, with no world.
 */
package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * J10: dyes mix in a palette well, a brush loads from it and washes in the water well, bone meal makes pigment;
 * and the mixing and nearest-colour rules the palette and dye bath rest on.
 */
class PaletteTest {
    @Test
    void wellsMixLoadAndWashBrushAndBoneMealGivesPigment() {
        Game game = new Game();
        BlockPos pos = new BlockPos(40, 64, 0);
        game.level.setBlock(pos.below(), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        // The palette sits at (40, 64, 0) on a plank block.
        game.level.setBlock(pos, FenveDor.PAINT_PALETTE.get().defaultBlockState(), 3);
        ServerPlayer player = game.join(40.5, 64, 2.5);
        PaintPaletteBlockEntity palette = (PaintPaletteBlockEntity) game.level.getBlockEntity(pos);
        // The hit point lies 0.875 up in the palette's block, 0.18 along x and 0.25 along z. This
        // spot fills well 0.
        BlockHitResult well = new BlockHitResult(new Vec3(40.18, 64.875, 0.25), Direction.UP, pos, false);

        // Of two red dyes one is used up, so the count goes from 2 to 1. The well holds the
        // palette colour nearest to red, not red itself.
        use(game, player, new ItemStack(Items.RED_DYE, 2), well);
        assertEquals(NamedPaintColor.nearest(DyeColor.RED.getTextureDiffuseColor()), palette.color(0));
        assertEquals(1, player.getMainHandItem().getCount());
        use(game, player, new ItemStack(Items.YELLOW_DYE), well);
        // Adding yellow mixes the well's named colour with yellow's raw ARGB value.
        NamedPaintColor mixed = NamedPaintColor.mix(NamedPaintColor.nearest(DyeColor.RED.getTextureDiffuseColor()), DyeColor.YELLOW.getTextureDiffuseColor());
        assertEquals(mixed, palette.color(0));
        assertTrue(player.getMainHandItem().isEmpty());
        // Only the well that was hit changes; well 1 stays empty.
        assertNull(palette.color(1));

        ItemStack brush = new ItemStack(Items.BRUSH);
        // The same brush stack is passed on, so what the palette stores on it can be read back
        // from this reference.
        use(game, player, brush, well);
        assertEquals(mixed, PaintbrushItem.storedColor(brush));
        // A click at the middle of the top, away from well 0, clears the brush's stored colour.
        use(game, player, brush, new BlockHitResult(new Vec3(40.5, 64.875, 0.5), Direction.UP, pos, false));
        assertNull(PaintbrushItem.storedColor(brush));

        use(game, player, new ItemStack(Items.BONE_MEAL), well);
        assertEquals(mixed, MixedPigmentItem.color(player.getMainHandItem()));
        // Making pigment does not empty the well.
        assertEquals(mixed, palette.color(0));
    }

    @Test
    void everyColoursRecipeMixesBackToItAndNearestKeepsTintsChromatic() {
        // Each named colour's dye recipe, mixed in order from nothing, must come back to exactly
        // that colour.
        for (NamedPaintColor color : NamedPaintColor.all()) {
            NamedPaintColor mixed = null;
            for (DyeColor dye : NamedPaintColor.recipeFor(color)) {
                mixed = NamedPaintColor.mix(mixed, dye.getTextureDiffuseColor());
            }
            assertEquals(color, mixed, color.id());
        }
        for (DyeColor dye : DyeColor.values()) {
            assertEquals(dye.getName(), NamedPaintColor.nearest(dye.getTextureDiffuseColor()).id());
            // Mixing the first dye into nothing snaps it to its nearest named colour.
            assertEquals(NamedPaintColor.nearest(dye.getTextureDiffuseColor()), NamedPaintColor.mix(null, dye.getTextureDiffuseColor()));
        }
        // A faint tint (channels spread by more than 12) nearest to plain white skips it; alpha is ignored.
        assertNotEquals("white", NamedPaintColor.nearest(0xFFEDFFFE).id());
        // 0x20 and 0xFF alpha over the same rgb pick the same colour.
        assertEquals(NamedPaintColor.nearest(0xFF3C44AA), NamedPaintColor.nearest(0x203C44AA));
    }

    private static void use(Game game, ServerPlayer player, ItemStack stack, BlockHitResult hit) {
        // The stack itself goes into the hand, so the caller sees any change made to it.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, hit);
    }
}
