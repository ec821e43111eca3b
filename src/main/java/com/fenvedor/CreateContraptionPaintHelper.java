/*
 * Finds which face of a moving contraption entity's block a player is aiming at, and converts
 * points and directions between the contraption's local block grid and world space. It reaches the
 * entity, its contraption object, the block map and each block's state only by looking up methods
 * and fields by name through reflection. findHit gathers nearby candidate entities and calls
 * raycast on each. raycast maps the eye-to-reach segment into that entity's local frame and tests
 * every stored block against copycat surfaces and a full unit cube, keeping the nearest Hit. Each
 * reflective member is looked up once per runtime class and cached as an Optional in a concurrent
 * map. A class without the member is remembered as empty, so accessors return null or false
 * instead of throwing.
 */
package com.fenvedor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class CreateContraptionPaintHelper {
    /**
     * Blocks added on every side of the eye-to-end box when collecting entities. For a 5-block
     * reach straight along X, the searched box spans 69 blocks along X and 64 along Y and Z.
     */
    private static final double SEARCH_PADDING = 32.0D;
    /**
     * One full cube in block-relative coordinates; AABB.clip offsets it by the block position it
     * is given, so this single list serves every block.
     */
    private static final List<AABB> UNIT_BLOCK = List.of(new AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D));

    /**
     * Keyed by the entity's runtime class; an empty Optional records that the class lacks at least
     * one of the three required methods, so the lookup is not repeated.
     */
    private static final Map<Class<?>, Optional<EntityAccess>> ENTITY_ACCESS = new ConcurrentHashMap<>();
    /**
     * Each cache below is keyed by the runtime class of the object the member is read from: the
     * contraption, a block's structure info, the entity, or a transform object.
     */
    private static final Map<Class<?>, Optional<Method>> BLOCKS_METHODS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Optional<Method>> STATE_METHODS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Optional<Field>> ANCHOR_FIELDS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Optional<Field>> DISASSEMBLED_FIELDS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Optional<Method>> STRUCTURE_TRANSFORM_METHODS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Optional<Method>> TRANSFORM_BLOCK_POS_METHODS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Optional<Method>> TRANSFORM_FACE_METHODS = new ConcurrentHashMap<>();

    /**
     * Casts a ray from the eye along the view vector for reach blocks. It asks raycast for each
     * candidate entity's nearest hit and keeps the one with the smallest squared distance, or
     * returns null if none is hit. getEntities is given the player, so the player itself is never
     * a candidate. Distances are measured between local-space points, so comparing hits from
     * different entities holds only while each local transform keeps lengths.
     */
    @Nullable
    public static Hit findHit(Player player, double reach, float partialTick) {
        Level level = player.level();
        Vec3 eye = player.getEyePosition(partialTick);
        Vec3 end = eye.add(player.getViewVector(partialTick).scale(reach));
        AABB searchBox = new AABB(eye, end).inflate(SEARCH_PADDING);
        Hit best = null;

        for (Entity entity : level.getEntities(player, searchBox, CreateContraptionPaintHelper::isContraptionEntity)) {
            Hit hit = raycast(entity, eye, end, partialTick);
            if (hit != null && (best == null || hit.distanceSqr() < best.distanceSqr())) {
                best = hit;
            }
        }

        return best;
    }

    /**
     * Public entry for a caller-supplied segment on a single entity; it behaves exactly like the
     * private raycast.
     */
    @Nullable
    public static Hit raycastSegment(Entity entity, Vec3 eye, Vec3 end, float partialTick) {
        return raycast(entity, eye, end, partialTick);
    }

    /**
     * Uses the vanilla pick, without fluids, along the same reach. The contraption hit counts as
     * blocked only if the vanilla result is not a miss and is closer. The 1.0E-4 margin keeps
     * near-ties from blocking: vanilla at 9.0 and contraption at 9.00005 gives 9.0001, which is
     * not less, so the contraption hit is not blocked.
     */
    public static boolean isBlockedByVanillaHit(Player player, Hit contraptionHit, double reach, float partialTick) {
        HitResult vanilla = player.pick(reach, partialTick, false);
        return vanilla.getType() != HitResult.Type.MISS
                && vanilla.getLocation().distanceToSqr(player.getEyePosition(partialTick)) + 1.0E-4D < contraptionHit.distanceSqr();
    }

    /**
     * Cheap first filter: lower-cased substring tests on the registry namespace, registry path and
     * class name. Broad terms such as "ship" can match unrelated entities, so the final answer
     * also requires all three reflective methods to be present. An entity whose path is "ship" but
     * which has no getContraption is rejected.
     */
    public static boolean isContraptionEntity(Entity entity) {
        ResourceLocation typeId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        String namespace = typeId.getNamespace().toLowerCase(Locale.ROOT);
        String path = typeId.getPath().toLowerCase(Locale.ROOT);
        String className = entity.getClass().getName().toLowerCase(Locale.ROOT);
        boolean hasContraptionType = namespace.contains("create")
                || namespace.contains("aeronautics")
                || namespace.contains("offroad")
                || namespace.contains("simulated")
                || path.contains("contraption")
                || path.contains("aeronautics")
                || path.contains("offroad")
                || path.contains("simulated")
                || path.contains("airship")
                || path.contains("ship")
                || path.contains("vehicle")
                || path.contains("assembly")
                || path.contains("assembled")
                || className.contains(".contraptions.")
                || className.contains("contraptionentity")
                || className.contains("aeronautics")
                || className.contains("airship")
                || className.contains("vehicle")
                || className.contains("assembly")
                || className.contains("assembled");
        return hasContraptionType && access(entity).isPresent();
    }

    /**
     * Same two-stage test with a different list. The namespace must equal "create" exactly instead
     * of containing it, cannon-related terms are added, and the class-name patterns differ. It
     * also ends with the reflective access check.
     */
    public static boolean isAeronauticsContraptionEntity(Entity entity) {
        ResourceLocation typeId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        String namespace = typeId.getNamespace().toLowerCase(Locale.ROOT);
        String path = typeId.getPath().toLowerCase(Locale.ROOT);
        String className = entity.getClass().getName().toLowerCase(Locale.ROOT);
        boolean aeronauticsType = namespace.equals("create")
                || namespace.contains("aeronautics")
                || namespace.contains("offroad")
                || namespace.contains("simulated")
                || namespace.contains("bigcannons")
                || path.contains("aeronautics")
                || path.contains("offroad")
                || path.contains("simulated")
                || path.contains("bigcannons")
                || path.contains("cannon")
                || path.contains("contraption")
                || path.contains("airship")
                || path.contains("ship")
                || path.contains("vehicle")
                || path.contains("assembly")
                || path.contains("assembled")
                || className.contains("aeronautics")
                || className.contains("offroad")
                || className.contains("simulated")
                || className.contains("createbigcannons")
                || className.contains("cannon_control.contraption")
                || className.contains("create.content.contraptions")
                || className.contains("airship")
                || className.contains("vehicle")
                || className.contains("assembly")
                || className.contains("assembled");
        return aeronauticsType && access(entity).isPresent();
    }

    /**
     * Builds the block-space point through the public localFacePosition, then maps it with the
     * entity's toGlobalVector at partialTick. Returns null if the entity has no access or the call
     * fails.
     */
    @Nullable
    public static Vec3 globalPosition(Entity entity, BlockPos localPos, Direction face, float u, float v, float depth, float partialTick) {
        return toGlobal(entity, localFacePosition(entity, localPos, face, u, v, depth), partialTick);
    }

    /**
     * Transforms the origin and the face's unit step separately and subtracts them, so the
     * entity's translation cancels and only its orientation remains. If the entity only moved by
     * (10,0,0), UP gives (10,1,0) minus (10,0,0), which is (0,1,0).
     */
    @Nullable
    public static Vec3 globalNormal(Entity entity, Direction face, float partialTick) {
        Vec3 origin = toGlobal(entity, Vec3.ZERO, partialTick);
        Vec3 outside = toGlobal(entity, new Vec3(face.getStepX(), face.getStepY(), face.getStepZ()), partialTick);
        if (origin == null || outside == null) {
            return null;
        }
        return outside.subtract(origin).normalize();
    }

    /**
     * Uses the block's first paint surface and adds the block's integer corner to that surface's
     * position. A block with no state or no surfaces falls back to the unit surface for the face.
     */
    public static Vec3 localFacePosition(Entity entity, BlockPos localPos, Direction face, float u, float v, float offset) {
        return paintSurface(entity, localPos, face).localPosition(u, v, offset).add(localPos.getX(), localPos.getY(), localPos.getZ());
    }

    /**
     * Prefers the surface's own normal; otherwise it uses the face's axis step, for example
     * (0,0,-1) for NORTH.
     */
    public static Vec3 localNormal(Entity entity, BlockPos localPos, Direction face) {
        PaintSurface surface = paintSurface(entity, localPos, face);
        return surface.normal() != null
                ? surface.normal()
                : new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
    }

    /**
     * Falls back to a single unit surface when the state is missing or yields an empty array. The
     * returned array is therefore never empty, which paintSurface relies on when it takes index 0.
     */
    public static PaintSurface[] paintSurfaces(Entity entity, BlockPos localPos, Direction face) {
        BlockState state = blockState(entity, localPos);
        if (state != null) {
            PaintSurface[] surfaces = CopycatPaintSurfaceHelper.surfacesForFace(state, face);
            if (surfaces.length > 0) {
                return surfaces;
            }
        }
        return new PaintSurface[] {CopycatPaintSurfaceHelper.unitSurface(face)};
    }

    private static PaintSurface paintSurface(Entity entity, BlockPos localPos, Direction face) {
        return paintSurfaces(entity, localPos, face)[0];
    }

    /**
     * Returns the nearest block hit within one entity, measured as squared distance from the local
     * eye, or null. For each block, a hit on the primary copycat surface and a hit on the full
     * cube compete. The cube is skipped for custom-only states. Strict less-than keeps the earlier
     * candidate on exact ties. A missing or empty block map, or a failed local transform, ends the
     * search at once.
     */
    @Nullable
    private static Hit raycast(Entity entity, Vec3 eye, Vec3 end, float partialTick) {
        Map<?, ?> blocks = blocks(entity);
        if (blocks == null || blocks.isEmpty()) {
            return null;
        }

        Vec3 localEye = toLocal(entity, eye, partialTick);
        Vec3 localEnd = toLocal(entity, end, partialTick);
        if (localEye == null || localEnd == null) {
            return null;
        }

        Hit best = null;
        for (Map.Entry<?, ?> entry : blocks.entrySet()) {
            // Keys come from an unchecked reflective map; non-BlockPos keys are skipped rather
            // than cast.
            if (!(entry.getKey() instanceof BlockPos localPos)) {
                continue;
            }
            BlockState state = blockState(entry.getValue());
            boolean customOnly = state != null && CopycatPaintSurfaceHelper.usesOnlyCustomSurfaces(state);
            CopycatPaintSurfaceHelper.SurfaceHit primaryHit = state == null
                    ? null
                    : CopycatPaintSurfaceHelper.intersectPrimarySurface(state, localPos, localEye, localEnd);
            if (primaryHit != null) {
                double distanceSqr = primaryHit.distanceSqr();
                if (best == null || distanceSqr < best.distanceSqr()) {
                    best = new Hit(entity, localPos, primaryHit.face(), primaryHit.pixel(), distanceSqr);
                }
            }

            // Custom-only blocks can be hit only through their own surfaces. Blocks whose state
            // could not be read still get the full-cube test.
            if (customOnly) {
                continue;
            }
            // Returns null when the segment misses the cube; the hit location stays in local
            // coordinates, matching localEye.
            BlockHitResult hit = AABB.clip(UNIT_BLOCK, localEye, localEnd, localPos);
            if (hit == null) {
                continue;
            }
            double distanceSqr = hit.getLocation().distanceToSqr(localEye);
            if (best == null || distanceSqr < best.distanceSqr()) {
                best = new Hit(entity, localPos, hit.getDirection(), pixelForLocalHit(localPos, hit.getDirection(), hit.getLocation()), distanceSqr);
            }
        }
        return best;
    }

    /**
     * Turns a local hit point into a cell of a 64 by 64 face grid. The clamp keeps each coordinate
     * in [0, just below 1), so a hit exactly on the far edge maps to cell 63 rather than 64.
     * Example: NORTH face of block (3,1,0) hit at (3.5,1.25,0) gives u 0.5 and v 0.25, so cell
     * (32,16) is passed to FacePaint.index.
     */
    private static int pixelForLocalHit(BlockPos localPos, Direction face, Vec3 hitPos) {
        double localX = Mth.clamp(hitPos.x - localPos.getX(), 0.0D, Math.nextDown(1.0D));
        double localY = Mth.clamp(hitPos.y - localPos.getY(), 0.0D, Math.nextDown(1.0D));
        double localZ = Mth.clamp(hitPos.z - localPos.getZ(), 0.0D, Math.nextDown(1.0D));
        double u;
        double v;
        switch (face) {
            case NORTH, SOUTH -> {
                u = localX;
                v = localY;
            }
            case EAST, WEST -> {
                u = localZ;
                v = localY;
            }
            case UP, DOWN -> {
                u = localX;
                v = localZ;
            }
            default -> {
                u = 0.5D;
                v = 0.5D;
            }
        }
        // Second cap on top of the clamp, so the cell never leaves 0 to 63.
        int pixelU = Math.min(63, (int) (u * 64.0D));
        int pixelV = Math.min(63, (int) (v * 64.0D));
        return FacePaint.index(pixelU, pixelV);
    }

    /**
     * Places (u,v) on the face's plane of the unit block, then pushes the point along the face's
     * outward step by offset. EAST on block (2,0,5) with u 0.25, v 0.5 and offset 0.01 gives
     * (3.0,0.5,5.25) plus (0.01,0,0), which is (3.01,0.5,5.25).
     */
    private static Vec3 localFacePosition(BlockPos localPos, Direction face, float u, float v, float offset) {
        double x = localPos.getX();
        double y = localPos.getY();
        double z = localPos.getZ();
        Vec3 position = switch (face) {
            case NORTH -> new Vec3(x + u, y + v, z);
            case SOUTH -> new Vec3(x + u, y + v, z + 1.0D);
            case WEST -> new Vec3(x, y + v, z + u);
            case EAST -> new Vec3(x + 1.0D, y + v, z + u);
            case UP -> new Vec3(x + u, y + 1.0D, z + v);
            case DOWN -> new Vec3(x + u, y, z + v);
        };
        if (offset != 0.0F) {
            return position.add(face.getStepX() * offset, face.getStepY() * offset, face.getStepZ() * offset);
        }
        return position;
    }

    /**
     * Looks up the structure info by local position; returns null when there is no block map or no
     * entry at that position.
     */
    @Nullable
    public static BlockState blockState(Entity entity, BlockPos localPos) {
        Map<?, ?> blocks = blocks(entity);
        return blocks == null ? null : blockState(blocks.get(localPos));
    }

    /**
     * Reads the state through a no-argument "state" method found on the info object's class.
     * Returns null if the method is missing, returns something other than a BlockState, or throws.
     */
    @Nullable
    private static BlockState blockState(Object structureInfo) {
        if (structureInfo == null) {
            return null;
        }
        Optional<Method> optional = STATE_METHODS.computeIfAbsent(structureInfo.getClass(), CreateContraptionPaintHelper::findStateMethod);
        if (optional.isEmpty()) {
            return null;
        }
        try {
            Object state = optional.get().invoke(structureInfo);
            return state instanceof BlockState blockState ? blockState : null;
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return null;
        }
    }

    /**
     * Returns whatever getBlocks gives, provided it is a Map; raycast and blockState iterate and
     * index it as keyed by BlockPos.
     */
    @Nullable
    public static Map<?, ?> blocks(Entity entity) {
        Object contraption = contraption(entity);
        if (contraption == null) {
            return null;
        }
        Optional<Method> optional = BLOCKS_METHODS.computeIfAbsent(contraption.getClass(), CreateContraptionPaintHelper::findBlocksMethod);
        if (optional.isEmpty()) {
            return null;
        }
        try {
            Object blocks = optional.get().invoke(contraption);
            return blocks instanceof Map<?, ?> map ? map : null;
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return null;
        }
    }

    /**
     * Reads a field named "anchor" found anywhere in the contraption's class hierarchy, private
     * ones included.
     */
    @Nullable
    public static BlockPos anchor(Entity entity) {
        Object contraption = contraption(entity);
        if (contraption == null) {
            return null;
        }
        Optional<Field> optional = ANCHOR_FIELDS.computeIfAbsent(contraption.getClass(), type -> findField(type, "anchor"));
        if (optional.isEmpty()) {
            return null;
        }
        try {
            Object anchor = optional.get().get(contraption);
            return anchor instanceof BlockPos pos ? pos : null;
        } catch (IllegalAccessException ignored) {
            return null;
        }
    }

    /**
     * Reports false both when the flag is false and when the contraption or field cannot be found.
     */
    public static boolean isDisassembled(Entity entity) {
        Object contraption = contraption(entity);
        if (contraption == null) {
            return false;
        }
        Optional<Field> optional = DISASSEMBLED_FIELDS.computeIfAbsent(contraption.getClass(), type -> findField(type, "disassembled"));
        if (optional.isEmpty()) {
            return false;
        }
        try {
            return optional.get().getBoolean(contraption);
        } catch (IllegalAccessException ignored) {
            return false;
        }
    }

    /**
     * Calls the entity's makeStructureTransform, which may be non-public or inherited. The opaque
     * result is what transformBlockPos and transformFace expect as their first argument.
     */
    @Nullable
    public static Object disassemblyTransform(Entity entity) {
        Optional<Method> optional = STRUCTURE_TRANSFORM_METHODS.computeIfAbsent(entity.getClass(), CreateContraptionPaintHelper::findStructureTransformMethod);
        if (optional.isEmpty()) {
            return null;
        }
        try {
            return optional.get().invoke(entity);
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return null;
        }
    }

    /**
     * Calls apply(BlockPos) on the transform. transform must be non-null because its class is read
     * first; returns null if the method is missing or the result is not a BlockPos.
     */
    @Nullable
    public static BlockPos transformBlockPos(Object transform, BlockPos pos) {
        Optional<Method> optional = TRANSFORM_BLOCK_POS_METHODS.computeIfAbsent(transform.getClass(), CreateContraptionPaintHelper::findTransformBlockPosMethod);
        if (optional.isEmpty()) {
            return null;
        }
        try {
            Object result = optional.get().invoke(transform, pos);
            return result instanceof BlockPos transformed ? transformed : null;
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return null;
        }
    }

    /**
     * Calls rotateFacing(Direction) on the transform under the same rules as transformBlockPos.
     */
    @Nullable
    public static Direction transformFace(Object transform, Direction face) {
        Optional<Method> optional = TRANSFORM_FACE_METHODS.computeIfAbsent(transform.getClass(), CreateContraptionPaintHelper::findTransformFaceMethod);
        if (optional.isEmpty()) {
            return null;
        }
        try {
            Object result = optional.get().invoke(transform, face);
            return result instanceof Direction transformed ? transformed : null;
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return null;
        }
    }

    /**
     * Null when the entity lacks the access methods or the call fails; getContraption itself may
     * also return null.
     */
    @Nullable
    private static Object contraption(Entity entity) {
        Optional<EntityAccess> optional = access(entity);
        if (optional.isEmpty()) {
            return null;
        }
        try {
            return optional.get().getContraption().invoke(entity);
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return null;
        }
    }

    /**
     * Passes partialTick to toGlobalVector so the result follows the entity's interpolated pose,
     * not only its last tick.
     */
    @Nullable
    private static Vec3 toGlobal(Entity entity, Vec3 point, float partialTick) {
        Optional<EntityAccess> optional = access(entity);
        if (optional.isEmpty()) {
            return null;
        }
        try {
            Object result = optional.get().toGlobalVector().invoke(entity, point, partialTick);
            return result instanceof Vec3 vec ? vec : null;
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return null;
        }
    }

    /**
     * Inverse direction of toGlobal, with the same partialTick handling and null rules.
     */
    @Nullable
    private static Vec3 toLocal(Entity entity, Vec3 point, float partialTick) {
        Optional<EntityAccess> optional = access(entity);
        if (optional.isEmpty()) {
            return null;
        }
        try {
            Object result = optional.get().toLocalVector().invoke(entity, point, partialTick);
            return result instanceof Vec3 vec ? vec : null;
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return null;
        }
    }

    private static Optional<EntityAccess> access(Entity entity) {
        return ENTITY_ACCESS.computeIfAbsent(entity.getClass(), CreateContraptionPaintHelper::findEntityAccess);
    }

    /**
     * getMethod finds public methods, inherited ones included. All three must exist, or the class
     * is cached as empty and every accessor built on it returns null or false.
     */
    private static Optional<EntityAccess> findEntityAccess(Class<?> type) {
        try {
            Method getContraption = type.getMethod("getContraption");
            Method toGlobal = type.getMethod("toGlobalVector", Vec3.class, float.class);
            Method toLocal = type.getMethod("toLocalVector", Vec3.class, float.class);
            return Optional.of(new EntityAccess(getContraption, toGlobal, toLocal));
        } catch (NoSuchMethodException ignored) {
            return Optional.empty();
        }
    }

    private static Optional<Method> findBlocksMethod(Class<?> type) {
        try {
            return Optional.of(type.getMethod("getBlocks"));
        } catch (NoSuchMethodException ignored) {
            return Optional.empty();
        }
    }

    private static Optional<Method> findStateMethod(Class<?> type) {
        try {
            return Optional.of(type.getMethod("state"));
        } catch (NoSuchMethodException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Walks from the class up to Object and takes the first declared field with this name, so a
     * subclass field shadows a superclass one. setAccessible lets private fields be read.
     */
    private static Optional<Field> findField(Class<?> type, String name) {
        Class<?> current = type;
        while (current != null) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return Optional.of(field);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        return Optional.empty();
    }

    private static Optional<Method> findStructureTransformMethod(Class<?> type) {
        return findDeclaredMethod(type, "makeStructureTransform");
    }

    private static Optional<Method> findTransformBlockPosMethod(Class<?> type) {
        return findDeclaredMethod(type, "apply", BlockPos.class);
    }

    private static Optional<Method> findTransformFaceMethod(Class<?> type) {
        return findDeclaredMethod(type, "rotateFacing", Direction.class);
    }

    /**
     * Same upward walk for methods whose parameter types match exactly; the most specific
     * declaration wins and is made accessible.
     */
    private static Optional<Method> findDeclaredMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        Class<?> current = type;
        while (current != null) {
            try {
                Method method = current.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return Optional.of(method);
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            }
        }
        return Optional.empty();
    }

    private CreateContraptionPaintHelper() {
    }

    /**
     * localPos and face are in the contraption's own grid, pixel is a face-grid index, and
     * distanceSqr is the squared local-space distance from the eye.
     */
    public record Hit(Entity entity, BlockPos localPos, Direction face, int pixel, double distanceSqr) {
    }

    /**
     * The three entity methods that findEntityAccess requires together, resolved once per entity
     * class.
     */
    private record EntityAccess(Method getContraption, Method toGlobalVector, Method toLocalVector) {
    }
}
