/*
 * Picks vanilla dyes and block variants for Supplementaries awnings painted with palette colours.
 * patternDye resolves a colour through decor ids, exact dye names and family names, then an HSB
 * fallback, and caches the result per colour id. migrateChunk swaps each painted awning in a chunk
 * for the variant nearest its visible paint colour. It saves the stored face pixels before the
 * swap and writes them back after it. FenveDorAwningCompat supplies the block choice and the
 * awning test.
 */
package com.fenvedor;

import java.awt.Color;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class AwningDyeCompat {
	private static final String NAMESPACE = "supplementaries";
	private static final String PREFIX = "awning_";

	// Pattern dye per palette colour id.
	private static final Map<String, DyeColor> PATTERN_CACHE = new ConcurrentHashMap<>();

	public static Block nearestBlock(NamedPaintColor paintColor) {
		return FenveDorAwningCompat.nearestBlock(paintColor);
	}

	/**
	 * Returns the vanilla dye used for the awning pattern of the given palette colour,
	 * or red when no colour is given.
	 */
	public static DyeColor patternDye(NamedPaintColor paintColor) {
		if (paintColor == null) {
			return DyeColor.RED;
		}
		// The cache is keyed by id alone, so two colours that share an id also share a dye.
		return PATTERN_CACHE.computeIfAbsent(paintColor.id(), ignored -> uncachedPatternDye(paintColor));
	}

	/**
	 * Order matters: a decor id wins over an exact dye name, which wins over the family name, and
	 * only an unknown family reaches the hue test.
	 */
	private static DyeColor uncachedPatternDye(NamedPaintColor paintColor) {
		DyeColor decorMatch = decorPatternDye(paintColor.id());
		if (decorMatch != null) {
			return decorMatch;
		}

		DyeColor exactBase = exactBaseDye(paintColor.id());
		if (exactBase != null) {
			return exactBase;
		}

		// Family names are trimmed and lower-cased, so " Light Gray " matches "light gray".
		return switch (paintColor.familyName().trim().toLowerCase(Locale.ROOT)) {
			case "white" -> DyeColor.WHITE;
			case "light gray" -> DyeColor.LIGHT_GRAY;
			case "gray" -> DyeColor.GRAY;
			case "black" -> DyeColor.BLACK;
			case "brown" -> DyeColor.BROWN;
			case "red", "crimson" -> DyeColor.RED;
			case "orange", "vermilion" -> DyeColor.ORANGE;
			case "yellow", "marigold" -> DyeColor.YELLOW;
			case "lime", "chartreuse" -> DyeColor.LIME;
			case "green", "spring", "mint" -> DyeColor.GREEN;
			case "cyan", "teal" -> DyeColor.CYAN;
			case "sky" -> DyeColor.LIGHT_BLUE;
			case "blue", "ultramarine" -> DyeColor.BLUE;
			case "purple", "violet" -> DyeColor.PURPLE;
			case "magenta" -> DyeColor.MAGENTA;
			case "pink", "rose" -> DyeColor.PINK;
			default -> perceptualPatternDye(paintColor.argb());
		};
	}

	/** Maps "decor_" palette ids to a vanilla dye, ignoring light_/dark_ shade prefixes. */
	private static DyeColor decorPatternDye(String colorId) {
		if (colorId == null || !colorId.startsWith("decor_")) {
			return null;
		}
		// "decor_light_blue" becomes "blue" after stripping, giving BLUE rather than LIGHT_BLUE.
		// "off_white" and "dark_gray" are checked first, because after stripping they would match
		// no case and return null.
		String dye = colorId.substring("decor_".length());
		if ("off_white".equals(dye)) {
			return DyeColor.WHITE;
		}
		if ("dark_gray".equals(dye)) {
			return DyeColor.GRAY;
		}
		if (dye.startsWith("light_")) {
			dye = dye.substring("light_".length());
		} else if (dye.startsWith("dark_")) {
			dye = dye.substring("dark_".length());
		}
		return switch (dye) {
			case "red" -> DyeColor.RED;
			case "orange" -> DyeColor.ORANGE;
			case "yellow" -> DyeColor.YELLOW;
			case "green" -> DyeColor.GREEN;
			case "cyan" -> DyeColor.CYAN;
			case "blue" -> DyeColor.BLUE;
			case "purple" -> DyeColor.PURPLE;
			case "pink" -> DyeColor.PINK;
			case "brown" -> DyeColor.BROWN;
			default -> null;
		};
	}

	private static DyeColor exactBaseDye(String colorId) {
		if (colorId == null) {
			return null;
		}
		for (DyeColor dye : DyeColor.values()) {
			// Matches vanilla dye names such as "light_blue" exactly; case and spacing must agree.
			if (dye.getName().equals(colorId)) {
				return dye;
			}
		}
		return null;
	}

	private static DyeColor perceptualPatternDye(int argb) {
		// Alpha is ignored; hue is scaled from 0..1 to degrees.
		float[] hsb = Color.RGBtoHSB((argb >>> 16) & 0xFF, (argb >>> 8) & 0xFF, argb & 0xFF, null);
		float hue = hsb[0] * 360.0F;
		float saturation = hsb[1];
		float brightness = hsb[2];

		// Nearly unsaturated colours map to a neutral dye by brightness.
		if (saturation < 0.10F) {
			// For example, 0xFF808080 has saturation 0 and brightness about 0.50, so it maps to
			// GRAY.
			if (brightness >= 0.88F) {
				return DyeColor.WHITE;
			}
			if (brightness >= 0.62F) {
				return DyeColor.LIGHT_GRAY;
			}
			if (brightness >= 0.24F) {
				return DyeColor.GRAY;
			}
			return DyeColor.BLACK;
		}

		// Red wraps around 0 degrees, so both ends of the hue circle give RED.
		if (hue < 15.0F || hue >= 345.0F) {
			return DyeColor.RED;
		}
		if (hue < 45.0F) {
			// For example, 0xFF663300 has a hue of 30 degrees and brightness 0.40, so it maps to
			// BROWN; a brighter orange gives ORANGE.
			return brightness < 0.50F ? DyeColor.BROWN : DyeColor.ORANGE;
		}
		if (hue < 72.0F) {
			return DyeColor.YELLOW;
		}
		if (hue < 105.0F) {
			return DyeColor.LIME;
		}
		if (hue < 165.0F) {
			return DyeColor.GREEN;
		}
		if (hue < 195.0F) {
			return DyeColor.CYAN;
		}
		// Between 195 and 215 degrees only bright colours become LIGHT_BLUE; darker ones fall
		// through to BLUE.
		if (hue < 215.0F && brightness >= 0.58F) {
			return DyeColor.LIGHT_BLUE;
		}
		if (hue < 255.0F) {
			return DyeColor.BLUE;
		}
		if (hue < 285.0F) {
			return DyeColor.PURPLE;
		}
		if (hue < 325.0F) {
			return DyeColor.MAGENTA;
		}
		return DyeColor.PINK;
	}

	public static void migrateChunk(ServerLevel level, ChunkPos chunkPos) {
		if (level == null || chunkPos == null) {
			return;
		}
		PaintedWorldData data = PaintedWorldData.get(level);
		// A set turns several painted faces at one position into a single visit.
		Set<BlockPos> awnings = new HashSet<>();
		for (Map.Entry<PaintedFaceKey, ?> entry : data.facesInChunk(chunkPos)) {
			awnings.add(entry.getKey().pos());
		}
		for (BlockPos pos : awnings) {
			BlockState oldState = level.getBlockState(pos);
			if (!isAwning(oldState.getBlock())) {
				continue;
			}
			// Positions whose visible paint colour is null are left as they are.
			NamedPaintColor paintColor = CustomDyeObjectEvents.visiblePaintColor(level, pos);
			if (paintColor == null) {
				continue;
			}
			Block replacement = nearestBlock(paintColor);
			if (replacement == null || replacement == oldState.getBlock()) {
				continue;
			}

			// Pixels are captured before setBlock and restored after it, so the replacement block
			// ends up with the same stored faces as the old one.
			EnumMap<Direction, int[]> faces = copyFaces(data, pos);
			level.setBlock(pos, copySharedProperties(replacement.defaultBlockState(), oldState), Block.UPDATE_CLIENTS);
			restoreFaces(data, pos, faces);
		}
	}

	private static EnumMap<Direction, int[]> copyFaces(PaintedWorldData data, BlockPos pos) {
		EnumMap<Direction, int[]> faces = new EnumMap<>(Direction.class);
		for (Direction face : Direction.values()) {
			int[] pixels = data.copyFace(pos, face);
			// Only full 64x64 grids of 4096 ints are carried across.
			if (pixels != null && pixels.length == 4096) {
				faces.put(face, pixels);
			}
		}
		return faces;
	}

	private static void restoreFaces(PaintedWorldData data, BlockPos pos, EnumMap<Direction, int[]> faces) {
		for (Map.Entry<Direction, int[]> face : faces.entrySet()) {
			data.setFace(pos, face.getKey(), face.getValue());
		}
	}

	private static Block awningBlock(DyeColor dye) {
		if (dye == null) {
			return null;
		}
		// For example, RED builds supplementaries:awning_red; a null dye or an unregistered id
		// gives null.
		ResourceLocation id = ResourceLocation.fromNamespaceAndPath(NAMESPACE, PREFIX + dye.getName());
		return BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
	}

	private static boolean isAwning(Block block) {
		return FenveDorAwningCompat.isAnyAwning(block);
	}

	private static BlockState copySharedProperties(BlockState target, BlockState source) {
		BlockState result = target;
		for (Property<?> property : source.getProperties()) {
			// Properties the replacement lacks are skipped, because setValue rejects a property
			// the state doesn't have.
			if (result.hasProperty(property)) {
				result = copyProperty(result, source, property);
			}
		}
		return result;
	}

	private static <T extends Comparable<T>> BlockState copyProperty(BlockState target, BlockState source, Property<T> property) {
		return target.setValue(property, source.getValue(property));
	}

	private AwningDyeCompat() {
	}
}
