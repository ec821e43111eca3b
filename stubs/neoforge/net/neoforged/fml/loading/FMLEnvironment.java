// Stand-in for NeoForge 21.1: net.neoforged.fml.loading.FMLEnvironment (plain, written from the mod's calls).
package net.neoforged.fml.loading;

public class FMLEnvironment {
}
