/*
 * Stores painted 64×64 face layers inside a sub-level's user data tag, which is reached by
 * reflection because the sub-level arrives as a plain Object. Each face is saved as a 4096-entry
 * int array in one nested compound, under a key of the form "x,y,z,face". paintBrush edits one
 * layer and hands it to setFace, which writes it back through writeRoot; copyFaces parses every
 * key back into a face key. Getter and setter lookups are cached per sub-level class, and a class
 * without a getter yields no data, so reads come back empty and writes have no effect.
 */
package com.fenvedor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/** Persists per-face paint layers in a Sable sub-level's user data tag. */
public final class SablePaintData {
    private static final String TAG_PAINT = "fenvedor_sable_paint";
    /**
     * Reflective accessors cached per concrete sub-level class; an empty Optional records a class
     * that lacks getUserDataTag, so the lookup is not repeated on later calls.
     */
    private static final Map<Class<?>, Optional<SubLevelDataAccess>> DATA_ACCESS =
            new ConcurrentHashMap<>();

    private SablePaintData() {}

    /**
     * Paints a brush stroke onto one face layer; returns the new pixels, or null if nothing
     * changed.
     */
    @Nullable
    public static int[] paintBrush(final Object subLevel, final UUID id, final BlockPos pos,
                                   final Direction face, final int pixel, final int size, final int argb) {
        // Pixels index a 64×64 grid row by row, so valid indices run from 0 to 4095; for example,
        // pixel 130 is x=2, y=2.
        if (pixel < 0 || pixel >= 4096) return null;
        // Half the brush size rounded down; sizes 0 and 1 both give radius 0, a single pixel,
        // while size 4 gives radius 2, a 5×5 square around the centre before clamping to 0..63.
        final int rawRadius = Math.max(1, size) / 2;
        final int cx = pixel % 64;
        final int cy = pixel / 64;
        final int rawMinX = Math.max(0, cx - rawRadius);
        final int rawMinY = Math.max(0, cy - rawRadius);
        final int rawMaxX = Math.min(63, cx + rawRadius);
        final int rawMaxY = Math.min(63, cy + rawRadius);
        // The final bounds come from VanillaGridBrush, which receives the pixel, the size and each
        // clamped raw bound.
        final int minX = VanillaGridBrush.snapMinX(pixel, size, rawMinX);
        final int minY = VanillaGridBrush.snapMinY(pixel, size, rawMinY);
        final int maxX = VanillaGridBrush.snapMaxX(pixel, size, rawMaxX);
        final int maxY = VanillaGridBrush.snapMaxY(pixel, size, rawMaxY);
        FacePaint paint = facePaint(subLevel, pos, face);
        // A missing layer is only created when the colour is non-zero, so a zero stroke on an
        // unpainted face reports no change.
        if (paint == null) {
            if (argb == 0) return null;
            paint = new FacePaint();
        }
        boolean changed = false;
        for (int y = minY; y <= maxY; ++y) {
            for (int x = minX; x <= maxX; ++x) {
                // paintPixel reports whether that pixel changed; the non-short-circuit |= still
                // runs the call for every pixel while recording whether any pixel changed.
                changed |= paint.paintPixel(FacePaint.index(x, y), argb);
            }
        }
        // Null means the stroke left the layer as it was, so nothing is stored.
        if (!changed) return null;
        final int[] pixels = paint.copyPixels();
        setFace(subLevel, pos, face, pixels);
        return pixels;
    }

    /** Copies all saved non-empty face layers, keyed by face. */
    public static Map<SablePaintFaceKey, int[]> copyFaces(
            final Object subLevel, final UUID zoneId) {
        // A LinkedHashMap keeps the order in which the tag yields its keys.
        final Map<SablePaintFaceKey, int[]> result = new LinkedHashMap<>();
        final CompoundTag root = root(subLevel);
        for (final String encoded : root.getAllKeys()) {
            final DecodedFace face = decodeFaceKey(zoneId, encoded);
            final int[] pixels;
            // Keys that do not parse, or whose array is missing or not 4096 long, are skipped.
            if (face == null || (pixels = pixels(root, encoded)) == null) continue;
            // Stored layers that are entirely empty are left out of the result.
            if (!new FacePaint(pixels).isEmpty()) result.put(face.key(), pixels);
        }
        return result;
    }

    /** Writes one face layer, removing its key when the layer is empty. */
    public static boolean setFace(final Object subLevel, final BlockPos pos,
                                  final Direction face, final int[] encodedPixels) {
        final FacePaint incoming = new FacePaint(encodedPixels);
        // Changes are made to a copy of the paint compound, and the copy is stored only through
        // writeRoot.
        final CompoundTag root = root(subLevel).copy();
        final String key = faceKey(pos, face);
        if (incoming.isEmpty()) {
            // An empty incoming layer deletes the key; the method returns false when there was no
            // key to delete.
            if (!root.contains(key, Tag.TAG_INT_ARRAY)) return false;
            root.remove(key);
        } else {
            final FacePaint current = facePaint(subLevel, pos, face);
            // Identical pixels are not rewritten, and the method returns false.
            if (current != null && current.matches(encodedPixels)) return false;
            root.putIntArray(key, encodedPixels);
        }
        writeRoot(subLevel, root);
        return true;
    }

