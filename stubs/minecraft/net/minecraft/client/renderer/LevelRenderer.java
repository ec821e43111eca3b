// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.LevelRenderer (plain: no light engine, so full sky light and no block light).
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public class LevelRenderer {
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        return LightTexture.pack(0, 15);
    }
}
