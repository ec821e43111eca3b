// Stand-in for Create (com.simibubi.create): content.contraptions.bearing.SailBlock, the mixin target and gate (plain).
package com.simibubi.create.content.contraptions.bearing;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class SailBlock extends Block {
    public SailBlock(Properties properties) {
        super(properties);
    }

    /** A held sail is placed on the clicked face when that spot is free. */
    @Override
    public ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        BlockPos target = pos.relative(hit.getDirection());
        if (!new PlacementHelper().getItem().test(stack) || !level.getBlockState(target).isAir()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        level.setBlock(target, ((BlockItem) stack.getItem()).getBlock().defaultBlockState(), Block.UPDATE_ALL);
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return ItemInteractionResult.SUCCESS;
    }

    public static class PlacementHelper {
        public Predicate<ItemStack> getItem() {
            return stack -> stack.getItem() instanceof BlockItem item && item.getBlock() instanceof SailBlock;
        }
    }
}
