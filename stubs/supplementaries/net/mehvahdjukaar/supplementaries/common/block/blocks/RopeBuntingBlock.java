// Stand-in for Supplementaries (net.mehvahdjukaar.supplementaries): common.block.blocks.RopeBuntingBlock, a rope holding a bunting per side (plain).
package net.mehvahdjukaar.supplementaries.common.block.blocks;

import net.mehvahdjukaar.supplementaries.common.block.tiles.BuntingBlockTile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

public class RopeBuntingBlock extends Block implements EntityBlock {
    public static final BooleanProperty FLIP_TILE = BooleanProperty.create("flip_tile");

    public RopeBuntingBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FLIP_TILE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FLIP_TILE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BuntingBlockTile(pos, state);
    }

    /** A bunting hangs on the clicked side when that side is free; an empty hand takes it down again. */
    @Override
    public ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        Direction side = hit.getDirection();
        if (side.getAxis() == Direction.Axis.Y || !(level.getBlockEntity(pos) instanceof BuntingBlockTile tile)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        int slot = tile.slotForSide(side);
        ItemStack hung = tile.getItem(slot);
        if (hung.isEmpty() && BuntingBlockTile.dyeOf(stack) != null) {
            tile.setItem(slot, stack.copyWithCount(1));
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            return ItemInteractionResult.SUCCESS;
        }
        if (!hung.isEmpty() && stack.isEmpty()) {
            popItem(level, pos, hung);
            tile.setItem(slot, ItemStack.EMPTY);
            return ItemInteractionResult.SUCCESS;
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    public void popItem(Level level, BlockPos pos, ItemStack stack) {
        Block.popResource(level, pos, stack);
    }

    /** When the rope goes, its buntings drop, as a container's contents do. */
    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof BuntingBlockTile tile) {
            for (int i = 0; i < tile.getContainerSize(); i++) {
                if (!tile.getItem(i).isEmpty()) {
                    Block.popResource(level, pos, tile.getItem(i));
                }
            }
        }
    }
}
