// Stand-in for Create (com.simibubi.create): content.contraptions.Contraption (plain: blocks by position relative to the anchor, taken out of the world on assembly).
package com.simibubi.create.content.contraptions;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

public class Contraption {
    public BlockPos anchor;
    public boolean disassembled;
    protected final Map<BlockPos, StructureBlockInfo> blocks = new HashMap<>();

    public void assemble(Level level, BlockPos anchor, Iterable<BlockPos> positions) {
        this.anchor = anchor.immutable();
        for (BlockPos pos : positions) {
            BlockPos local = pos.subtract(anchor);
            // The block entity data is dropped here (a null tag), unlike Create, whose
            // contraptions carry block entity data, such as a chest's contents, along with the
            // blocks.
            blocks.put(local, new StructureBlockInfo(local, level.getBlockState(pos), null));
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
    }

    public Map<BlockPos, StructureBlockInfo> getBlocks() {
        return blocks;
    }
}
