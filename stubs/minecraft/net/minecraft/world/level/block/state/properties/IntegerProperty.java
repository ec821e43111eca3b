// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.state.properties.IntegerProperty (plain, written from the mod's calls).
package net.minecraft.world.level.block.state.properties;

import java.util.stream.IntStream;

public class IntegerProperty extends Property<Integer> {
    protected IntegerProperty(String name, int min, int max) {
        super(name, IntStream.rangeClosed(min, max).boxed().toList());
    }

    /**
     * Lacks Minecraft's checks that min is at least 0 and max is above min.
     */
    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }
}
