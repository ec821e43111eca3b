// Stand-in for Minecraft 1.21.1: net.minecraft.core.RegistryAccess (plain: lookups answered from a registry of registries).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new RegistryAccess() {
            @SuppressWarnings("unchecked")
            public <T> HolderLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
                return (HolderLookup<T>) registries.getOptional(registryKey.location())
                        .orElseThrow(() -> new IllegalStateException("Missing registry: " + registryKey));
            }
        };
    }
}
