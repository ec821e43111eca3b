// Stand-in for NeoForge 21.1: net.neoforged.fml.common.Mod (plain, written from the mod's calls).
package net.neoforged.fml.common;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Mod {
}
