// Stand-in for Minecraft 1.21.1: net.minecraft.network.syncher.EntityDataSerializers (plain, written from the mod's calls).
package net.minecraft.network.syncher;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {
    };
}
