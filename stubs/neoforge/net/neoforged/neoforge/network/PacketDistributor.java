// Stand-in for NeoForge 21.1: net.neoforged.neoforge.network.PacketDistributor (plain, written from the mod's calls).
package net.neoforged.neoforge.network;

public class PacketDistributor {
}
