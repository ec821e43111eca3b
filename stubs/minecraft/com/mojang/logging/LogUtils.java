// Stand-in for Minecraft 1.21.1: com.mojang.logging.LogUtils (plain, written from the mod's calls).
package com.mojang.logging;

public class LogUtils {
}
