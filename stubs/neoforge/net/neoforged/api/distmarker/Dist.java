// Stand-in for NeoForge 21.1: net.neoforged.api.distmarker.Dist (plain, written from the mod's calls).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
