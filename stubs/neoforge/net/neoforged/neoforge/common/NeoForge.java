// Stand-in for NeoForge 21.1: net.neoforged.neoforge.common.NeoForge (plain, written from the mod's calls).
package net.neoforged.neoforge.common;

public class NeoForge {
}
