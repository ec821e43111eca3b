/*
 * Finds the sub-level that a paint face key belongs to. It first tries the sub-level with the
 * key's own id. Otherwise it falls back to scanning every sub-level for the single one holding a
 * compatible paint surface at the key's position. A fallback match is recorded in both directions:
 * ALIASES maps the sub-level object to the id, and OWNERS maps the id to a weak reference to the
 * sub-level. This stops one sub-level from serving two ids and one id from resolving to two
 * sub-levels. retire and clear drop these bindings, and all access to OWNERS happens while holding
 * the ALIASES lock.
 */
package com.fenvedor.client;

import com.fenvedor.SablePaintFaceKey;
import com.fenvedor.SablePaintHelper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class SableSafeSubLevelLookup {
    /**
     * Keys are weak, so an alias disappears once its sub-level object is collected; this map's
     * monitor also guards OWNERS.
     */
    private static final Map<Object, UUID> ALIASES =
            Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * A mapping to a WeakReference holding null marks an id as retired, and fallback lookups for
     * it then fail.
     */
    private static final Map<UUID, WeakReference<Object>> OWNERS = new HashMap<>();

    public static Object find(Level level, SablePaintFaceKey key) {
        if (level == null || key == null) {
            return null;
        }
        Object exact = SablePaintHelper.subLevelById(level, key.subLevelId());
        if (exact != null) {
            // When the id resolves directly but no non-air block sits at the position, the lookup
            // fails without trying the fallback scan.
            if (!containsBlock(exact, level, key)) {
                return null;
            }
            claimExact(exact, key.subLevelId());
            return exact;
        }

        Iterable<?> subLevels = SablePaintHelper.allSubLevels(level);
        if (subLevels == null) {
            return null;
        }
        Object matched = null;
        for (Object candidate : subLevels) {
            if (candidate == null) {
                continue;
            }
            if (!containsCompatibleSurface(candidate, level, key)) {
                continue;
            }
            // Two different candidates matching means the key is ambiguous, so null is returned
            // rather than either one.
            if (matched != null && matched != candidate) {
                return null;
            }
            matched = candidate;
        }
        if (matched == null) {
            return null;
        }
        synchronized (ALIASES) {
            UUID aliased = ALIASES.get(matched);
            if (aliased != null) {
                // A sub-level already aliased to another id is not handed out for this one.
                return aliased.equals(key.subLevelId()) ? matched : null;
            }
            UUID id = key.subLevelId();
            WeakReference<Object> existingRef = OWNERS.get(id);
            // The first fallback match for an id becomes its owner; later matches must be that
            // same object.
            if (existingRef == null && !OWNERS.containsKey(id)) {
                OWNERS.put(id, new WeakReference<>(matched));
            } else if ((existingRef == null ? null : existingRef.get()) != matched) {
                return null;
            }
            ALIASES.put(matched, id);
        }
        return matched;
    }

    /**
     * Records an owner only when the id has none yet; no alias is added, since exact matches do
     * not need one.
     */
    private static void claimExact(Object subLevel, UUID id) {
        if (subLevel == null || id == null) {
            return;
        }
        synchronized (ALIASES) {
            WeakReference<Object> existingRef = OWNERS.get(id);
            Object existing = existingRef == null ? null : existingRef.get();
            if (existingRef == null && !OWNERS.containsKey(id)) {
                OWNERS.put(id, new WeakReference<>(subLevel));
            }
        }
    }

    public static void retire(UUID uuid) {
        if (uuid == null) {
            return;
        }
        synchronized (ALIASES) {
            // Stores an empty reference rather than removing the entry, so later fallback lookups
            // for this id keep failing.
            OWNERS.put(uuid, new WeakReference<>(null));
            // Also frees every sub-level that was aliased to this id, so it can be matched for
            // another id.
            ALIASES.entrySet().removeIf(entry -> uuid.equals(entry.getValue()));
        }
    }

    public static void clear() {
        synchronized (ALIASES) {
            ALIASES.clear();
            OWNERS.clear();
        }
    }

    /**
     * A candidate qualifies only if its block is non-air, is a compat-dye block and accepts the
     * key's face.
     */
    private static boolean containsCompatibleSurface(Object subLevel, Level level, SablePaintFaceKey key) {
        BlockState state = blockState(subLevel, level, key);
        return state != null && !state.isAir()
                && (ClientPaintRenderCache.isCompatDyeSurfaceBlock(state)
                || ClientPaintRenderCache.isSpecialCompatDyeBlock(state))
                && ClientPaintRenderCache.acceptsPaintFace(state, key.face());
    }

    private static boolean containsBlock(Object subLevel, Level level, SablePaintFaceKey key) {
        BlockState state = blockState(subLevel, level, key);
        return state != null && !state.isAir();
    }

    /**
     * The key's position is converted with centeredBlockPos before lookup, and a null block getter
     * yields null.
     */
    private static BlockState blockState(Object subLevel, Level level, SablePaintFaceKey key) {
        BlockGetter blockGetter = SablePaintHelper.paintBlockGetter(subLevel, level);
        return blockGetter == null ? null : blockGetter.getBlockState(
                SablePaintHelper.centeredBlockPos(subLevel, key.pos()));
    }

    private SableSafeSubLevelLookup() {
    }
}
