package com.fenvedor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3d;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Finds and places paint on blocks of Sable sub-levels. A sub-level's blocks stand in its plot, a
 * region of the same level, so paint keys use plot positions, and the sub-level's logical pose maps
 * plot space into the world. Sable is reached only by reflection: without it there are no
 * sub-levels, and every lookup gives an empty result or null.
 */
public final class SablePaintHelper {
    /**
     * Reflective lookups cached per runtime class and method name, failures included.
     */
    private static final Map<MethodKey, Optional<Method>> METHODS = new ConcurrentHashMap<>();

    private SablePaintHelper() {
    }

    @Nullable
    public static Hit findHit(Player player, double reach, float partialTick) {
        Vec3 eye = player.getEyePosition(partialTick);
        // The segment runs from the eye along the view vector for reach blocks.
        return findHit(player.level(), eye, eye.add(player.getViewVector(partialTick).scale(reach)), partialTick, player);
    }

    /**
     * Casts a segment that no player looks along, such as thrown ink.
     */
    @Nullable
    public static Hit findHit(ServerLevel level, Vec3 from, Vec3 to, float partialTick) {
        return findHit(level, from, to, partialTick, null);
    }

    /**
     * Each sub-level is tested in plot space: the segment is moved into the plot, clipped against
     * block outlines and then against custom paint surfaces no more than 0.25 (squared) behind the
     * outline hit, as for world blocks. The nearest hit over all sub-levels wins, measured in world
     * space from the segment start.
     */
    @Nullable
    private static Hit findHit(Level level, Vec3 from, Vec3 to, float partialTick, @Nullable Entity entity) {
        Hit best = null;
        // With no sub-levels the loop never runs and the result is null.
        for (Object subLevel : allSubLevels(level)) {
            Object pose = fenveDor$logicalPose(subLevel);
            UUID id = subLevelId(subLevel);
            // The world segment is mapped into plot space through the inverse pose.
            Vec3 localFrom = transformPosition(pose, from, true);
            Vec3 localTo = transformPosition(pose, to, true);
            // A sub-level is skipped when it has no id or its pose cannot be read.
            if (id == null || localFrom == null || localTo == null) {
                continue;
            }
            // The plot lies in the same level, so the level's own clip tests plot space.
            BlockHitResult clip = level.clip(new ClipContext(localFrom, localTo, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity));
            boolean blockHit = clip.getType() == HitResult.Type.BLOCK;
            double maxDistanceSqr = localFrom.distanceToSqr(localTo);
            if (blockHit) {
                // Surfaces may lie up to 0.25 squared past the outline hit. With the outline at
                // distance 2, the limit is 4.25.
                maxDistanceSqr = Math.min(maxDistanceSqr, localFrom.distanceToSqr(clip.getLocation()) + 0.25D);
            }
            CopycatPaintSurfaceHelper.BlockSurfaceHit surfaceHit = CopycatPaintSurfaceHelper.nearestSurfaceHit(level, localFrom, localTo, maxDistanceSqr);
            BlockPos pos;
            Direction face;
            int pixel;
            Vec3 location;
            // A custom surface hit takes precedence over the plain outline hit.
            if (surfaceHit != null) {
                pos = surfaceHit.pos();
                face = surfaceHit.face();
                pixel = surfaceHit.pixel();
                location = surfaceHit.location();
            } else if (blockHit) {
                pos = clip.getBlockPos().immutable();
                face = PaintSurface.storageFace(level, pos, clip.getDirection());
                location = clip.getLocation();
                pixel = PaintSurface.of(level, pos, face, partialTick).pixelForHit(location, pos);
            } else {
                continue;
            }
            Vec3 worldLocation = transformPosition(pose, location, false);
            if (worldLocation == null) {
                continue;
            }
            // Distances are compared in world space, so hits from sub-levels with different poses
            // rank fairly.
            double distanceSqr = worldLocation.distanceToSqr(from);
            if (best == null || distanceSqr < best.distanceSqr()) {
                best = new Hit(subLevel, id, pos, face, pixel, distanceSqr);
            }
        }
        return best;
    }

