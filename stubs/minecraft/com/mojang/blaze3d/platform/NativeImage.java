// Stand-in for Minecraft 1.21.1: com.mojang.blaze3d.platform.NativeImage (plain, written from the mod's calls).
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    public void close() {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
