// Stand-in for Minecraft 1.21.1: net.minecraft.client.model.HierarchicalModel (plain, written from the mod's calls).
package net.minecraft.client.model;

public abstract class HierarchicalModel<E extends net.minecraft.world.entity.Entity> extends net.minecraft.client.model.EntityModel<E> {
}
