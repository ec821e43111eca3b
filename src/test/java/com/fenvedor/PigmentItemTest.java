/*
 * Checks that mixed pigment and paint buckets keep their colour in item data. Their display name
 * and client tint layers are derived from that colour. The first test feeds a full water cauldron
 * red dye, yellow dye, bone meal and a bucket, and reads both results. The second restores a
 * changed model hint on tick, rejects paint on a plain bucket, and maps an unknown saved colour id
 * to the nearest colour by rgb.
 */
package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import host.Game;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import org.junit.jupiter.api.Test;

/**
 * J17: mixed pigment and paint buckets carry their colour in custom data, show it as their name and are tinted with it.
 */
class PigmentItemTest {
    /**
     * A fresh Game and player are made for each test instance, since JUnit creates one instance
     * per test method by default.
     */
    private final Game game = new Game();
    private final ServerPlayer player = game.join(100.5, 64, 100.5);

    @Test
    void pigmentAndPaintBucketFromADyeBathCarryTheMixedColour() {
        BlockPos bath = new BlockPos(100, 64, 103);
        // The cauldron is full, at level 3, and stands three blocks south of the player.
        game.level.setBlock(bath, Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3), 3);
        for (ItemStack used : new ItemStack[] {new ItemStack(Items.RED_DYE), new ItemStack(Items.YELLOW_DYE), new ItemStack(Items.BONE_MEAL), new ItemStack(Items.BUCKET)}) {
            // Each step first moves the last result to the off hand. After bone meal the pigment
            // sits in the main hand; the bucket step pushes it into the off hand, so the two hands
            // end up holding the pigment and the filled bucket.
            player.setItemInHand(InteractionHand.OFF_HAND, player.getMainHandItem());
            player.setItemInHand(InteractionHand.MAIN_HAND, used);
            game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(bath, Direction.UP));
        }
        ItemStack pigment = player.getOffhandItem();
        ItemStack bucket = player.getMainHandItem();
        NamedPaintColor color = MixedPigmentItem.color(pigment);
        assertEquals(color.name(), pigment.getHoverName().getString());
        // The bucket must carry the same colour as the pigment made from the same bath.
        assertEquals(color, PaintBucketData.color(bucket));
        assertEquals(color.name() + " Paint Bucket", bucket.getHoverName().getString());
        ItemColors tints = game.mc.getItemColors();
        assertEquals(color.argb(), tints.getColor(pigment, 0));
        // Pigment layer 0 takes the colour and layer 1 stays plain white.
        assertEquals(0xFFFFFFFF, tints.getColor(pigment, 1));
        assertEquals(color.argb(), tints.getColor(bucket, 1));
        // A water bucket without paint data keeps layer 1 plain white, so only painted buckets are
        // tinted.
        assertEquals(0xFFFFFFFF, tints.getColor(new ItemStack(Items.WATER_BUCKET), 1));
    }

    @Test
    void staleHintsMendInTheInventoryAndOnlyWellFormedDataIsAColour() {
        // The nearest named colour to a teal rgb is used; this teal is reused through the rest of
        // the test.
        NamedPaintColor teal = NamedPaintColor.nearest(0xFF30A0A0);
        ItemStack pigment = MixedPigmentItem.createStack(teal);
        // The model hint the stack was created with is kept to compare with after the tick.
        int hint = pigment.get(DataComponents.CUSTOM_MODEL_DATA).value();
        pigment.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(999));
        player.setItemInHand(InteractionHand.MAIN_HAND, pigment);
        // One tick with the stack held puts back the hint derived from its colour, replacing 999.
        game.tick();
        assertEquals(hint, pigment.get(DataComponents.CUSTOM_MODEL_DATA).value());

        ItemStack bucket = new ItemStack(Items.BUCKET);
        PaintBucketData.writeColor(bucket, teal);
        assertNull(PaintBucketData.color(bucket), "only a water bucket holds paint");
        // A saved colour whose id is gone reads as the palette colour nearest its rgb.
        CompoundTag saved = teal.save();
        // The saved tag keeps its structure, but its id names no known colour and its rgb is
        // replaced.
        saved.putString("id", "retired_shade");
        saved.putInt("rgb", 0xD02020);
        // The tag is written under the same custom-data key the pigment reads.
        CustomData.update(DataComponents.CUSTOM_DATA, pigment, tag -> tag.put("fenvedor_mixed_pigment", saved));
        // With the id unknown, the colour falls back to the nearest named colour to 0xD02020 with
        // full alpha.
        assertEquals(NamedPaintColor.nearest(0xFFD02020), MixedPigmentItem.color(pigment));
    }
}
