// Stand-in for NeoForge 21.1: net.neoforged.neoforge.registries.DeferredHolder (plain: resolves from the registry once registered).
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    @SuppressWarnings("unchecked")
    public T get() {
        return (T) BuiltInRegistries.REGISTRY.getOptional(key.registry())
                .flatMap(registry -> registry.getOptional(key.location()))
                .orElseThrow(() -> new NullPointerException("Trying to access unbound value: " + key));
    }

    public R value() {
        return get();
    }

    public ResourceLocation getId() {
        return key.location();
    }
}
