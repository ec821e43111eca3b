// Stand-in for NeoForge 21.1: net.neoforged.neoforge.common.util.TriState (plain, written from the mod's calls).
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE, DEFAULT, FALSE
}
