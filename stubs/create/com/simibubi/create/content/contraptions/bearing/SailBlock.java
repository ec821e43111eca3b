// Stand-in for Create (com.simibubi.create): content.contraptions.bearing.SailBlock, the mixin target and gate (plain: a held sail extends the sail onto the clicked face; its placement helper outlines that spot on the client).
package com.simibubi.create.content.contraptions.bearing;

import java.util.function.Predicate;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

public class SailBlock extends Block {
    public static final PlacementHelper PLACEMENT_HELPER = new PlacementHelper();

    public SailBlock(Properties properties) {
        super(properties);
    }

    /** A held sail is placed on the clicked face when that spot is free. */
    @Override
    public ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // This stub only places sails; Create's sail also takes dyes and shears on use.
        BlockPos target = PLACEMENT_HELPER.getOffset(level, pos, hit);
        if (!PLACEMENT_HELPER.getItem().test(stack) || !(stack.getItem() instanceof BlockItem item) || target == null) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        level.setBlock(target, item.getBlock().defaultBlockState(), Block.UPDATE_ALL);
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return ItemInteractionResult.SUCCESS;
    }

    public static class PlacementHelper {
        public Predicate<ItemStack> getItem() {
            return stack -> stack.getItem() instanceof BlockItem item && item.getBlock() instanceof SailBlock;
        }

        public Predicate<BlockState> getState() {
            return state -> state.getBlock() instanceof SailBlock;
        }

        public BlockPos getOffset(Level level, BlockPos pos, BlockHitResult hit) {
            BlockPos target = pos.relative(hit.getDirection());
            return level.getBlockState(target).isAir() ? target : null;
        }

        // Client tick: a sail looked at with an item this helper takes in the main hand has the spot outlined.
        public void tick() {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null && mc.hitResult instanceof BlockHitResult hit && getState().test(mc.level.getBlockState(hit.getBlockPos()))
                    && getItem().test(mc.player.getMainHandItem())) {
                BlockPos target = getOffset(mc.level, hit.getBlockPos(), hit);
                if (target != null) {
                    Outliner.getInstance().showAABB(this, new AABB(target));
                }
            }
        }
    }
}
