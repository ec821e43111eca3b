// Stand-in for Minecraft 1.21.1: net.minecraft.client.gui.components.EditBox (plain, written from the mod's calls).
package net.minecraft.client.gui.components;

public class EditBox {
}