    /**
     * True only when the normal pick hits something strictly closer than the sub-level hit, with
     * the same 1.0E-4 margin as contraption hits.
     */
    public static boolean isBlockedByVanillaHit(Player player, Hit hit, double reach, float partialTick) {
        HitResult vanilla = player.pick(reach, partialTick, false);
        // A MISS never blocks. With the vanilla hit at 4.0 squared and the sub-level hit at
        // 4.00005, it does not block, since 4.0001 is not less.
        return vanilla.getType() != HitResult.Type.MISS
                && vanilla.getLocation().distanceToSqr(player.getEyePosition(partialTick)) + 1.0E-4D < hit.distanceSqr();
    }

    @Nullable
    public static Object subLevelById(Level level, UUID id) {
        // A null id or a missing container gives null.
        return id != null && SableServerContainerAccess.getContainer(level) instanceof SableServerContainerAccess container
                ? container.getSubLevel(id)
                : null;
    }

    public static Iterable<?> allSubLevels(Level level) {
        // Without a container there are no sub-levels, and the result is an empty list.
        return SableServerContainerAccess.getContainer(level) instanceof SableServerContainerAccess container
                ? container.getAllSubLevels()
                : List.of();
    }

    @Nullable
    public static UUID subLevelId(Object subLevel) {
        // Null when the method is missing or does not return a UUID.
        return call(subLevel, "getUniqueId") instanceof UUID id ? id : null;
    }

