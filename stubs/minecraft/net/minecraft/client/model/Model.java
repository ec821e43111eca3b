// Stand-in for Minecraft 1.21.1: net.minecraft.client.model.Model (plain, written from the mod's calls).
package net.minecraft.client.model;

public abstract class Model {
}
