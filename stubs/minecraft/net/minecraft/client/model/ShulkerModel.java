// Stand-in for Minecraft 1.21.1: net.minecraft.client.model.ShulkerModel (plain, written from the mod's calls).
package net.minecraft.client.model;

public class ShulkerModel<T extends net.minecraft.world.entity.Entity> extends net.minecraft.client.model.EntityModel<T> {
}
