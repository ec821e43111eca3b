// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.CreativeModeTab (plain, written from the mod's calls).
package net.minecraft.world.item;

public class CreativeModeTab {
    public enum Row {
        ;
    }
    public enum TabVisibility {
        ;
    }
    public interface Output {
    }
    public static class Builder {
    }
    public static class ItemDisplayParameters {
    }
    public interface DisplayItemsGenerator {
    }
}
