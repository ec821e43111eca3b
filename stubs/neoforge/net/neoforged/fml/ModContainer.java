// Stand-in for NeoForge 21.1: net.neoforged.fml.ModContainer (plain, written from the mod's calls).
package net.neoforged.fml;

public abstract class ModContainer {
}
