/*
 * Stores paint on entities as 64 by 64 grids of 4096 ints, one per face and optionally per
 * numbered panel, inside a compound under the entity's persistent data. Each grid is kept under
 * the face's serialized name, with "#" and the panel number added unless the panel is -1. Writers
 * copy that compound, change the copy, and hand it to writeRoot, which puts it back or drops the
 * tag once it is empty. Readers ignore arrays whose length is not exactly 4096. isPaintableEntity
 * decides which entities may carry paint at all, using entity kind and registry name.
 */
package com.fenvedor;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

public final class EntityPaintData {
    private static final String TAG_PAINT = "fenvedor_entity_paint";

    public static boolean isPaintableEntity(Entity entity) {
        // Items, experience orbs and projectiles are rejected before any other test.
        if (entity instanceof ItemEntity || entity instanceof ExperienceOrb || entity instanceof Projectile) {
            return false;
        }
        // This runs before the living check, so a living entity that cannot be picked is rejected
        // too.
        if (!entity.isPickable()) {
            return false;
        }
        if (isLivingPaintTarget(entity)) {
            return true;
        }

        ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        String namespace = type.getNamespace();
        String path = type.getPath();
        // Glue entities are rejected here, ahead of the broad match below that accepts every other
        // name in this namespace.
        if (namespace.equals("create") && path.contains("glue")) {
            return false;
        }

        // Namespaces and most path words match as substrings, so any path containing "boat"
        // passes; the last four paths must match exactly.
        return namespace.equals("fenvedor")
            || namespace.contains("aeronautics")
            || namespace.contains("smallships")
            || namespace.contains("boatload")
            || namespace.contains("create")
            || path.contains("boat")
            || path.contains("ship")
            || path.contains("raft")
            || path.contains("canoe")
            || path.contains("skiff")
            || path.contains("vessel")
            || path.contains("submarine")
            || path.contains("cart")
            || path.contains("vehicle")
            || path.contains("contraption")
            || path.equals("cog")
            || path.equals("brigg")
            || path.equals("galley")
            || path.equals("drakkar");
    }

    public static boolean isLivingPaintTarget(Entity entity) {
        return entity instanceof Player || entity instanceof LivingEntity;
    }

    /**
     * Panel -1 paints the face as a whole rather than a numbered panel.
     */
    public static int[] paintBrush(Entity entity, Direction face, int centerIndex, int brushSize, int paintId) {
        return paintBrush(entity, face, -1, centerIndex, brushSize, paintId);
    }

