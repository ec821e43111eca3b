// Stand-in for NeoForge 21.1: net.neoforged.neoforge.common.Tags (plain, written from the mod's calls).
package net.neoforged.neoforge.common;

public class Tags {
    public static class Blocks {
    }
    public static class Items {
    }
}
