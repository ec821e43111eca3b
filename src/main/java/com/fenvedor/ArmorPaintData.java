/*
 * Stores painted pixels for armour items in one compound inside the stack's custom data. Each
 * entry is keyed by face name plus an optional "#panel" suffix and holds a 4096-int array read as
 * a 64x64 ARGB grid. paintBrush reads a face, paints a square area and stores it through setFace.
 * setFace removes a key when the grid is empty and skips the write when nothing changed. root
 * always reads a copy, writeRoot is the only path that stores changes back, and the compound is
 * dropped once it is empty.
 */
package com.fenvedor;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class ArmorPaintData {
	private static final String TAG_PAINT = "fenvedor_armor_paint";

	public static boolean isPaintableArmor(ItemStack stack) {
		return stack != null && !stack.isEmpty() && stack.getItem() instanceof ArmorItem;
	}

	@Nullable
	public static int[] paintBrush(ItemStack stack, Direction face, int panelId, int clickedIndex, int brushSize, int argb) {
		if (!isPaintableArmor(stack) || clickedIndex < 0 || clickedIndex >= 4096) {
			return null;
		}

		// For example, brushSize 3 gives radius 1, and clickedIndex 130 is x 2, y 2, so the box
		// starts as 1..3 on each axis before VanillaGridBrush may snap its edges.
		int radius = Math.max(1, brushSize) / 2;
		int clickedX = clickedIndex % 64;
		int clickedY = clickedIndex / 64;
		int minX = Math.max(0, clickedX - radius);
		int minY = Math.max(0, clickedY - radius);
		int maxX = Math.min(63, clickedX + radius);
		int maxY = Math.min(63, clickedY + radius);
		minX = VanillaGridBrush.snapMinX(clickedIndex, brushSize, minX);
		minY = VanillaGridBrush.snapMinY(clickedIndex, brushSize, minY);
		maxX = VanillaGridBrush.snapMaxX(clickedIndex, brushSize, maxX);
		maxY = VanillaGridBrush.snapMaxY(clickedIndex, brushSize, maxY);

		FacePaint paint = facePaint(stack, face, panelId);
		// Erasing with argb 0 on a face that has no stored paint has nothing to remove, so no
		// empty grid is created.
		if (paint == null) {
			if (argb == 0) {
				return null;
			}
			paint = new FacePaint();
		}

		boolean changed = false;
		for (int y = minY; y <= maxY; y++) {
			for (int x = minX; x <= maxX; x++) {
				// The |= keeps changed true once any pixel reports a change, while the loop still
				// covers the whole box.
				changed |= paint.paintPixel(FacePaint.index(x, y), argb);
			}
		}
		if (!changed) {
			return null;
		}

		int[] pixels = paint.copyPixels();
		setFace(stack, face, panelId, pixels);
		return pixels;
	}

	public static boolean setFace(ItemStack stack, Direction face, int panelId, int[] pixels) {
		if (!isPaintableArmor(stack) || pixels == null || pixels.length != 4096) {
			return false;
		}

		FacePaint paint = new FacePaint(pixels);
		CompoundTag root = root(stack).copy();
		String key = faceKey(face, panelId);
		if (paint.isEmpty()) {
			// Tag type 11 is an int array; clearing a face that has no stored key counts as no
			// change.
			if (!root.contains(key, 11)) {
				return false;
			}
			root.remove(key);
		} else {
			FacePaint current = facePaint(stack, face, panelId);
			// An identical grid leaves the stack untouched, so false reliably means nothing was
			// written.
			if (current != null && current.matches(pixels)) {
				return false;
			}
			root.putIntArray(key, pixels);
		}
		writeRoot(stack, root);
		return true;
	}

	public static boolean clear(ItemStack stack) {
		// Returns true only when stored paint existed, which ArmorPaintCleanupEvents uses to
		// decide whether to play the sound.
		if (!isPaintableArmor(stack) || root(stack).isEmpty()) {
			return false;
		}
		writeRoot(stack, new CompoundTag());
		return true;
	}

	@Nullable
	public static int[] copyFace(ItemStack stack, Direction face, int panelId) {
		FacePaint paint = facePaint(stack, face, panelId);
		// An all-empty grid is reported as null, just like a missing one.
		return paint == null || paint.isEmpty() ? null : paint.copyPixels();
	}

	public static Map<EntityPaintKey, int[]> copyFaces(ItemStack stack) {
		Map<EntityPaintKey, int[]> out = new LinkedHashMap<>();
		if (!isPaintableArmor(stack)) {
			return out;
		}
		CompoundTag root = root(stack);
		// Keys that don't decode to a face, or that hold arrays of the wrong length or all-empty
		// grids, are skipped; the LinkedHashMap keeps the compound's key order.
		for (String encoded : root.getAllKeys()) {
			EntityPaintKey key = decodeFaceKey(encoded);
			if (key == null) {
				continue;
			}
			int[] pixels = pixels(root, key.face(), key.panelId());
			if (pixels != null && !new FacePaint(pixels).isEmpty()) {
				out.put(key, pixels);
			}
		}
		return out;
	}

	@Nullable
	private static FacePaint facePaint(ItemStack stack, Direction face, int panelId) {
		int[] pixels = pixels(root(stack), face, panelId);
		return pixels == null ? null : new FacePaint(pixels);
	}

	@Nullable
	private static int[] pixels(CompoundTag root, Direction face, int panelId) {
		String key = faceKey(face, panelId);
		if (!root.contains(key, 11)) {
			return null;
		}
		int[] pixels = root.getIntArray(key);
		// An array of any other length is treated as absent rather than padded.
		return pixels.length == 4096 ? pixels : null;
	}

	private static CompoundTag root(ItemStack stack) {
		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		// Tag type 10 is a compound; a missing or differently typed entry reads as a new empty
		// compound.
		return tag.contains(TAG_PAINT, 10) ? tag.getCompound(TAG_PAINT) : new CompoundTag();
	}

	private static void writeRoot(ItemStack stack, CompoundTag root) {
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
			if (root.isEmpty()) {
				tag.remove(TAG_PAINT);
			} else {
				tag.put(TAG_PAINT, root.copy());
			}
		});
	}

	// A panel id of -1 means the face has no panel suffix.
	private static String faceKey(Direction face, int panelId) {
		if (panelId == -1) {
			return face.getSerializedName();
		}
		return face.getSerializedName() + "#" + panelId;
	}

	@Nullable
	private static EntityPaintKey decodeFaceKey(String encoded) {
		// "north" decodes to a key with no panel and "north#2" to panel 2; an unknown face name or
		// a non-numeric suffix gives null.
		int hash = encoded.indexOf('#');
		if (hash < 0) {
			Direction face = Direction.byName(encoded);
			return face == null ? null : new EntityPaintKey(face);
		}
		Direction face = Direction.byName(encoded.substring(0, hash));
		if (face == null) {
			return null;
		}
		try {
			return new EntityPaintKey(face, Integer.parseInt(encoded.substring(hash + 1)));
		} catch (NumberFormatException ignored) {
			return null;
		}
	}

	private ArmorPaintData() {
	}
}