    /**
     * Returns a copy, so callers can change it without touching the live tag; missing data gives a
     * fresh empty tag.
     */
    static CompoundTag copyUserData(final Object subLevel) {
        final CompoundTag userData = userData(subLevel);
        return userData == null ? new CompoundTag() : userData.copy();
    }

    static void writeUserData(final Object subLevel, final CompoundTag data) {
        final Optional<SubLevelDataAccess> access = dataAccess(subLevel);
        // Without a setter nothing is written, and reflection failures are ignored.
        if (access.isEmpty() || access.get().setUserDataTag() == null) return;
        try {
            access.get().setUserDataTag().invoke(subLevel, data);
        } catch (IllegalAccessException | InvocationTargetException ignored) {
        }
    }

    @Nullable
    private static FacePaint facePaint(final Object subLevel, final BlockPos pos,
                                       final Direction face) {
        // Null when the key is absent or its array is not 4096 entries long.
        final int[] pixels = pixels(root(subLevel), faceKey(pos, face));
        return pixels == null ? null : new FacePaint(pixels);
    }

    @Nullable
    private static int[] pixels(final CompoundTag root, final String key) {
        if (!root.contains(key, Tag.TAG_INT_ARRAY)) return null;
        final int[] pixels = root.getIntArray(key);
        // Arrays of the wrong length are treated as if nothing were stored.
        return pixels.length == 4096 ? pixels : null;
    }

    private static CompoundTag root(final Object subLevel) {
        final CompoundTag data = userData(subLevel);
        // A missing paint compound gives a detached empty tag, so changes made to it only count
        // once writeRoot stores them.
        return data != null && data.contains(TAG_PAINT, Tag.TAG_COMPOUND)
                ? data.getCompound(TAG_PAINT) : new CompoundTag();
    }

    private static void writeRoot(final Object subLevel, final CompoundTag root) {
        final CompoundTag data = userData(subLevel);
        // When user data exists, that live tag is changed in place before the setter, if any, is
        // invoked with it.
        final CompoundTag updated = data == null ? new CompoundTag() : data;
        // An empty paint compound removes the whole entry rather than storing an empty one.
        if (root.isEmpty()) {
            updated.remove(TAG_PAINT);
        } else {
            updated.put(TAG_PAINT, root);
        }
        final Optional<SubLevelDataAccess> access = dataAccess(subLevel);
        if (access.isPresent() && access.get().setUserDataTag() != null) {
            try {
                access.get().setUserDataTag().invoke(subLevel, updated);
            } catch (IllegalAccessException | InvocationTargetException ignored) {
            }
        }
    }

    @Nullable
    private static CompoundTag userData(final Object subLevel) {
        final Optional<SubLevelDataAccess> access = dataAccess(subLevel);
        if (access.isEmpty()) return null;
        try {
            final Object data = access.get().getUserDataTag().invoke(subLevel);
            // A return value that is not a CompoundTag, or a failed invocation, gives null.
            return data instanceof CompoundTag tag ? tag : null;
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return null;
        }
    }

    private static Optional<SubLevelDataAccess> dataAccess(final Object subLevel) {
        // Keyed by runtime class, so each distinct sub-level class is examined once.
        return DATA_ACCESS.computeIfAbsent(subLevel.getClass(), SablePaintData::findDataAccess);
    }

    private static Optional<SubLevelDataAccess> findDataAccess(final Class<?> subLevelClass) {
        try {
            // getMethod finds public methods only, including inherited ones.
            final Method getter = subLevelClass.getMethod("getUserDataTag");
            Method setter = null;
            try {
                setter = subLevelClass.getMethod("setUserDataTag", CompoundTag.class);
            } catch (final NoSuchMethodException ignored) {
                // No setter: changes only persist through the tag returned by getUserDataTag().
            }
            return Optional.of(new SubLevelDataAccess(getter, setter));
        } catch (final NoSuchMethodException ignored) {
            return Optional.empty();
        }
    }

    private static String faceKey(final BlockPos pos, final Direction face) {
        // For example, BlockPos(1, 64, -3) facing north gives "1,64,-3,north".
        return pos.getX() + "," + pos.getY() + "," + pos.getZ() + "," + face.getSerializedName();
    }

    @Nullable
    private static DecodedFace decodeFaceKey(final UUID zoneId, final String encoded) {
        // A limit of 4 puts everything after the third comma into the direction name.
        final String[] parts = encoded.split(",", 4);
        if (parts.length != 4) return null;
        try {
            final BlockPos pos = new BlockPos(Integer.parseInt(parts[0]),
                    Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            final Direction face = Direction.byName(parts[3]);
            // Direction.byName gives null for an unknown name, and that key is skipped.
            return face == null ? null : new DecodedFace(new SablePaintFaceKey(zoneId, pos, face));
        } catch (final NumberFormatException ignored) {
            return null;
        }
    }

    private record DecodedFace(SablePaintFaceKey key) {}

    /**
     * The setter may be null when the class only exposes the getter.
     */
    private record SubLevelDataAccess(Method getUserDataTag, @Nullable Method setUserDataTag) {}
}
