// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate (only the block info record Create's contraptions hold).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }
}
