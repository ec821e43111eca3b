/*
 * Clears stored block paint when a block is broken on the server, after every other break handler
 * has run. Canceled breaks are ignored. Doors and chests keep their paint unless the breaker is in
 * creative mode. For doors and beds, the paint on the other half is cleared too. Each cleared
 * position that had paint is sent to the players tracking its chunk.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.AbstractChestBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "fenvedor")
public final class WorldPaintCleanupEvents {
    private WorldPaintCleanupEvents() {
    }

    /**
     * LOWEST priority lets other handlers cancel the break first, so paint is never removed for a
     * break that does not happen.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBreakCleanup(BlockEvent.BreakEvent event) {
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockState state = event.getState();
        if (!shouldClearOnBreak(event.getPlayer(), state)) {
            return;
        }
        BlockPos pos = event.getPos();
        clearBlock(level, pos);
        clearLinkedBlock(level, pos, state);
    }

    private static boolean shouldClearOnBreak(Player player, BlockState state) {
        // Creative players clear anything. Otherwise every block except doors and chests is
        // cleared, so beds are always cleared.
        return (player != null && player.getAbilities().instabuild)
                || !(state.getBlock() instanceof DoorBlock)
                && !(state.getBlock() instanceof AbstractChestBlock);
    }

    private static void clearLinkedBlock(ServerLevel level, BlockPos pos, BlockState state) {
        // Because of shouldClearOnBreak, doors only reach this branch when the breaker is in
        // creative mode.
        if (state.getBlock() instanceof DoorBlock) {
            BlockPos linked = state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
            clearBlock(level, linked);
            return;
        }
        if (state.getBlock() instanceof BedBlock) {
            BedPart part = state.getValue(BedBlock.PART);
            Direction facing = state.getValue(BedBlock.FACING);
            // The foot's head lies in the FACING direction, and the head's foot lies opposite it.
            // Chests have no linked half cleared here.
            clearBlock(level, pos.relative(part == BedPart.FOOT ? facing : facing.getOpposite()));
        }
    }

    private static void clearBlock(ServerLevel level, BlockPos pos) {
        PaintedWorldData data = PaintedWorldData.get(level);
        // Clients are only told when stored paint was actually removed at that position.
        if (!data.clearBlock(pos)) {
            return;
        }
        PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), new ClearBlockPaintPayload(pos));
    }
}
