/*
 * Recognizes dyeable blocks and items from the supplementaries, suppsquared and amendments
 * namespaces by registry id and swaps them for their colored variants. A paint color is first
 * snapped to a DyeColor. coloredBlock then resolves the colored block through a reflective call
 * into a color API class, or failing that, by building a registry id from the source path and the
 * color name. Item recoloring copies the stack onto the new item. World recoloring replaces the
 * block state and carries over shared properties and the old block entity's saved data. Skull
 * candles instead keep their block and have their held candle swapped through reflective getter
 * and setter calls. Lookups that fail yield EMPTY, null or the unchanged state rather than an
 * exception.
 */
package com.fenvedor;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Small optional bridge for dyeable objects from the supplementaries,
 * suppsquared and amendments namespaces, matched by registry id.
 *
 * Colored variants are resolved through a reflective MoonLight color API
 * lookup first, with a registry id fallback when that is unavailable.
 */
public final class Compat25DyeSupport {
    /**
     * Loaded by Class.forName on every coloredBlock call; when the class cannot be found, the
     * exception is swallowed and the registry id fallback runs instead.
     */
    private static final String COLOR_API = "net.mehvahdjukaar.moonlight.api.set.BlocksColorAPI";

    private Compat25DyeSupport() {
    }

    /**
     * Matches the plain supplementaries sack, any supplementaries candle holder, any suppsquared
     * path starting with sack_ and any suppsquared gold candle holder. For example,
     * supplementaries:candle_holder_red is true, while suppsquared:sack is false because only
     * sack_ prefixes match there.
     */
    public static boolean isPortableTarget(Block block) {
        if (block == null) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        String namespace = id.getNamespace();
        String path = id.getPath();
        return "supplementaries".equals(namespace) && (path.equals("sack") || isCandleHolder(path))
                || "suppsquared".equals(namespace) && (isColoredSack(path) || isGoldCandleHolder(path));
    }

    /**
     * The pattern variable item is bound only when the instanceof test passes, so the delegated
     * block check runs only for block items.
     */
    public static boolean isPortableTarget(ItemStack stack) {
        return stack != null && !stack.isEmpty() && stack.getItem() instanceof BlockItem item
                && isPortableTarget(item.getBlock());
    }

    /**
     * Adds amendments skull candles to the portable set; these are recolored through their block
     * entity rather than by swapping the block.
     */
    public static boolean isWorldTarget(BlockState state) {
        return state != null && (isPortableTarget(state.getBlock()) || isSkullCandle(state));
    }

    /**
     * Delegates unchanged, so surface targets and world targets are the same set.
     */
    public static boolean isSurfaceTarget(BlockState state) {
        return isWorldTarget(state);
    }

    public static boolean isCandleHolder(BlockState state) {
        if (state == null) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return ("supplementaries".equals(id.getNamespace()) && isCandleHolder(id.getPath()))
                || ("suppsquared".equals(id.getNamespace()) && isGoldCandleHolder(id.getPath()));
    }

    public static boolean isSack(BlockState state) {
        if (state == null) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return "supplementaries".equals(id.getNamespace()) && id.getPath().equals("sack")
                || "suppsquared".equals(id.getNamespace()) && isColoredSack(id.getPath());
    }

    /**
     * Four exact paths match: the floor and wall forms of the normal and soul skull candle.
     */
    public static boolean isSkullCandle(BlockState state) {
        if (state == null) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return "amendments".equals(id.getNamespace())
                && (id.getPath().equals("skull_candle")
                || id.getPath().equals("skull_candle_wall")
                || id.getPath().equals("skull_candle_soul")
                || id.getPath().equals("skull_candle_soul_wall"));
    }

    /**
     * The namespace is not checked, so any block item whose block path is candle or ends in
     * _candle, such as red_candle, counts.
     */
    public static boolean isCandleStack(ItemStack stack) {
        if (stack == null || stack.isEmpty() || !(stack.getItem() instanceof BlockItem item)) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(item.getBlock());
        String path = id.getPath();
        return path.equals("candle") || path.endsWith("_candle");
    }

    /**
     * Gives EMPTY for non-targets or when no colored variant resolves. The result always has count
     * 1 whatever the input count, and it is then passed to dyeObjectItem with the unsnapped paint
     * color.
     */
    public static ItemStack recolorNativeItem(ItemStack stack, NamedPaintColor color) {
        if (!isPortableTarget(stack)) {
            return ItemStack.EMPTY;
        }
        // The cast holds because isPortableTarget(stack) has already required a BlockItem.
        Block colored = coloredBlock(((BlockItem) stack.getItem()).getBlock(), nearestCompatDyeColor(color));
        if (colored == null || colored.asItem() == null) {
            return ItemStack.EMPTY;
        }
        ItemStack result = stack.transmuteCopy(colored.asItem(), 1);
        CustomDyeObjectEvents.dyeObjectItem(result, color);
        return result;
    }

