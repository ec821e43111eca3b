package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import org.junit.jupiter.api.Test;

/**
 * J17: mixed pigment and paint buckets carry their colour in custom data, show it as their name and are tinted with it.
 */
class PigmentItemTest {
    @Test
    void pigmentAndPaintBucketFromADyeBathCarryTheMixedColour() {
        Game game = new Game();
        BlockPos bath = new BlockPos(100, 64, 103);
        game.level.setBlock(bath, Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3), 3);
        ServerPlayer player = game.join(100.5, 64, 100.5);
        for (ItemStack used : new ItemStack[] {new ItemStack(Items.RED_DYE), new ItemStack(Items.YELLOW_DYE), new ItemStack(Items.BONE_MEAL)}) {
            player.setItemInHand(InteractionHand.MAIN_HAND, used);
            game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(bath, Direction.UP));
        }
        ItemStack pigment = player.getMainHandItem();
        NamedPaintColor color = MixedPigmentItem.color(pigment);
        assertNotNull(color);
        assertEquals(color.name(), pigment.getHoverName().getString());
        assertTrue(pigment.get(DataComponents.CUSTOM_MODEL_DATA).value() > 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(bath, Direction.UP));
        ItemStack bucket = player.getMainHandItem();
        assertEquals(color, PaintBucketData.color(bucket));
        assertEquals(color.name() + " Paint Bucket", bucket.getHoverName().getString());
        ItemColors tints = game.mc.getItemColors();
        assertEquals(color.argb(), tints.getColor(pigment, 0));
        assertEquals(0xFFFFFFFF, tints.getColor(pigment, 1));
        assertEquals(color.argb(), tints.getColor(bucket, 1));
        assertEquals(0xFFFFFFFF, tints.getColor(new ItemStack(Items.WATER_BUCKET), 1));
        System.out.println(color);
    }
}
