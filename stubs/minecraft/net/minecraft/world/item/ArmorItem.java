// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.ArmorItem (plain, written from the mod's calls).
package net.minecraft.world.item;

public class ArmorItem extends Item {
    public ArmorItem(Properties properties) {
        super(properties.stacksTo(1));
    }
}
