// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.FlowerPotBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

public class FlowerPotBlock extends Block {
    /**
     * The potted block is ignored here; Minecraft keeps it as the pot's content.
     */
    public FlowerPotBlock(Block potted, Properties properties) {
        super(properties);
    }
}
