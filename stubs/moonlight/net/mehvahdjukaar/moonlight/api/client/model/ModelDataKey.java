// Stand-in for Moonlight (net.mehvahdjukaar.moonlight.api.client.model): ModelDataKey, an identity key for a typed model-data value (plain, written from the mod's calls).
package net.mehvahdjukaar.moonlight.api.client.model;

public final class ModelDataKey<T> {
    private final Class<T> type;

    public ModelDataKey(Class<T> type) {
        this.type = type;
    }

    T cast(Object value) {
        return type.cast(value);
    }
}
