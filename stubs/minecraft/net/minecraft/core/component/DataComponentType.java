// Stand-in for Minecraft 1.21.1: net.minecraft.core.component.DataComponentType (plain: an identity key, registered in BuiltInRegistries.DATA_COMPONENT_TYPE).
package net.minecraft.core.component;

public final class DataComponentType<T> {
}
