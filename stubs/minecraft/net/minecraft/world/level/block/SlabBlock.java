// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.SlabBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

/**
 * There is no slab type or waterlogged property here, unlike Minecraft.
 */
public class SlabBlock extends Block {
    public SlabBlock(Properties properties) {
        super(properties);
    }
}
