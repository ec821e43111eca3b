// Stand-in for Supplementaries (net.mehvahdjukaar.supplementaries): configs.ClientConfigs, the flag and bunting settings with their defaults (plain, settable).
package net.mehvahdjukaar.supplementaries.configs;

import java.util.function.Supplier;

public final class ClientConfigs {
    private ClientConfigs() {
    }

    public static final class Blocks {
        public static final Value<Boolean> FLAG_BANNER = new Value<>(true);
        public static final Value<Double> FLAG_WAVELENGTH = new Value<>(5.0);
        public static final Value<Integer> FLAG_PERIOD = new Value<>(70);
        public static final Value<Double> FLAG_AMPLITUDE = new Value<>(1.0);
        public static final Value<Double> FLAG_AMPLITUDE_INCREMENT = new Value<>(0.3);
        public static final Value<Boolean> BUNTING_ANIMATION = new Value<>(true);

        private Blocks() {
        }
    }

    public static final class Value<T> implements Supplier<T> {
        private T value;

        Value(T value) {
            this.value = value;
        }

        @Override
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }
}
