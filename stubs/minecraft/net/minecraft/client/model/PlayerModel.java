// Stand-in for Minecraft 1.21.1: net.minecraft.client.model.PlayerModel (plain, written from the mod's calls).
package net.minecraft.client.model;

public class PlayerModel<T extends net.minecraft.world.entity.LivingEntity> extends net.minecraft.client.model.HumanoidModel<T> {
}
