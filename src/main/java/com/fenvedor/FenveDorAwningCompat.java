/*
 * Translates between the painted awnings this mod registers as painted_awning_<base> and the
 * supplementaries awnings named awning_<dye>. Each method works from the block's registry id at
 * call time and keeps no state. nearestBlock picks a painted awning for a paint color. The id
 * helpers recover its base color, stripe pattern and overlay name. originalState rebuilds the
 * matching supplementaries state, copying the shared properties across.
 */
package com.fenvedor;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class FenveDorAwningCompat {
    public static final String OWNED_PREFIX = "painted_awning_";

    private FenveDorAwningCompat() {
    }

    /**
     * A null request, or a request with no nearest base, falls back to LIGHT_RED. The result is
     * null when that painted block is not registered, as happens when supplementaries was absent
     * at bootstrap.
     */
    public static Block nearestBlock(NamedPaintColor requested) {
        DecorDyeColor base = requested == null ? DecorDyeColor.LIGHT_RED : DecorDyeColor.nearest(requested);
        if (base == null) {
            base = DecorDyeColor.LIGHT_RED;
        }
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(FenveDor.MODID, OWNED_PREFIX + base.id());
        return BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
    }

    public static boolean isAnyAwning(Block block) {
        if (block == null) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        if (id == null) {
            return false;
        }
        return ("supplementaries".equals(id.getNamespace()) && id.getPath().startsWith("awning_"))
                || (FenveDor.MODID.equals(id.getNamespace()) && id.getPath().startsWith(OWNED_PREFIX));
    }

    public static boolean isOwned(Block block) {
        if (block == null) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return id != null && FenveDor.MODID.equals(id.getNamespace()) && id.getPath().startsWith(OWNED_PREFIX);
    }

    /**
     * Strips the prefix and looks for an exact match among the DecorDyeColor ids; a suffix that
     * matches no id gives null.
     */
    public static DecorDyeColor baseColor(Block block) {
        if (!isOwned(block)) {
            return null;
        }
        String path = BuiltInRegistries.BLOCK.getKey(block).getPath();
        String key = path.substring(OWNED_PREFIX.length());
        for (DecorDyeColor base : DecorDyeColor.values()) {
            if (base.id().equals(key)) {
                return base;
            }
        }
        return null;
    }

    public static NamedPaintColor basePaintColor(Block block) {
        DecorDyeColor base = baseColor(block);
        return base == null ? null : base.paintColor();
    }

    public static String patternId(Block block) {
        if (block == null) {
            return "red";
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        if (id == null) {
            return "red";
        }
        // Supplementaries awnings already carry the dye in their path; for example,
        // awning_light_blue gives light_blue.
        if ("supplementaries".equals(id.getNamespace()) && id.getPath().startsWith("awning_")) {
            return id.getPath().substring("awning_".length());
        }
        // Painted awnings reduce their base id to a dye name using the same rules and order as
        // FenveDorAwningBlocks.patternForBase, so the result names the dye the block was built
        // with. The red entry in the list gives the same result as the default.
        if (FenveDor.MODID.equals(id.getNamespace()) && id.getPath().startsWith(OWNED_PREFIX)) {
            String suffix = id.getPath().substring(OWNED_PREFIX.length()).toLowerCase(Locale.ROOT);
            if (suffix.equals("off_white")) return "white";
            if (suffix.equals("dark_gray")) return "gray";
            for (String color : new String[]{"orange", "yellow", "green", "cyan", "blue", "purple", "pink", "brown", "red"}) {
                if (suffix.endsWith("_" + color)) {
                    return color;
                }
            }
        }
        return "red";
    }

    /**
     * Painted awnings use their full base id, which keeps shades that share a dye apart. Other
     * blocks use the pattern id.
     */
    public static String overlayId(Block block) {
        if (isOwned(block)) {
            return BuiltInRegistries.BLOCK.getKey(block).getPath().substring(OWNED_PREFIX.length());
        }
        return patternId(block);
    }

    /**
     * Awnings read their color through visiblePaintColor, while every other state, including null,
     * goes to the candle lookup.
     */
    public static NamedPaintColor visibleObjectColor(ServerLevel level, BlockPos pos, BlockState state) {
        if (state != null && isAnyAwning(state.getBlock())) {
            return CustomDyeObjectEvents.visiblePaintColor(level, pos);
        }
        return CustomDyeObjectEvents.visibleCandlePaintColor(level, pos, state);
    }

    public static String ownedDisplayName(BlockState state, NamedPaintColor color) {
        if (state == null || color == null || !isOwned(state.getBlock())) {
            return null;
        }
        return color.name() + " Awning";
    }

    /**
     * True only for an awning with one of the five listed patterns whose facing is north or east,
     * and a state without a facing property counts as north. Painted awnings never yield
     * light_blue.
     */
    public static boolean usesFlippedOverlay(BlockState state) {
        if (state == null || !isAnyAwning(state.getBlock())) {
            return false;
        }
        String pattern = patternId(state.getBlock());
        if (!pattern.equals("blue") && !pattern.equals("cyan") && !pattern.equals("gray")
                && !pattern.equals("green") && !pattern.equals("light_blue")) {
            return false;
        }
        Direction facing = directionProperty(state, "facing", Direction.NORTH);
        return facing == Direction.NORTH || facing == Direction.EAST;
    }

    /**
     * For a painted awning, returns the default state of supplementaries:awning_<pattern> with the
     * properties both blocks share copied from the input. Other states, and painted awnings whose
     * target block is missing, come back unchanged.
     */
    public static BlockState originalState(BlockState state) {
        if (state == null || !isOwned(state.getBlock())) {
            return state;
        }
        ResourceLocation original = ResourceLocation.fromNamespaceAndPath("supplementaries", "awning_" + patternId(state.getBlock()));
        Block block = BuiltInRegistries.BLOCK.getOptional(original).orElse(null);
        if (block == null) {
            return state;
        }
        BlockState replacement = block.defaultBlockState();
        return copySharedProperties(replacement, state);
    }

    /**
     * Matches by property name rather than by a fixed property object, so each block's own facing
     * property is found; a value of that name that is not a Direction is skipped.
     */
    private static Direction directionProperty(BlockState state, String name, Direction fallback) {
        for (Property<?> property : state.getProperties()) {
            if (name.equals(property.getName()) && state.getValue(property) instanceof Direction direction) {
                return direction;
            }
        }
        return fallback;
    }

    /**
     * Properties the replacement block lacks are dropped, and the rest overwrite the replacement's
     * defaults one at a time.
     */
    private static BlockState copySharedProperties(BlockState replacement, BlockState source) {
        BlockState result = replacement;
        for (Property<?> property : source.getProperties()) {
            if (result.hasProperty(property)) {
                result = copyProperty(result, source, property);
            }
        }
        return result;
    }

    private static <T extends Comparable<T>> BlockState copyProperty(BlockState replacement, BlockState source,
            Property<T> property) {
        return replacement.setValue(property, source.getValue(property));
    }
}
