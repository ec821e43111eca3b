// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.BlockGetter (plain, written from the mod's calls; clip walks the cells along the ray).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    int getHeight();

    int getMinBuildHeight();

    /**
     * Walks the cells the segment crosses; unlike Minecraft, which misses at once when both ends
     * coincide, this still tests the start cell.
     */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        double[] o = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z}, next = new double[3], step = new double[3];
        int[] cell = new int[3], dir = new int[3];
        for (int a = 0; a < 3; a++) {
            cell[a] = (int) Math.floor(o[a]);
            dir[a] = d[a] > 0 ? 1 : d[a] < 0 ? -1 : 0;
            step[a] = dir[a] == 0 ? Double.MAX_VALUE : dir[a] / d[a];
            next[a] = dir[a] == 0 ? Double.MAX_VALUE : (cell[a] + (dir[a] > 0 ? 1 : 0) - o[a]) / d[a];
        }
        while (true) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            BlockHitResult hit = context.getBlockShape(getBlockState(pos), this, pos).clip(from, to, pos);
            BlockHitResult fluid = context.getFluidShape(getFluidState(pos)).clip(from, to, pos);
            if (fluid != null && (hit == null || from.distanceToSqr(fluid.getLocation()) < from.distanceToSqr(hit.getLocation()))) hit = fluid;
            if (hit != null) return hit;
            int a = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            if (next[a] > 1) return BlockHitResult.miss(to, Direction.getNearest(-d[0], -d[1], -d[2]), BlockPos.containing(to));
            cell[a] += dir[a];
            next[a] += step[a];
        }
    }
}
