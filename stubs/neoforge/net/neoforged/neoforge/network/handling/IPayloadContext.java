// Stand-in for NeoForge 21.1: net.neoforged.neoforge.network.handling.IPayloadContext (plain, written from the mod's calls).
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
