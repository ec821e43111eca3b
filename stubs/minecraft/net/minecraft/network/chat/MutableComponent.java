// Stand-in for Minecraft 1.21.1: net.minecraft.network.chat.MutableComponent (plain, written from the mod's calls).
package net.minecraft.network.chat;

public class MutableComponent implements net.minecraft.network.chat.Component {
}
