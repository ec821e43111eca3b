/*
 * Builds and caches the texture locations for awning overlays, choosing a plain or layer texture,
 * a side or front variant, a white or coloured layer, and a flipped or normal model. Each block
 * gets one twelve-slot array, built on first use from the colour id that
 * FenveDorAwningCompat.overlayId returns, and reused for every state of that block. The public
 * lookups index into that array using the state's flipped flag, the requested side, and the shared
 * whiteLayer switch. A null state skips the cache and builds the location from the red fallback
 * colour.
 */
package com.fenvedor.client;

import com.fenvedor.FenveDorAwningCompat;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Resolves awning overlay texture locations under the "fenvedor" namespace, caching one
 * twelve-entry array per block.
 */
public final class AwningOverlayTextures {

	private static final String SUPPLEMENTARIES = "supplementaries";
	private static final String AWNING_PREFIX = "awning_";
	private static final String TEXTURE_PREFIX = "textures/block/compat/awning/";
	private static final String LAYER_TEXTURE_PREFIX = "textures/block/compat/awning/layer/";
	private static final String FALLBACK_COLOR = "red";
	private static final Set<String> FLIPPED_MODEL_BLOCKS = Set.of(
			"awning",
			"awning_blue",
			"awning_cyan",
			"awning_gray",
			"awning_green",
			"awning_light_blue");

	/**
	 * Keyed by block, not by state. Slots 0-1 hold the plain textures, 2-3 the coloured layer, 4-5
	 * the white layer, and 6-11 repeat that layout for the flipped model. Even slots are fronts
	 * and odd slots are sides.
	 */
	private static final Map<Block, ResourceLocation[]> CACHE = new ConcurrentHashMap<>();
	/**
	 * Process-wide switch read by every layerTexture call. Changing it picks different cached
	 * slots but never rebuilds the arrays.
	 */
	private static boolean whiteLayer;

	public static ResourceLocation texture(BlockState state, boolean side) {
		if (state == null) {
			return texture(FALLBACK_COLOR, side, false);
		}
		return CACHE.computeIfAbsent(state.getBlock(), AwningOverlayTextures::texturesForBlock)[
				(usesFlippedModel(state) ? 6 : 0) + (side ? 1 : 0)];
	}

	public static ResourceLocation layerTexture(BlockState state, boolean side) {
		if (state == null) {
			return layerTexture(FALLBACK_COLOR, side, whiteLayer, false);
		}
		ResourceLocation[] textures = CACHE.computeIfAbsent(state.getBlock(), AwningOverlayTextures::texturesForBlock);
		// Example: a flipped state with whiteLayer on, asking for the side, gives 8 + 2 + 1 = 11,
		// which is layer/<colour>_side_flipped_white.png.
		int index = usesFlippedModel(state) ? 8 : 2;
		if (whiteLayer) {
			index += 2;
		}
		return textures[index + (side ? 1 : 0)];
	}

	public static void setWhiteLayer(boolean whiteLayer) {
		AwningOverlayTextures.whiteLayer = whiteLayer;
	}

	/**
	 * The slot order must match the index arithmetic in texture and layerTexture. Reordering these
	 * entries silently returns the wrong texture.
	 */
	private static ResourceLocation[] texturesForBlock(Block block) {
		String color = colorFor(block);
		return new ResourceLocation[] {
				texture(color, false, false),
				texture(color, true, false),
				layerTexture(color, false, false, false),
				layerTexture(color, true, false, false),
				layerTexture(color, false, true, false),
				layerTexture(color, true, true, false),
				texture(color, false, true),
				texture(color, true, true),
				layerTexture(color, false, false, true),
				layerTexture(color, true, false, true),
				layerTexture(color, false, true, true),
				layerTexture(color, true, true, true)
		};
	}

	private static boolean usesFlippedModel(BlockState state) {
		return FenveDorAwningCompat.usesFlippedOverlay(state);
	}

	/**
	 * Scans every property for one named "facing" whose value is a Direction. If none matches, it
	 * falls back to NORTH.
	 */
	private static Direction facing(BlockState state) {
		for (Property<?> property : state.getProperties()) {
			if ("facing".equals(property.getName())) {
				Direction direction = directionValue(state, property);
				if (direction != null) {
					return direction;
				}
			}
		}
		return Direction.NORTH;
	}

	/**
	 * The generic parameter lets getValue accept a wildcard property. Non-Direction values give
	 * null, so the caller keeps scanning.
	 */
	private static <T extends Comparable<T>> Direction directionValue(BlockState state, Property<T> property) {
		Object value = state.getValue(property);
		return value instanceof Direction direction ? direction : null;
	}

	private static String colorFor(Block block) {
		return FenveDorAwningCompat.overlayId(block);
	}

	private static ResourceLocation texture(String color, boolean side, boolean flipped) {
		return ResourceLocation.fromNamespaceAndPath("fenvedor",
				TEXTURE_PREFIX + color + (side ? "_side" : "") + (flipped ? "_flipped" : "") + ".png");
	}

	/**
	 * Suffixes are always appended in the order _side, _flipped, _white, so asset names must
	 * follow that order, as in red_side_flipped_white.png.
	 */
	private static ResourceLocation layerTexture(String color, boolean side, boolean white, boolean flipped) {
		return ResourceLocation.fromNamespaceAndPath("fenvedor",
				LAYER_TEXTURE_PREFIX + color + (side ? "_side" : "") + (flipped ? "_flipped" : "") + (white ? "_white" : "") + ".png");
	}

	private AwningOverlayTextures() {
	}
}