    /**
     * Only amendments blocks whose path starts with ceiling_banner_ qualify. Snapping uses the
     * general nearestDyeColor, so neutral dyes are possible here, and no dyeObjectItem call
     * follows.
     */
    public static ItemStack recolorCeilingBannerItem(ItemStack stack, NamedPaintColor color) {
        if (stack == null || stack.isEmpty() || !(stack.getItem() instanceof BlockItem item)) {
            return ItemStack.EMPTY;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(item.getBlock());
        if (!"amendments".equals(id.getNamespace()) || !id.getPath().startsWith("ceiling_banner_")) {
            return ItemStack.EMPTY;
        }
        Block colored = coloredBlock(item.getBlock(), CustomDyeObjectData.nearestDyeColor(color));
        return colored == null ? ItemStack.EMPTY : stack.transmuteCopy(colored.asItem(), 1);
    }

    /**
     * Changes the world in place and returns the state read back from the level. Non-targets come
     * back untouched.
     */
    public static BlockState applyNearestBase(ServerLevel level, BlockPos pos, BlockState state, NamedPaintColor color) {
        if (isSkullCandle(state)) {
            recolorSkullCandle(level, pos, color);
            return state;
        }
        if (!isPortableTarget(state.getBlock())) {
            return state;
        }
        DyeColor dyeColor = nearestCompatDyeColor(color);
        Block colored = coloredBlock(state.getBlock(), dyeColor);
        // A null lookup or the same block means there is nothing to change, which avoids
        // re-placing the block and reloading its data.
        if (colored == null || colored == state.getBlock()) {
            return state;
        }
        BlockState next = copySharedProperties(colored.defaultBlockState(), state);
        // The old entity is saved before setBlock replaces it. Its data is then loaded into the
        // new entity, so stored contents survive the color change.
        BlockEntity oldEntity = level.getBlockEntity(pos);
        CompoundTag oldData = oldEntity == null ? null : oldEntity.saveWithFullMetadata(level.registryAccess());
        level.setBlock(pos, next, Block.UPDATE_CLIENTS);
        if (oldData != null) {
            BlockEntity newEntity = level.getBlockEntity(pos);
            if (newEntity != null) {
                // If the load fails, the exception is dropped and the new entity keeps its
                // defaults.
                try {
                    newEntity.loadWithComponents(oldData, level.registryAccess());
                    newEntity.setChanged();
                } catch (RuntimeException ignored) {
                }
            }
        }
        // Reading back from the level reports what was actually placed, which may differ from
        // next.
        return level.getBlockState(pos);
    }

    /**
     * Requires the exact class name, so subclasses are skipped. Any reflective or runtime failure
     * leaves the candle as it was.
     */
    private static void recolorSkullCandle(ServerLevel level, BlockPos pos, NamedPaintColor color) {
        BlockEntity entity = level.getBlockEntity(pos);
        if (entity == null || !entity.getClass().getName().equals("net.mehvahdjukaar.amendments.common.tile.CandleSkullBlockTile")) {
            return;
        }
        try {
            Method getCandle = entity.getClass().getMethod("getCandle");
            Method setCandle = entity.getClass().getMethod("setCandle", BlockState.class);
            BlockState oldCandle = (BlockState) getCandle.invoke(entity);
            // A null or air candle means the skull holds nothing to recolor.
            if (oldCandle == null || oldCandle.isAir()) {
                return;
            }
            Block colored = coloredBlock(oldCandle.getBlock(), nearestCompatDyeColor(color));
            if (colored == null || colored == oldCandle.getBlock()) {
                return;
            }
            setCandle.invoke(entity, copySharedProperties(colored.defaultBlockState(), oldCandle));
            entity.setChanged();
            // Passing the same state as old and new pushes the entity's changed candle to clients
            // even though the block state itself is unchanged.
            level.sendBlockUpdated(pos, level.getBlockState(pos), level.getBlockState(pos), Block.UPDATE_CLIENTS);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    /**
     * If the API returns the source block itself, that counts as no result and the code falls
     * through to the id fallback. LinkageError is caught so that a class which fails to link also
     * falls back.
     */
    @Nullable
    private static Block coloredBlock(Block source, DyeColor color) {
        try {
            Class<?> api = Class.forName(COLOR_API);
            Method changeColor = api.getMethod("changeColor", Block.class, DyeColor.class);
            Object result = changeColor.invoke(null, source, color);
            if (result instanceof Block block && block != source) {
                return block;
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }

        ResourceLocation fallback = fallbackId(BuiltInRegistries.BLOCK.getKey(source), color);
        if (fallback != null && BuiltInRegistries.BLOCK.containsKey(fallback)) {
            return BuiltInRegistries.BLOCK.get(fallback);
        }
        return null;
    }

    /**
     * Alpha is masked off first. Gray 0x808080 has a spread of 0, which is below 24, so the
     * general match is used. 0xC03030 has a spread of 192-48=144, so only chromatic dyes are
     * compared by squared RGB distance. The strict comparison means ties keep the earlier dye.
     */
    static DyeColor nearestCompatDyeColor(NamedPaintColor color) {
        int rgb = color.argb() & 0x00FFFFFF;
        int red = (rgb >> 16) & 0xFF;
        int green = (rgb >> 8) & 0xFF;
        int blue = rgb & 0xFF;
        int max = Math.max(red, Math.max(green, blue));
        int min = Math.min(red, Math.min(green, blue));
        // Near-gray colors use the general dye match; others pick among chromatic dyes only
        if (max - min < 24) {
            return CustomDyeObjectData.nearestDyeColor(color);
        }
        // RED is only a seed: the first chromatic candidate's distance, at most 3*255*255=195075,
        // is always below Integer.MAX_VALUE and replaces it.
        DyeColor best = DyeColor.RED;
        int bestDistance = Integer.MAX_VALUE;
        for (DyeColor candidate : DyeColor.values()) {
            if (isNeutral(candidate)) {
                continue;
            }
            // Candidates pass through FacePaint.visibleArgb, so distances are measured against
            // that adjusted color rather than the raw texture diffuse color.
            int candidateRgb = FacePaint.visibleArgb(candidate.getTextureDiffuseColor()) & 0x00FFFFFF;
            int dr = red - ((candidateRgb >> 16) & 0xFF);
            int dg = green - ((candidateRgb >> 8) & 0xFF);
            int db = blue - (candidateRgb & 0xFF);
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    private static boolean isNeutral(DyeColor color) {
        return color == DyeColor.WHITE || color == DyeColor.LIGHT_GRAY || color == DyeColor.GRAY || color == DyeColor.BLACK;
    }

    /**
     * For example, supplementaries:candle_holder with BLUE becomes
     * supplementaries:candle_holder_blue. Every sack maps into the suppsquared namespace as
     * sack_<color>. Other blocks, including a skull's held candle, get null, so only the API can
     * recolor them.
     */
    @Nullable
    private static ResourceLocation fallbackId(ResourceLocation source, DyeColor color) {
        String namespace = source.getNamespace();
        String path = source.getPath();
        // Locale.ROOT keeps lower-casing independent of the server's default locale.
        String colorPath = color.getName().toLowerCase(Locale.ROOT);
        if ("supplementaries".equals(namespace) && isCandleHolder(path)) {
            return ResourceLocation.fromNamespaceAndPath(namespace, "candle_holder_" + colorPath);
        }
        if ("suppsquared".equals(namespace) && isGoldCandleHolder(path)) {
            return ResourceLocation.fromNamespaceAndPath(namespace, "gold_candle_holder_" + colorPath);
        }
        if ("supplementaries".equals(namespace) && path.equals("sack")
                || "suppsquared".equals(namespace) && isColoredSack(path)) {
            return ResourceLocation.fromNamespaceAndPath("suppsquared", "sack_" + colorPath);
        }
        if ("amendments".equals(namespace) && path.startsWith("ceiling_banner_")) {
            return ResourceLocation.fromNamespaceAndPath(namespace, "ceiling_banner_" + colorPath);
        }
        return null;
    }

    private static boolean isCandleHolder(String path) {
        return path.equals("candle_holder") || path.startsWith("candle_holder_");
    }

    private static boolean isGoldCandleHolder(String path) {
        return path.equals("gold_candle_holder") || path.startsWith("gold_candle_holder_");
    }

    private static boolean isColoredSack(String path) {
        return path.startsWith("sack_");
    }

    /**
     * Each source property that the target also has is copied, so for example a facing present on
     * both keeps its value. Values the target does not allow are skipped.
     */
    private static BlockState copySharedProperties(BlockState target, BlockState source) {
        BlockState next = target;
        for (Property<?> property : source.getProperties()) {
            if (next.hasProperty(property)) {
                next = copyProperty(next, source, property);
            }
        }
        return next;
    }

    /**
     * Binding T lets getValue and setValue typecheck together. The contains guard returns the
     * target unchanged when the value is not permitted.
     */
    private static <T extends Comparable<T>> BlockState copyProperty(BlockState target, BlockState source, Property<T> property) {
        T value = source.getValue(property);
        return property.getPossibleValues().contains(value) ? target.setValue(property, value) : target;
    }
}
