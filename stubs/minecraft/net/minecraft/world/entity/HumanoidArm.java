// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.HumanoidArm (plain, written from the mod's calls).
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT
}
