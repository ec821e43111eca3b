// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.entity.RenderLayerParent (plain, written from the mod's calls).
package net.minecraft.client.renderer.entity;

public interface RenderLayerParent<T extends net.minecraft.world.entity.Entity, M extends net.minecraft.client.model.EntityModel<T>> {
}
