// Stand-in for NeoForge 21.1: net.neoforged.neoforge.registries.DeferredHolder (plain, written from the mod's calls).
package net.neoforged.neoforge.registries;

public class DeferredHolder<R, T extends R> implements net.minecraft.core.Holder<R>, java.util.function.Supplier<T> {
    public T get() {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
