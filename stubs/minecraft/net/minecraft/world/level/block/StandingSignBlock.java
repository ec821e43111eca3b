// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.StandingSignBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

public class StandingSignBlock extends SignBlock {
    public StandingSignBlock(Properties properties) {
        super(properties);
    }
}
