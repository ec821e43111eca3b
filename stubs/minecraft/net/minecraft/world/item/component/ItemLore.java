// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.component.ItemLore (plain, written from the mod's calls).
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines) {
}