    public static int[] paintBrush(
        Entity entity,
        Direction face,
        int panelId,
        int centerIndex,
        int brushSize,
        int paintId
    ) {
        if (!isPaintableEntity(entity)) {
            return null;
        }

        // Grid indices run from 0 to 4095, row by row in rows of 64.
        if (centerIndex < 0 || centerIndex >= 4096) {
            return null;
        }

        // Brush sizes 0 and 1 give radius 0, a single pixel; size 3 gives radius 1, a 3 by 3
        // square; size 4 gives radius 2, a 5 by 5 square. Example: centerIndex 130 gives x = 2, y
        // = 2, and the square is clamped to 0..63 on each axis.
        int radius = Math.max(1, brushSize) / 2;
        int centerX = centerIndex % 64;
        int centerY = centerIndex / 64;
        int minX = Math.max(0, centerX - radius);
        int minY = Math.max(0, centerY - radius);
        int maxX = Math.min(63, centerX + radius);
        int maxY = Math.min(63, centerY + radius);
        // The clamped bounds are then adjusted by VanillaGridBrush using the center index and
        // brush size.
        minX = VanillaGridBrush.snapMinX(centerIndex, brushSize, minX);
        minY = VanillaGridBrush.snapMinY(centerIndex, brushSize, minY);
        maxX = VanillaGridBrush.snapMaxX(centerIndex, brushSize, maxX);
        maxY = VanillaGridBrush.snapMaxY(centerIndex, brushSize, maxY);

        FacePaint facePaint = facePaint(entity, face, panelId);
        if (facePaint == null) {
            // Erasing an unpainted face changes nothing
            if (paintId == 0) {
                return null;
            }
            facePaint = new FacePaint();
        }

        // Returns null and writes nothing unless at least one pixel actually changed; otherwise
        // stores the new grid and returns the pixels.
        boolean changed = false;
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                changed |= facePaint.paintPixel(FacePaint.index(x, y), paintId);
            }
        }

        if (!changed) {
            return null;
        }

        int[] pixels = facePaint.copyPixels();
        setFace(entity, face, panelId, pixels);
        return pixels;
    }

    public static boolean setFace(Entity entity, Direction face, int[] pixels) {
        return setFace(entity, face, -1, pixels);
    }

    /**
     * Returns true only when stored data changed. An all-empty grid removes the key, giving false
     * when there was none to remove; a grid equal to the stored one also gives false.
     */
    public static boolean setFace(Entity entity, Direction face, int panelId, int[] pixels) {
        FacePaint next = new FacePaint(pixels);
        // The copy means the stored compound stays untouched on the paths that return false; only
        // writeRoot makes the change take effect.
        CompoundTag root = root(entity).copy();
        if (next.isEmpty()) {
            if (!root.contains(faceKey(face, panelId), Tag.TAG_INT_ARRAY)) {
                return false;
            }
            root.remove(faceKey(face, panelId));
        } else {
            FacePaint existing = facePaint(entity, face, panelId);
            if (existing != null && existing.matches(pixels)) {
                return false;
            }
            root.putIntArray(faceKey(face, panelId), pixels);
        }

        writeRoot(entity, root);
        return true;
    }

    @Nullable
    public static int[] copyFace(Entity entity, Direction face) {
        return copyFace(entity, face, -1);
    }

    @Nullable
    public static int[] copyFace(Entity entity, Direction face, int panelId) {
        FacePaint paint = facePaint(entity, face, panelId);
        // A grid with no paint is treated the same as a missing face.
        return paint == null || paint.isEmpty() ? null : paint.copyPixels();
    }

    /**
     * Keys that do not decode, arrays of the wrong length and empty grids are skipped; the
     * LinkedHashMap keeps the order in which the tag yields its keys.
     */
    public static Map<EntityPaintKey, int[]> copyFaces(Entity entity) {
        if (!EntityPaintOptimizations.hasEntityPaint(entity)) {
            return Collections.emptyMap();
        }
        Map<EntityPaintKey, int[]> faces = new LinkedHashMap<>();
        CompoundTag root = root(entity);
        for (String key : root.getAllKeys()) {
            EntityPaintKey faceKey = decodeFaceKey(key);
            if (faceKey != null) {
                int[] pixels = pixels(root, faceKey.face(), faceKey.panelId());
                if (pixels != null && !(new FacePaint(pixels).isEmpty())) {
                    faces.put(faceKey, pixels);
                }
            }
        }
        return faces;
    }

    /**
     * Returns the faces that were removed. The tag is dropped only when at least one valid face
     * existed, so a compound holding only unreadable entries is left as it is.
     */
    public static Map<EntityPaintKey, int[]> clear(Entity entity) {
        if (!EntityPaintOptimizations.hasEntityPaint(entity)) {
            return Collections.emptyMap();
        }
        Map<EntityPaintKey, int[]> faces = copyFaces(entity);
        if (!faces.isEmpty()) {
            writeRoot(entity, new CompoundTag());
        }
        return faces;
    }

    @Nullable
    private static FacePaint facePaint(Entity entity, Direction face) {
        return facePaint(entity, face, -1);
    }

    @Nullable
    private static FacePaint facePaint(Entity entity, Direction face, int panelId) {
        int[] pixels = pixels(root(entity), face, panelId);
        return pixels == null ? null : new FacePaint(pixels);
    }

    @Nullable
    private static int[] pixels(CompoundTag root, Direction face) {
        return pixels(root, face, -1);
    }

    @Nullable
    private static int[] pixels(CompoundTag root, Direction face, int panelId) {
        if (!root.contains(faceKey(face, panelId), Tag.TAG_INT_ARRAY)) {
            return null;
        }
        int[] pixels = root.getIntArray(faceKey(face, panelId));
        // An array of any other length is treated as absent rather than passed on.
        return pixels.length == 4096 ? pixels : null;
    }

    private static CompoundTag root(Entity entity) {
        CompoundTag data = persistentData(entity);
        // With no paint tag present this returns a detached compound, so changes to it persist
        // only if they are passed to writeRoot.
        return data.contains(TAG_PAINT, Tag.TAG_COMPOUND)
            ? data.getCompound(TAG_PAINT)
            : new CompoundTag();
    }

    private static void writeRoot(Entity entity, CompoundTag root) {
        CompoundTag data = persistentData(entity);
        // Removing the tag once it is empty keeps hasEntityPaint false for entities whose paint
        // has all been cleared.
        if (root.isEmpty()) {
            data.remove(TAG_PAINT);
        } else {
            data.put(TAG_PAINT, root);
        }
    }

    private static CompoundTag persistentData(Entity entity) {
        return EntityPaintOptimizations.persistentData(entity);
    }

    private static String faceKey(Direction face) {
        return faceKey(face, -1);
    }

    private static String faceKey(Direction face, int panelId) {
        // Example: north on panel 3 gives "north#3"; north with panel -1 gives "north".
        return panelId == -1 ? face.getSerializedName() : face.getSerializedName() + "#" + panelId;
    }

    @Nullable
    private static EntityPaintKey decodeFaceKey(String key) {
        // Reverses faceKey: "up#2" gives UP on panel 2, "up" gives UP with panel -1, and "up#x" or
        // an unknown face name gives null.
        int separator = key.indexOf('#');
        if (separator < 0) {
            Direction face = Direction.byName(key);
            return face == null ? null : new EntityPaintKey(face);
        }
        Direction face = Direction.byName(key.substring(0, separator));
        if (face == null) {
            return null;
        }
        try {
            return new EntityPaintKey(face, Integer.parseInt(key.substring(separator + 1)));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    private EntityPaintData() {
    }
}
