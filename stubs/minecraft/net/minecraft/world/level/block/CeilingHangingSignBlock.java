// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.CeilingHangingSignBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

public class CeilingHangingSignBlock extends SignBlock {
    public CeilingHangingSignBlock(Properties properties) {
        super(properties);
    }
}
