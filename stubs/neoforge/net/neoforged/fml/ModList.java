// Stand-in for NeoForge 21.1: net.neoforged.fml.ModList (plain, written from the mod's calls).
package net.neoforged.fml;

public class ModList {
}
