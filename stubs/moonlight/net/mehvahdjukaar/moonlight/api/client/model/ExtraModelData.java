// Stand-in for Moonlight (net.mehvahdjukaar.moonlight.api.client.model): ExtraModelData, a map of model-data values by key (plain, written from the mod's calls).
package net.mehvahdjukaar.moonlight.api.client.model;

import java.util.HashMap;
import java.util.Map;

public final class ExtraModelData {
    private final Map<ModelDataKey<?>, Object> values;

    private ExtraModelData(Map<ModelDataKey<?>, Object> values) {
        this.values = values;
    }

    public static Builder builder() {
        return new Builder();
    }

    public <T> T get(ModelDataKey<T> key) {
        return key.cast(values.get(key));
    }

    public static final class Builder {
        private final Map<ModelDataKey<?>, Object> values = new HashMap<>();

        public <T> Builder with(ModelDataKey<T> key, T value) {
            values.put(key, key.cast(value));
            return this;
        }

        public ExtraModelData build() {
            return new ExtraModelData(Map.copyOf(values));
        }
    }
}
