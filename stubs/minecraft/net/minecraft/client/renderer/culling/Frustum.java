// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.culling.Frustum (plain, written from the mod's calls).
package net.minecraft.client.renderer.culling;

public class Frustum {
}
