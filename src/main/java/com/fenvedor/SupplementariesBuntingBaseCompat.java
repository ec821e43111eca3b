/*
 * Recolours supplementaries bunting blocks to the vanilla dye nearest a paint colour, and looks up
 * the matching bunting item for placement. applyNearestBase keeps the wall or free-standing form
 * and swaps to the block registered for the new dye. It carries over every property the old and
 * new states share, then returns the state read back from the level.
 */
package com.fenvedor;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class SupplementariesBuntingBaseCompat {
    @Nullable
    public static Item placementItem(NamedPaintColor color) {
        DyeColor dyeColor = CustomDyeObjectData.nearestDyeColor(color);
        // Returns null when no item is registered under bunting_ plus the dye name.
        return BuiltInRegistries.ITEM.getOptional(ResourceLocation.fromNamespaceAndPath("supplementaries", "bunting_" + dyeColor.getName())).orElse(null);
    }

    public static BlockState applyNearestBase(ServerLevel level, BlockPos pos, BlockState state, NamedPaintColor color) {
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (!"supplementaries".equals(key.getNamespace())) {
            return state;
        }

        String path = key.getPath();
        String prefix;
        // The wall prefix must be tested first, because every bunting_wall_ path also starts with
        // bunting_. Example: bunting_wall_red with blue as the nearest dye becomes
        // bunting_wall_blue.
        if (path.startsWith("bunting_wall_")) {
            prefix = "bunting_wall_";
        } else if (path.startsWith("bunting_")) {
            prefix = "bunting_";
        } else {
            return state;
        }

        DyeColor dyeColor = CustomDyeObjectData.nearestDyeColor(color);
        Block block = BuiltInRegistries.BLOCK.getOptional(ResourceLocation.fromNamespaceAndPath("supplementaries", prefix + dyeColor.getName())).orElse(null);
        // Nothing is written if no block is registered for the new colour, or if the block is
        // already that colour.
        if (block == null || block == state.getBlock()) {
            return state;
        }

        // Swap to the recoloured block while keeping every property both states share.
        BlockState newState = block.defaultBlockState();
        for (Property<?> property : state.getProperties()) {
            newState = copySharedProperty(newState, state, property);
        }
        // UPDATE_CLIENTS sends the change to clients without notifying neighbours. The state is
        // read back so callers see what the level now holds.
        level.setBlock(pos, newState, Block.UPDATE_CLIENTS);
        return level.getBlockState(pos);
    }

    /**
     * Binds the property's value type so that setValue type-checks. Properties the new block lacks
     * are skipped.
     */
    private static <T extends Comparable<T>> BlockState copySharedProperty(BlockState state, BlockState source, Property<T> property) {
        return state.hasProperty(property) ? state.setValue(property, source.getValue(property)) : state;
    }

    private SupplementariesBuntingBaseCompat() {
    }
}
