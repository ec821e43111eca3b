/*
 * Maps a furniture family, or a block already placed from the another_furniture namespace, to the
 * variant whose id is "<dye>_<suffix>". The dye is the one Compat25DyeSupport picks as nearest to
 * a palette colour. placementItem looks up the item to place. applyNearestBase swaps a placed
 * block in the level for its recoloured sibling and carries over every block-state property that
 * both blocks share. An unmatched family or path, or a missing registry entry, gives null or the
 * unchanged state.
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

public final class AnotherFurnitureBaseCompat {
	@Nullable
	public static Item placementItem(DecorVariantItems.Family family, NamedPaintColor paletteColor) {
		String suffix = familySuffix(family);
		if (suffix == null || paletteColor == null) {
			return null;
		}
		DyeColor dye = Compat25DyeSupport.nearestCompatDyeColor(paletteColor);
		ResourceLocation id = ResourceLocation.fromNamespaceAndPath("another_furniture", dye.getName() + "_" + suffix);
		return BuiltInRegistries.ITEM.getOptional(id).orElse(null);
	}

	public static BlockState applyNearestBase(ServerLevel level, BlockPos pos, BlockState currentState, NamedPaintColor paletteColor) {
		ResourceLocation currentId = BuiltInRegistries.BLOCK.getKey(currentState.getBlock());
		// Blocks from any other namespace are returned untouched.
		if (!"another_furniture".equals(currentId.getNamespace())) {
			return currentState;
		}
		String suffix = pathSuffix(currentId.getPath());
		if (suffix == null) {
			return currentState;
		}
		DyeColor dye = Compat25DyeSupport.nearestCompatDyeColor(paletteColor);
		ResourceLocation targetId = ResourceLocation.fromNamespaceAndPath("another_furniture", dye.getName() + "_" + suffix);
		Block target = BuiltInRegistries.BLOCK.getOptional(targetId).orElse(null);
		// Returning early when the target is already the current block avoids a pointless
		// setBlock.
		if (target == null || target == currentState.getBlock()) {
			return currentState;
		}

		BlockState replacement = target.defaultBlockState();
		// copySharedProperty skips properties the target lacks, so values such as facing carry
		// over only where both blocks define them.
		for (Property<?> property : currentState.getProperties()) {
			replacement = copySharedProperty(replacement, currentState, property);
		}
		// Only the client-sync flag is passed, so the change reaches clients without the
		// neighbour-update flag.
		level.setBlock(pos, replacement, Block.UPDATE_CLIENTS);
		// Reads the state back so the caller gets what the level actually holds after the set.
		return level.getBlockState(pos);
	}

	@Nullable
	private static String familySuffix(DecorVariantItems.Family family) {
		if (family == DecorVariantItems.Family.STOOL) {
			return "stool";
		}
		if (family == DecorVariantItems.Family.TALL_STOOL) {
			return "tall_stool";
		}
		if (family == DecorVariantItems.Family.SOFA) {
			return "sofa";
		}
		if (family == DecorVariantItems.Family.CURTAIN) {
			return "curtain";
		}
		return null;
	}

	@Nullable
	private static String pathSuffix(String path) {
		// "_tall_stool" must be tested before "_stool", because every tall stool path also ends in
		// "_stool"; in the other order tall stools would become plain stools.
		if (path.endsWith("_tall_stool")) {
			return "tall_stool";
		}
		if (path.endsWith("_stool")) {
			return "stool";
		}
		if (path.endsWith("_sofa")) {
			return "sofa";
		}
		if (path.endsWith("_curtain")) {
			return "curtain";
		}
		if (path.endsWith("_lamp")) {
			return "lamp";
		}
		return null;
	}

	/**
	 * The type parameter ties the value type to the property, which lets setValue accept a value
	 * read from a wildcard property.
	 */
	private static <T extends Comparable<T>> BlockState copySharedProperty(BlockState target, BlockState source, Property<T> property) {
		return target.hasProperty(property) ? target.setValue(property, source.getValue(property)) : target;
	}

	private AnotherFurnitureBaseCompat() {
	}
}