    /**
     * The point at (u, v) on the face's first paint surface, in plot space, pushed out along the
     * surface normal by normalOffset.
     */
    public static Vec3 localFacePosition(Object subLevel, Level level, BlockPos pos, Direction face, float u, float v, float normalOffset) {
        // The surface position is local to the block, and adding pos moves it into plot
        // coordinates.
        return surface(subLevel, level, pos, face).localPosition(u, v, normalOffset).add(pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * The logical pose is the only pose read from Sable, so the partial tick changes nothing.
     */
    @Nullable
    public static Vec3 globalPosition(Object subLevel, Vec3 plotPos, float partialTick) {
        return fenveDor$globalPositionLogical(subLevel, plotPos, partialTick);
    }

    @Nullable
    public static Vec3 globalNormal(Object subLevel, Level level, BlockPos pos, Direction face, float partialTick) {
        Vec3 normal = surface(subLevel, level, pos, face).normal();
        // When the surface has no normal, the face's step vector is used.
        return transformNormal(fenveDor$logicalPose(subLevel), normal == null ? step(face) : normal, false);
    }

    @Nullable
    static Vec3 fenveDor$globalPositionLogical(Object subLevel, Vec3 plotPos, float partialTick) {
        return transformPosition(fenveDor$logicalPose(subLevel), plotPos, false);
    }

    @Nullable
    static Vec3 fenveDor$globalNormalLogical(Object subLevel, Direction face, float partialTick) {
        return transformNormal(fenveDor$logicalPose(subLevel), step(face), false);
    }

    /**
     * The plot lies in the level itself, so the level is the getter; with no sub-level it is a
     * getter of air.
     */
    public static BlockGetter paintBlockGetter(Object subLevel, Level level) {
        return subLevel == null || level == null ? SableSafeFallbackBlockGetter.instance() : level;
    }

    /**
     * Paint keys already hold plot positions, which are positions in the getter.
     */
    public static BlockPos centeredBlockPos(Object subLevel, BlockPos plotPos) {
        return plotPos;
    }

    /**
     * The block's custom surfaces for the face, or else its plain face; empty for air.
     */
    public static PaintSurface[] paintSurfaces(Object subLevel, Level level, BlockPos pos, Direction face) {
        BlockGetter getter = paintBlockGetter(subLevel, level);
        BlockPos blockPos = centeredBlockPos(subLevel, pos);
        BlockState state = getter.getBlockState(blockPos);
        if (state.isAir()) {
            return new PaintSurface[0];
        }
        PaintSurface[] surfaces = PaintSurfaceCache.surfacesForFace(state, face);
        // Used when the block has no custom surfaces for this face.
        return surfaces.length > 0 ? surfaces : new PaintSurface[] {PaintSurface.of(getter, blockPos, face)};
    }

    public static PaintSurface paintSurface(Object subLevel, Level level, BlockPos pos, Direction face) {
        return PaintSurface.of(paintBlockGetter(subLevel, level), centeredBlockPos(subLevel, pos), face);
    }

    @Nullable
    static Object fenveDor$logicalPose(Object subLevel) {
        return call(subLevel, "logicalPose");
    }

    /**
     * Maps a point plot to world through the pose, or world to plot when inverse. Sable's pose is
     * only asked for the forward map; the inverse solves the affine map rebuilt from the images of
     * the origin and the three unit axes.
     */
    @Nullable
    static Vec3 transformPosition(Object pose, Vec3 vec, boolean inverse) {
        if (!inverse) {
            return forward(pose, vec);
        }
        // Four forward calls; any null among them makes the result null.
        Vec3 origin = forward(pose, Vec3.ZERO);
        Vec3 x = forward(pose, new Vec3(1.0D, 0.0D, 0.0D));
        Vec3 y = forward(pose, new Vec3(0.0D, 1.0D, 0.0D));
        Vec3 z = forward(pose, new Vec3(0.0D, 0.0D, 1.0D));
        if (origin == null || x == null || y == null || z == null) {
            return null;
        }
        x = x.subtract(origin);
        y = y.subtract(origin);
        z = z.subtract(origin);
        // JOML takes the matrix column by column, so each column is the image of one unit axis.
        Matrix3d basis = new Matrix3d(x.x, x.y, x.z, y.x, y.y, y.z, z.x, z.y, z.z);
        Vector3d local = basis.invert().transform(new Vector3d(vec.x - origin.x, vec.y - origin.y, vec.z - origin.z));
        return new Vec3(local.x, local.y, local.z);
    }

    /**
     * A direction is mapped as the difference of two mapped points, so the translation cancels.
     */
    @Nullable
    static Vec3 transformNormal(Object pose, Vec3 normal, boolean inverse) {
        Vec3 origin = transformPosition(pose, Vec3.ZERO, inverse);
        Vec3 tip = transformPosition(pose, normal, inverse);
        // Normalized, so scaling in the pose does not change the length. Null if either point
        // fails to map.
        return origin == null || tip == null ? null : tip.subtract(origin).normalize();
    }

    @Nullable
    private static Vec3 forward(Object pose, Vec3 vec) {
        return call(pose, "transformPosition", new Vector3d(vec.x, vec.y, vec.z)) instanceof Vector3dc result
                ? new Vec3(result.x(), result.y(), result.z())
                : null;
    }

    private static PaintSurface surface(Object subLevel, Level level, BlockPos pos, Direction face) {
        PaintSurface[] surfaces = paintSurfaces(subLevel, level, pos, face);
        // paintSurfaces is empty for air, so this falls back to the plain face.
        return surfaces.length > 0 ? surfaces[0] : paintSurface(subLevel, level, pos, face);
    }

    private static Vec3 step(Direction face) {
        return new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
    }

    @Nullable
    private static Object call(@Nullable Object target, String name, Object... args) {
        if (target == null) {
            return null;
        }
        // Cached by class and name only. The arguments of the first call decide the method for
        // that key, and a failed lookup is cached as empty so it is not searched again.
        Optional<Method> method = METHODS.computeIfAbsent(new MethodKey(target.getClass(), name), key -> findMethod(key, args));
        try {
            return method.isPresent() ? method.get().invoke(target, args) : null;
        } catch (IllegalAccessException | InvocationTargetException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * A public method of that name whose parameter accepts the argument, so a pose method may take
     * a JOML vector or its read-only interface.
     */
    private static Optional<Method> findMethod(MethodKey key, Object[] args) {
        for (Method method : key.type().getMethods()) {
            // Only the first parameter's type is checked against the argument.
            if (method.getName().equals(key.name()) && method.getParameterCount() == args.length
                    && (args.length == 0 || method.getParameterTypes()[0].isInstance(args[0]))) {
                // Allows a public method declared on a non-public class to be invoked.
                method.setAccessible(true);
                return Optional.of(method);
            }
        }
        return Optional.empty();
    }

    /**
     * pos and face are in plot space; pixel is a FacePaint index on the 64x64 grid; distanceSqr is
     * measured in world space from the start of the cast.
     */
    public record Hit(Object subLevel, UUID subLevelId, BlockPos pos, Direction face, int pixel, double distanceSqr) {
    }

    private record MethodKey(Class<?> type, String name) {
    }
}
