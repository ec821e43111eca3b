// Stand-in for NeoForge 21.1: net.neoforged.neoforge.network.registration.PayloadRegistrar (plain, written from the mod's calls).
package net.neoforged.neoforge.network.registration;

public class PayloadRegistrar {
}
