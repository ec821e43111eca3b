/*
 * Keeps painted block faces for an entity inside its persistent NBT. They sit under one compound
 * whose keys are "x,y,z,face" strings and whose values are 4096-int pixel arrays. paintBrush
 * paints a square of pixels and saves it through setFace, which writes a copied root back only on
 * a real change. copyFaces turns every valid, non-empty entry into a ContraptionPaintFaceKey. The
 * persistent tag is reached by reflection.
 */
package com.fenvedor;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class ContraptionPaintData {
    private static final String TAG_PAINT = "fenvedor_contraption_paint";

    /**
     * Returns the full updated face, or null when the index is out of range, nothing changed, or
     * there is nothing to erase. Example: index 130 with brush 3 gives center (2,2) and radius 1,
     * so the box is 1..3 on both axes before the VanillaGridBrush snapping.
     */
    @Nullable
    public static int[] paintBrush(Entity effectTarget, BlockPos pos, Direction face, int centerIndex, int brushSize, int colorArgb) {
        if (centerIndex < 0 || centerIndex >= 4096) {
            return null;
        } else {
            // Brush sizes 0 and 1 give radius 0, which paints a single pixel before snapping; the
            // box is clipped to 0..63.
            int radius = Math.max(1, brushSize) / 2;
            int cx = centerIndex % 64;
            int cy = centerIndex / 64;
            int minX = Math.max(0, cx - radius);
            int minY = Math.max(0, cy - radius);
            int maxX = Math.min(63, cx + radius);
            int maxY = Math.min(63, cy + radius);
            minX = VanillaGridBrush.snapMinX(centerIndex, brushSize, minX);
            minY = VanillaGridBrush.snapMinY(centerIndex, brushSize, minY);
            maxX = VanillaGridBrush.snapMaxX(centerIndex, brushSize, maxX);
            maxY = VanillaGridBrush.snapMaxY(centerIndex, brushSize, maxY);
            FacePaint paint = facePaint(effectTarget, pos, face);
            if (paint == null) {
                // With no stored face, color 0 has nothing to act on, so no empty face is created.
                if (colorArgb == 0) {
                    return null;
                }

                paint = new FacePaint();
            }

            boolean changed = false;
            for (int y = minY; y <= maxY; ++y) {
                for (int x = minX; x <= maxX; ++x) {
                    changed |= paint.paintPixel(FacePaint.index(x, y), colorArgb);
                }
            }
            // When no pixel changed, nothing is written and null is returned.
            if (!changed) {
                return null;
            }
            int[] pixels = paint.copyPixels();
            setFace(effectTarget, pos, face, pixels);
            return pixels;
        }
    }

    /**
     * Returns true only when stored data changed. An all-empty array removes the face, and an
     * array equal to the stored face is skipped.
     */
    public static boolean setFace(Entity effectTarget, BlockPos pos, Direction face, int[] pixels) {
        FacePaint next = new FacePaint(pixels);
        // Working on a copy means edits reach the entity only through writeRoot.
        CompoundTag root = root(effectTarget).copy();
        String key = faceKey(pos, face);
        if (next.isEmpty()) {
            // Tag type 11 is the NBT int-array type, the type putIntArray writes.
            if (!root.contains(key, 11)) {
                return false;
            }

            root.remove(key);
            writeRoot(effectTarget, root);
            return true;
        } else {
            FacePaint current = facePaint(effectTarget, pos, face);
            if (current != null && current.matches(pixels)) {
                return false;
            } else {
                root.putIntArray(key, pixels);
                writeRoot(effectTarget, root);
                return true;
            }
        }
    }

    /**
     * Faces whose array is not 4096 long, whose key does not decode, or that are empty are
     * skipped. Each key carries this entity's id.
     */
    public static Map<ContraptionPaintFaceKey, int[]> copyFaces(Entity effectTarget) {
        LinkedHashMap<ContraptionPaintFaceKey, int[]> faces = new LinkedHashMap<>();
        CompoundTag root = root(effectTarget);

        for (String key : root.getAllKeys()) {
            DecodedFace decoded = decodeFaceKey(effectTarget.getId(), key);
            if (decoded != null) {
                int[] pixels = pixels(root, key);
                if (pixels != null) {
                    FacePaint paint = new FacePaint(pixels);
                    if (!paint.isEmpty()) {
                        faces.put(decoded.key(), pixels);
                    }
                }
            }
        }

        return faces;
    }

    @Nullable
    private static FacePaint facePaint(Entity effectTarget, BlockPos pos, Direction face) {
        int[] pixels = pixels(root(effectTarget), faceKey(pos, face));
        return pixels == null ? null : new FacePaint(pixels);
    }

    @Nullable
    private static int[] pixels(CompoundTag root, String key) {
        if (!root.contains(key, 11)) {
            return null;
        } else {
            int[] pixels = root.getIntArray(key);
            return pixels.length != 4096 ? null : pixels;
        }
    }

    private static CompoundTag root(Entity effectTarget) {
        CompoundTag data = persistentData(effectTarget);
        // Type 10 is the compound type. A missing or wrongly typed root reads as a new empty
        // compound.
        return data.contains("fenvedor_contraption_paint", 10) ? data.getCompound("fenvedor_contraption_paint") : new CompoundTag();
    }

    /**
     * An empty root removes the whole entry rather than storing an empty compound.
     */
    private static void writeRoot(Entity effectTarget, CompoundTag root) {
        CompoundTag data = persistentData(effectTarget);
        if (root.isEmpty()) {
            data.remove("fenvedor_contraption_paint");
        } else {
            data.put("fenvedor_contraption_paint", root);
        }
    }

    /**
     * Calls getPersistentData by reflection. If the call fails or returns something other than a
     * CompoundTag, a fresh tag is returned that is not held by the entity.
     */
    private static CompoundTag persistentData(Entity effectTarget) {
        try {
            Object data = effectTarget.getClass().getMethod("getPersistentData").invoke(effectTarget);
            return data instanceof CompoundTag ? (CompoundTag) data : new CompoundTag();
        } catch (ClassCastException | ReflectiveOperationException ignored) {
            return new CompoundTag();
        }
    }

    /**
     * Example: position (1,64,-3) and the north face give "1,64,-3,north".
     */
    private static String faceKey(BlockPos pos, Direction face) {
        return pos.getX() + "," + pos.getY() + "," + pos.getZ() + "," + face.getSerializedName();
    }

    @Nullable
    private static DecodedFace decodeFaceKey(int entityId, String key) {
        String[] parts = key.split(",", 4);
        if (parts.length != 4) {
            return null;
        } else {
            try {
                BlockPos pos = new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                Direction face = Direction.byName(parts[3]);
                return face == null ? null : new DecodedFace(new ContraptionPaintFaceKey(entityId, pos, face));
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
    }

    private ContraptionPaintData() {
    }

    private record DecodedFace(ContraptionPaintFaceKey key) {
    }
}
