/*
 * Provides cheap checks for entity paint. It reads an entity's persistent data by reflection,
 * caching the looked-up method per class, caches whether each entity type is paintable, and
 * decides on which ticks a paint wash should run. The wash predicates test the cheap conditions
 * first (level type, cached paintability, tick stagger) and leave the water check and the tag
 * lookups for last. Both caches are concurrent maps that fill on first use and are never cleared.
 */
package com.fenvedor;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityPaintOptimizations {
    // Per class: the getPersistentData method, or Boolean.FALSE when it is unavailable
    private static final Map<Class<?>, Object> PERSISTENT_DATA_METHODS = new ConcurrentHashMap<>();
    /**
     * Paintability is stored per entity type, so the first entity checked for a type settles the
     * answer for every later entity of that type.
     */
    private static final Map<EntityType<?>, Boolean> PAINTABLE_ENTITY_TYPES = new ConcurrentHashMap<>();

    public static CompoundTag persistentData(Entity entity) {
        Class<?> entityClass = entity.getClass();
        Object cachedMethod = PERSISTENT_DATA_METHODS.get(entityClass);
        Method method;
        // A failed lookup is stored as FALSE, so it is not retried. The fresh compound returned
        // here is detached, so anything written to it is lost.
        if (cachedMethod == null) {
            try {
                // getMethod finds public methods only, inherited ones included.
                method = entityClass.getMethod("getPersistentData");
                method.setAccessible(true);
                PERSISTENT_DATA_METHODS.put(entityClass, method);
            } catch (Throwable e) {
                PERSISTENT_DATA_METHODS.put(entityClass, Boolean.FALSE);
                return new CompoundTag();
            }
        } else if (cachedMethod instanceof Method cached) {
            method = cached;
        } else {
            return new CompoundTag();
        }

        // If the call throws or returns anything other than a CompoundTag, an empty detached
        // compound is returned instead.
        try {
            Object value = method.invoke(entity);
            if (value instanceof CompoundTag tag) {
                return tag;
            }
        } catch (Throwable ignored) {
        }
        return new CompoundTag();
    }

    public static boolean hasEntityPaint(Entity entity) {
        CompoundTag data = persistentData(entity);
        // This key has to stay identical to TAG_PAINT in EntityPaintData.
        return data.contains("fenvedor_entity_paint", Tag.TAG_COMPOUND)
            && !data.getCompound("fenvedor_entity_paint").isEmpty();
    }

    public static boolean hasTemporaryEntityInk(Entity entity) {
        return hasNonEmptyListTag(persistentData(entity), "fenvedor_temporary_ink");
    }

    public static boolean hasTemporaryContraptionInk(Entity entity) {
        return hasNonEmptyListTag(persistentData(entity), "fenvedor_temporary_contraption_ink");
    }

    public static boolean hasAnyTemporaryInk(Entity entity) {
        CompoundTag data = persistentData(entity);
        return hasNonEmptyListTag(data, "fenvedor_temporary_ink")
            || hasNonEmptyListTag(data, "fenvedor_temporary_contraption_ink");
    }

    private static boolean hasNonEmptyListTag(CompoundTag data, String key) {
        // getList with a compound element type gives an empty list when the stored list holds
        // another element type, so only lists of compounds count here.
        return data.contains(key, Tag.TAG_LIST) && !data.getList(key, Tag.TAG_COMPOUND).isEmpty();
    }

    public static boolean canPaintEntityCached(Entity entity) {
        EntityType<?> type = entity.getType();
        Object cached = PAINTABLE_ENTITY_TYPES.get(type);
        // A null from the map fails the instanceof test, so a missing entry falls through to
        // computing the answer.
        if (cached instanceof Boolean value) {
            return value;
        }

        boolean paintable = EntityPaintData.isPaintableEntity(entity);
        PAINTABLE_ENTITY_TYPES.put(type, paintable);
        return paintable;
    }

    /**
     * Checks run from cheapest to dearest, and the paint tag is read only when every earlier check
     * passes.
     */
    public static boolean shouldRunLivingPaintWash(Entity entity) {
        return entity.level() instanceof ServerLevel
            && canPaintEntityCached(entity)
            && EntityPaintData.isLivingPaintTarget(entity)
            && shouldCheckWash(entity)
            && entity.isInWaterRainOrBubble()
            && hasEntityPaint(entity);
    }

    public static boolean shouldRunPrimitiveEntityPaintWash(ServerLevel level, Entity entity) {
        return level != null
            && canPaintEntityCached(entity)
            && shouldCheckWash(entity)
            && entity.isInWaterRainOrBubble()
            && hasEntityPaint(entity);
    }

    private static boolean shouldCheckWash(Entity entity) {
        int interval = FenveDorConfig.entityWashCheckIntervalTicks();
        if (interval <= 1) {
            return true;
        }
        long gameTime = entity.level().getGameTime();
        // Spreads entities across ticks. Example: with an interval of 20, entity 45 gets offset 5
        // and is checked when gameTime % 20 == 15. An interval of 1 or less checks on every tick.
        int offset = Math.floorMod(entity.getId(), interval);
        return (gameTime + offset) % interval == 0L;
    }

    private EntityPaintOptimizations() {
    }
}
