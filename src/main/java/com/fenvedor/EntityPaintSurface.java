/*
 * Models a paintable shell around an entity and maps between world space and a 64 by 64 pixel grid
 * on each face or panel. The static of method builds the shell from the entity's type and bounds:
 * extents, vertical range, interpolated yaw, optional sway angles and an optional panel profile.
 * findHit turns the player's eye ray into a Hit in three steps: it collects nearby paintable
 * entities, builds a surface for each, and moves the ray into that surface's local frame. There it
 * tests either the panel quads or the box faces plus an optional top rim band. The other instance
 * methods take local positions back through the same sway and yaw for placement and normals. The
 * sway angles come from entity methods found by reflection and cached per class.
 */
package com.fenvedor;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A per-frame snapshot of one entity's shell. halfX and halfZ bound the top, bottom, front and
 * back faces, and sideHalfX and sideHalfZ bound the west and east faces. centerZ shifts the whole
 * shape along local Z. In surfaces built by of, a positive swayPivotY also switches on the tapered
 * small-ship outline. panelProfile chooses the panel list, if any, that replaces the box faces for
 * hits and targets.
 */
public record EntityPaintSurface(
    double halfX,
    double minY,
    double maxY,
    double halfZ,
    double rotationRadians,
    boolean verticalOnly,
    boolean topRim,
    double sideHalfX,
    double sideHalfZ,
    double bubbleRadians,
    double waveRadians,
    double swayPivotY,
    double rimGrabWidth,
    double centerZ,
    int panelProfile
) {
    /**
     * Marks a Hit or PaintTarget that lies on a box face or the top rim rather than on a panel.
     * panelById returns null for it.
     */
    public static final int NO_PANEL = -1;
    /**
     * These floors keep thin bounding boxes from producing faces of near-zero size, where
     * normalize would fall back to the centre value.
     */
    private static final double MIN_HALF_EXTENT = 0.125D;
    private static final double MIN_HEIGHT = 0.125D;
    /**
     * The ray's bounding box is grown by this many blocks on each side when collecting candidates.
     * An entity whose bounding box lies just beside the ray's box is still raycast against its own
     * shell.
     */
    private static final double SEARCH_PADDING = 4.0D;
    /**
     * Slack in blocks that isBlockedByBlockHit adds to the block distance before comparing it with
     * a panel hit on a small ship.
     */
    private static final double SMALL_SHIP_PANEL_BLOCK_TOLERANCE = 0.45D;
    private static final double VANILLA_BOAT_HALF_WIDTH = 0.625D;
    private static final double VANILLA_BOAT_HALF_LENGTH = 1.0D;
    private static final double VANILLA_BOAT_MIN_Y = 0.1875D;
    private static final double VANILLA_BOAT_MAX_Y = 0.5625D;
    /**
     * Default band width, both below maxY and inward from each top edge, inside which a point
     * counts as the top rim. See isTopRimHit.
     */
    private static final double RIM_GRAB_WIDTH = 0.18D;
    /**
     * A Boat wider or longer than this in X or Z is not treated as vanilla shaped.
     */
    private static final double LARGE_SHIP_THRESHOLD = 2.0D;
    /**
     * Panel profile ids. NONE means plain box faces, and the others choose a panel list in panels.
     */
    private static final int PANEL_PROFILE_NONE = 0;
    private static final int PANEL_PROFILE_COG = 1;
    private static final int PANEL_PROFILE_VANILLA_BOAT = 2;
    /**
     * Fixed small-ship shapes, in blocks in the entity's local frame. The main half-width and
     * half-length bound the top, bottom, front and back faces, and the side values bound the west
     * and east faces.
     */
    private static final double SMALL_SHIP_COG_HALF_WIDTH = 1.7875D;
    private static final double SMALL_SHIP_COG_SIDE_HALF_WIDTH = 1.7875D;
    private static final double SMALL_SHIP_COG_HALF_LENGTH = 3.49375D;
    private static final double SMALL_SHIP_COG_SIDE_HALF_LENGTH = 3.49375D;

    private static final double SMALL_SHIP_COG_CENTER_Z = 0.24375D;
    private static final double SMALL_SHIP_BRIGG_HALF_WIDTH = 2.03D;
    private static final double SMALL_SHIP_BRIGG_SIDE_HALF_WIDTH = 2.03D;
    private static final double SMALL_SHIP_BRIGG_HALF_LENGTH = 4.3D;
    private static final double SMALL_SHIP_BRIGG_SIDE_HALF_LENGTH = 4.3D;
    private static final double SMALL_SHIP_BRIGG_CENTER_Z = 0.03D;
    private static final double SMALL_SHIP_DRAKKAR_HALF_WIDTH = 1.54D;
    private static final double SMALL_SHIP_DRAKKAR_SIDE_HALF_WIDTH = 1.54D;
    private static final double SMALL_SHIP_DRAKKAR_HALF_LENGTH = 4.66D;
    private static final double SMALL_SHIP_DRAKKAR_SIDE_HALF_LENGTH = 4.66D;
    private static final double SMALL_SHIP_DRAKKAR_CENTER_Z = -0.68D;
    private static final double SMALL_SHIP_GALLEY_HALF_WIDTH = 1.54D;
    private static final double SMALL_SHIP_GALLEY_SIDE_HALF_WIDTH = 1.54D;
    private static final double SMALL_SHIP_GALLEY_HALF_LENGTH = 4.79D;
    private static final double SMALL_SHIP_GALLEY_SIDE_HALF_LENGTH = 4.79D;
    private static final double SMALL_SHIP_GALLEY_CENTER_Z = -0.41D;
    private static final double SMALL_SHIP_DEFAULT_MIN_Y = -0.07D;
    private static final double SMALL_SHIP_DEFAULT_MAX_Y = 2.13D;
    private static final double SMALL_SHIP_BRIGG_MIN_Y = 0.03D;
    private static final double SMALL_SHIP_BRIGG_MAX_Y = 2.20D;
    private static final double SMALL_SHIP_DRAKKAR_MAX_Y = 2.15D;
    private static final double SMALL_SHIP_RIM_GRAB_WIDTH = 0.34D;
    /**
     * Becomes swayPivotY for small ships. Being positive, it also makes isSmallShipSurface true,
     * which turns on the tapered outline and the finer render grid.
     */
    private static final double SMALL_SHIP_RENDER_Y_OFFSET = 2.7D;
    private static final double SMALL_SHIP_BRIGG_RENDER_Y_OFFSET = 2.0D;

    /**
     * Reflective lookups cached per class, one map per method name, because the key is only the
     * class. An empty Optional records a failed lookup, so the superclass walk runs at most once
     * per class and name.
     */
    private static final Map<Class<?>, Optional<Method>> BUBBLE_ANGLE_METHODS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Optional<Method>> WAVE_ANGLE_METHODS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Optional<Method>> SUNKEN_METHODS = new ConcurrentHashMap<>();
    /**
     * Starts from the bounding box: X and Z halves floored at 0.125, and height from 0 to the box
     * height. The first matching case then overrides it, checked in this order: small ship,
     * vanilla-shaped boat, other ship-like entity, minecart. Any other entity keeps the plain box
     * with all six faces active.
     */
    public static EntityPaintSurface of(Entity entity, float partialTick) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        AABB bounds = entity.getBoundingBox();
        double halfX = Math.max(MIN_HALF_EXTENT, bounds.getXsize() * 0.5D);
        double halfZ = Math.max(MIN_HALF_EXTENT, bounds.getZsize() * 0.5D);
        double minY = 0.0D;
        double maxY = Math.max(MIN_HEIGHT, bounds.getYsize());
        boolean verticalOnly = false;
        boolean topRim = false;
        double sideHalfX = halfX;
        double sideHalfZ = halfZ;
        double bubbleRadians = 0.0D;
        double waveRadians = 0.0D;
        double swayPivotY = 0.0D;
        double rimGrabWidth = RIM_GRAB_WIDTH;
        double centerZ = 0.0D;
        int panelProfile = PANEL_PROFILE_NONE;
        // Kept in a local because the yaw choice below needs it again.
        boolean smallShip = isSmallShip(entity, id);

        // The small-ship shape comes entirely from the fixed profile, so the entity's bounding box
        // is ignored here.
        if (smallShip) {
            SmallShipProfile profile = smallShipProfile(entity, id);
            verticalOnly = true;
            topRim = false;
            minY = profile.minY();
            maxY = profile.maxY();
            halfX = profile.halfWidth();
            halfZ = profile.halfLength();
            sideHalfX = profile.sideHalfWidth();
            sideHalfZ = profile.sideHalfLength();
            swayPivotY = profile.swayPivotY();
            centerZ = profile.centerZ();
            panelProfile = profile.panelProfile();
            rimGrabWidth = SMALL_SHIP_RIM_GRAB_WIDTH;
            // Sway angles are read reflectively so the ship mod is not a hard dependency
            bubbleRadians = Math.toRadians(reflectedFloat(entity, BUBBLE_ANGLE_METHODS, "getBubbleAngle", partialTick));
            // The wave angle stays zero while the entity reports being sunken. A class with no
            // isSunken method counts as not sunken.
            if (!reflectedBoolean(entity, SUNKEN_METHODS, "isSunken")) {
                waveRadians = Math.toRadians(reflectedFloat(entity, WAVE_ANGLE_METHODS, "getWaveAngle", partialTick));
            }
        } else if (isVanillaShapedBoat(entity, id, bounds)) {
            verticalOnly = true;
            topRim = false;
            minY = VANILLA_BOAT_MIN_Y;
            maxY = VANILLA_BOAT_MAX_Y;
            halfX = VANILLA_BOAT_HALF_WIDTH;
            halfZ = VANILLA_BOAT_HALF_LENGTH;
            sideHalfX = halfX;
            sideHalfZ = halfZ;
            panelProfile = PANEL_PROFILE_VANILLA_BOAT;
        } else if (isShipLikeEntity(entity, id)) {
            verticalOnly = true;
            topRim = true;
            // This shrinks the box inward and raises its floor. Example for a ship-like entity 0.5
            // tall: minY = max(0.06, 0.06) = 0.06 and maxY = max(0.185, 0.47) = 0.47. topRim makes
            // the band along the upper edges hittable.
            minY = Math.max(0.06D, maxY * 0.12D);
            maxY = Math.max(minY + MIN_HEIGHT, maxY * 0.94D);
            halfX = Math.max(MIN_HALF_EXTENT, halfX * 0.96D);
            halfZ = Math.max(MIN_HALF_EXTENT, halfZ * 0.96D);
            sideHalfX = halfX;
            sideHalfZ = halfZ;
        } else if (entity instanceof AbstractMinecart) {
            verticalOnly = true;
            minY = Math.max(0.06D, maxY * 0.16D);
            maxY = Math.max(minY + MIN_HEIGHT, maxY * 0.92D);
            halfX = Math.max(MIN_HALF_EXTENT, halfX * 0.94D);
            halfZ = Math.max(MIN_HALF_EXTENT, halfZ * 0.94D);
            sideHalfX = halfX;
            sideHalfZ = halfZ;
        }

        // The yaw is interpolated for this frame. Small ships and vanilla-shaped boats subtract
        // 180 degrees from it, and every other entity uses it unchanged.
        float yaw = entity.getViewYRot(partialTick);
        double rotationRadians = Math.toRadians(
            panelProfile == PANEL_PROFILE_VANILLA_BOAT ? yaw - 180.0F : (smallShip ? yaw - 180.0F : yaw)
        );
        return new EntityPaintSurface(halfX, minY, maxY, halfZ, rotationRadians, verticalOnly, topRim, sideHalfX, sideHalfZ, bubbleRadians, waveRadians, swayPivotY, rimGrabWidth, centerZ, panelProfile);
    }

    /**
     * Accepts every paintable entity.
     */
    @Nullable
    public static Hit findHit(Player player, double reach, float partialTick) {
        return findHit(player, reach, partialTick, entity -> true);
    }

    @Nullable
    public static Hit findHit(Player player, double reach, float partialTick, Predicate<Entity> filter) {
        Level level = player.level();
        Vec3 start = player.getEyePosition(partialTick);
        Vec3 end = start.add(player.getViewVector(partialTick).scale(reach));
        AABB searchBounds = new AABB(start, end).inflate(SEARCH_PADDING);
        Hit best = null;

        for (Entity entity : level.getEntities(player, searchBounds, entity -> EntityPaintData.isPaintableEntity(entity) && filter.test(entity))) {
            Hit hit = raycast(entity, start, end, partialTick);
            // The strict less-than keeps the entity found first when two hits are equally far.
            if (hit != null && (best == null || hit.distanceSqr() < best.distanceSqr())) {
                best = hit;
            }
        }

        return best;
    }

    @Nullable
    public static Hit findHit(Entity entity, Player player, double reach, float partialTick) {
        Vec3 start = player.getEyePosition(partialTick);
        Vec3 end = start.add(player.getViewVector(partialTick).scale(reach));
        return raycast(entity, start, end, partialTick);
    }

    /**
     * Compares the first block along the player's view (fluids excluded) with the entity hit. A
     * block blocks only when it is nearer by more than the 1.0E-4 squared margin. Example with a
     * block at 3.0 and a hit at 3.3: a small-ship panel hit gives 3.0 + 0.45 >= 3.3, so it is not
     * blocked. A box-face hit gives 9.0001 < 10.89, so it is blocked.
     */
    public static boolean isBlockedByBlockHit(Player player, Hit hit, double reach, float partialTick) {
        HitResult blockingHit = player.pick(reach, partialTick, false);
        if (blockingHit.getType() == HitResult.Type.MISS) {
            return false;
        }

        double blockDistanceSqr = blockingHit.getLocation().distanceToSqr(player.getEyePosition(partialTick));
        // Only panel hits on small ships get the tolerance. Box-face hits on small ships use the
        // strict comparison below.
        if (hit.panelId() != NO_PANEL && isSmallShip(hit.entity(), BuiltInRegistries.ENTITY_TYPE.getKey(hit.entity().getType()))) {
            double blockDistance = Math.sqrt(blockDistanceSqr);
            double hitDistance = Math.sqrt(hit.distanceSqr());
            // Ship panels sit close to the hull blocks, so nearby block hits are tolerated
            if (blockDistance + SMALL_SHIP_PANEL_BLOCK_TOLERANCE >= hitDistance) {
                return false;
            }
        }

        return blockDistanceSqr + 1.0E-4D < hit.distanceSqr();
    }

    /**
     * True for a Boat whose variant is not a raft and that isLargeShip rejects. The smallships
     * namespace, the four listed paths, a "large_" path or bounds over 2 blocks wide or long all
     * exclude it.
     */
    private static boolean isVanillaShapedBoat(Entity entity, ResourceLocation id, AABB bounds) {
        if (entity instanceof Boat boat) {
            if (!boat.getVariant().isRaft() && !isLargeShip(id, bounds)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any Boat qualifies. Otherwise the test matches lower-cased substrings, or exact paths, of
     * the registry id and the runtime class name. Broad words such as "ship" therefore also match
     * any id or class name that merely contains them.
     */
    private static boolean isShipLikeEntity(Entity entity, ResourceLocation id) {
        if (entity instanceof Boat) {
            return true;
        }

        String namespace = id.getNamespace().toLowerCase();
        String path = id.getPath().toLowerCase();
        String className = entity.getClass().getName().toLowerCase();
        return namespace.contains("smallships")
            || namespace.contains("boatload")
            || path.contains("boat")
            || path.contains("ship")
            || path.contains("raft")
            || path.contains("canoe")
            || path.contains("skiff")
            || path.contains("vessel")
            || path.contains("submarine")
            || path.equals("cog")
            || path.equals("brigg")
            || path.equals("galley")
            || path.equals("drakkar")
            || className.contains("boat")
            || className.contains("ship")
            || className.contains("raft")
            || className.contains("vessel");
    }

    /**
     * Narrower than isShipLikeEntity: it matches only the smallships namespace or class name, or
     * one of the four exact paths. of and isBlockedByBlockHit both rely on it, so changing it
     * moves entities between shape cases and blocking rules.
     */
    private static boolean isSmallShip(Entity entity, ResourceLocation id) {
        String namespace = id.getNamespace().toLowerCase();
        String path = id.getPath().toLowerCase();
        String className = entity.getClass().getName().toLowerCase();
        return namespace.contains("smallships")
            || className.contains("smallships")
            || path.equals("cog")
            || path.equals("brigg")
            || path.equals("galley")
            || path.equals("drakkar");
    }

    /**
     * Chooses a profile by exact path or class-name substring, checked in the order cog, brigg,
     * drakkar, galley. Anything else that isSmallShip accepted gets the galley numbers. Only the
     * cog profile carries a panel profile, so the other ships are hit on their tapered box faces.
     * Brigg also differs in its height range and its lower sway pivot of 2.0.
     */
    private static SmallShipProfile smallShipProfile(Entity entity, ResourceLocation id) {
        String path = id.getPath().toLowerCase();
        String className = entity.getClass().getName().toLowerCase();

        if (path.equals("cog") || className.contains("cogentity")) {
            return new SmallShipProfile(
                SMALL_SHIP_COG_HALF_WIDTH,
                SMALL_SHIP_COG_SIDE_HALF_WIDTH,
                SMALL_SHIP_COG_HALF_LENGTH,
                SMALL_SHIP_COG_SIDE_HALF_LENGTH,
                SMALL_SHIP_DEFAULT_MIN_Y,
                SMALL_SHIP_DEFAULT_MAX_Y,
                SMALL_SHIP_RENDER_Y_OFFSET,
                SMALL_SHIP_COG_CENTER_Z,
                PANEL_PROFILE_COG
            );
        }

        if (path.equals("brigg") || className.contains("briggentity")) {
            return new SmallShipProfile(
                SMALL_SHIP_BRIGG_HALF_WIDTH,
                SMALL_SHIP_BRIGG_SIDE_HALF_WIDTH,
                SMALL_SHIP_BRIGG_HALF_LENGTH,
                SMALL_SHIP_BRIGG_SIDE_HALF_LENGTH,
                SMALL_SHIP_BRIGG_MIN_Y,
                SMALL_SHIP_BRIGG_MAX_Y,
                SMALL_SHIP_BRIGG_RENDER_Y_OFFSET,
                SMALL_SHIP_BRIGG_CENTER_Z,
                PANEL_PROFILE_NONE
            );
        }

        if (path.equals("drakkar") || className.contains("drakkarentity")) {
            return new SmallShipProfile(
                SMALL_SHIP_DRAKKAR_HALF_WIDTH,
                SMALL_SHIP_DRAKKAR_SIDE_HALF_WIDTH,
                SMALL_SHIP_DRAKKAR_HALF_LENGTH,
                SMALL_SHIP_DRAKKAR_SIDE_HALF_LENGTH,
                SMALL_SHIP_DEFAULT_MIN_Y,
                SMALL_SHIP_DRAKKAR_MAX_Y,
                SMALL_SHIP_RENDER_Y_OFFSET,
                SMALL_SHIP_DRAKKAR_CENTER_Z,
                PANEL_PROFILE_NONE
            );
        }

        if (path.equals("galley") || className.contains("galleyentity")) {
            return new SmallShipProfile(
                SMALL_SHIP_GALLEY_HALF_WIDTH,
                SMALL_SHIP_GALLEY_SIDE_HALF_WIDTH,
                SMALL_SHIP_GALLEY_HALF_LENGTH,
                SMALL_SHIP_GALLEY_SIDE_HALF_LENGTH,
                SMALL_SHIP_DEFAULT_MIN_Y,
                SMALL_SHIP_DEFAULT_MAX_Y,
                SMALL_SHIP_RENDER_Y_OFFSET,
                SMALL_SHIP_GALLEY_CENTER_Z,
                PANEL_PROFILE_NONE
            );
        }

        return new SmallShipProfile(
            SMALL_SHIP_GALLEY_HALF_WIDTH,
            SMALL_SHIP_GALLEY_SIDE_HALF_WIDTH,
            SMALL_SHIP_GALLEY_HALF_LENGTH,
            SMALL_SHIP_GALLEY_SIDE_HALF_LENGTH,
            SMALL_SHIP_DEFAULT_MIN_Y,
            SMALL_SHIP_DEFAULT_MAX_Y,
            SMALL_SHIP_RENDER_Y_OFFSET,
            SMALL_SHIP_GALLEY_CENTER_Z,
            PANEL_PROFILE_NONE
        );
    }

    /**
     * Either size axis over 2 blocks, or an id match, marks a ship as large. Any one condition is
     * enough.
     */
    private static boolean isLargeShip(ResourceLocation id, AABB bounds) {
        String namespace = id.getNamespace().toLowerCase();
        String path = id.getPath().toLowerCase();
        return bounds.getXsize() > LARGE_SHIP_THRESHOLD
            || bounds.getZsize() > LARGE_SHIP_THRESHOLD
            || namespace.contains("smallships")
            || path.contains("large_")
            || path.equals("cog")
            || path.equals("brigg")
            || path.equals("galley")
            || path.equals("drakkar");
    }

    /**
     * Resolves a world point to a face and pixel. It subtracts the same interpolated position that
     * raycast uses, so both agree for the same partialTick.
     */
    public PaintTarget targetForWorldHit(Entity entity, Vec3 hitLocation, float partialTick) {
        Vec3 relative = hitLocation.subtract(interpolatedPosition(entity, partialTick));
        return targetForRelativeHit(relative);
    }

    /**
     * When the surface has panels, the nearest panel by clamped projection always wins, even for
     * points far from every panel. Otherwise the point is clamped into the outer box, using the
     * larger of the main and side extents, and assigned to the top rim or to the nearest face.
     */
    public PaintTarget targetForRelativeHit(Vec3 relativeWorld) {
        Vec3 local = worldToLocal(relativeWorld);
        PanelHit panelHit = nearestPanelTarget(local);
        if (panelHit != null) {
            return new PaintTarget(panelHit.face(), panelHit.panelId(), panelHit.pixel());
        }
        // Clamping first sends a point outside the shape to a border pixel of a face instead of
        // off the grid.
        double x = Mth.clamp(local.x, -Math.max(halfX, sideHalfX), Math.max(halfX, sideHalfX));
        double y = Mth.clamp(local.y, minY, maxY);
        double zExtent = Math.max(halfZ, sideHalfZ);
        double z = Mth.clamp(local.z, centerZ - zExtent, centerZ + zExtent);

        Direction face = isTopRimHit(x, y, z) ? Direction.UP : nearestFace(x, y, z);
        return new PaintTarget(face, NO_PANEL, pixelFor(face, x, y, z));
    }

    /**
     * Decodes the pixel as column pixel % 64 and row pixel / 64. It builds a square of half-width
     * brushSize / 2 around that pixel, clipped to the grid, and lets VanillaGridBrush adjust each
     * edge. The result is returned as 0..1 fractions with an exclusive upper edge. Example: pixel
     * 130 is column 2, row 2. Brush 3 gives radius 1, so before snapping the square spans 1 to 3,
     * which becomes 1/64 to 4/64.
     */
    public PaintSurface.PixelBounds pixelBounds(int pixel, int brushSize) {
        pixel = Mth.clamp(pixel, 0, 4095);
        int x = pixel % 64;
        int y = pixel / 64;
        // A brush size of 0 or 1 gives radius 0, a single pixel. Even sizes round down, so size 4
        // covers the same 5 by 5 square as size 5 before snapping.
        int radius = Math.max(1, brushSize) / 2;

        int minX = Math.max(0, x - radius);
        int minY = Math.max(0, y - radius);
        int maxX = Math.min(63, x + radius);
        int maxY = Math.min(63, y + radius);

        minX = VanillaGridBrush.snapMinX(pixel, brushSize, minX);
        minY = VanillaGridBrush.snapMinY(pixel, brushSize, minY);
        maxX = VanillaGridBrush.snapMaxX(pixel, brushSize, maxX);
        maxY = VanillaGridBrush.snapMaxY(pixel, brushSize, maxY);

        float unit = 1.0F / 64.0F;
        return new PaintSurface.PixelBounds(minX * unit, minY * unit, (maxX + 1) * unit, (maxY + 1) * unit);
    }

    /**
     * localPosition gives the point on the face, localToWorld applies sway and yaw, and the result
     * is added to the caller's entityPosition. That position is not interpolated here, so callers
     * must pass the one they render with.
     */
    public Vec3 worldPosition(Vec3 entityPosition, Direction face, float relativeU, float relativeV, float offset) {
        Vec3 rotated = localToWorld(localPosition(face, relativeU, relativeV, offset));
        return entityPosition.add(rotated);
    }

    /**
     * Zero for surfaces without a panel profile.
     */
    public int panelCount(Direction face) {
        return panels(face).size();
    }

    /**
     * index must be below panelCount(face), or the list lookup throws.
     */
    public Panel panel(Direction face, int index) {
        return panels(face).get(index);
    }

    /**
     * A linear search through this face's panels only. Returns null for NO_PANEL, for an unknown
     * id or for an id that belongs to another face.
     */
    @Nullable
    public Panel panelById(Direction face, int panelId) {
        if (panelId == NO_PANEL) {
            return null;
        }
        for (Panel panel : panels(face)) {
            if (panel.id() == panelId) {
                return panel;
            }
        }
        return null;
    }

    public Vec3 panelWorldPosition(Vec3 entityPosition, Panel panel, float relativeU, float relativeV, float offset) {
        Vec3 rotated = localToWorld(panel.localPosition(relativeU, relativeV, offset));
        return entityPosition.add(rotated);
    }

    /**
     * The panel's stored normal goes through sway and yaw without the pivot shift, because it is a
     * direction.
     */
    public Vec3 panelWorldNormal(Panel panel) {
        return localDirectionToWorld(panel.normal()).normalize();
    }

    /**
     * Any face with panels is renderable. Otherwise vertical-only surfaces hide UP and DOWN,
     * except UP when topRim is set, and all other surfaces show all six faces.
     */
    public boolean isFaceRenderable(Direction face) {
        if (panelCount(face) > 0) {
            return true;
        }
        return !verticalOnly || face.getAxis() != Direction.Axis.Y || isTopRimFace(face);
    }

    public boolean isTopRimFace(Direction face) {
        return topRim && face == Direction.UP;
    }

    /**
     * Rim width as a fraction of the top face's X span, capped at 0.5 so the two bands can at most
     * meet in the middle. Example: halfX 0.6 gives 0.18 / 1.2 = 0.15.
     */
    public float topRimUInset() {
        return (float) Mth.clamp(rimGrabWidth / (halfX * 2.0D), 0.0D, 0.5D);
    }

    public float topRimVInset() {
        return (float) Mth.clamp(rimGrabWidth / (halfZ * 2.0D), 0.0D, 0.5D);
    }

    /**
     * Inverse of pixelFor: relativeU and relativeV (0..1) are interpolated across the face, and
     * offset pushes the point outward along the face normal. Front and back widths follow the
     * small-ship flare at the chosen height, and side X follows the taper at the chosen Z and
     * height. That is why Y and Z are set before X.
     */
    public Vec3 localPosition(Direction face, float relativeU, float relativeV, float offset) {
        double localX;
        double localY;
        double localZ;

        switch (face) {
            case UP -> {
                localX = Mth.lerp(relativeU, -halfX, halfX);
                localY = maxY + offset;
                localZ = Mth.lerp(relativeV, minZ(), maxZ());
            }
            case DOWN -> {
                localX = Mth.lerp(relativeU, -halfX, halfX);
                localY = minY - offset;
                localZ = Mth.lerp(relativeV, minZ(), maxZ());
            }
            case NORTH -> {
                localY = Mth.lerp(relativeV, minY, maxY);
                double halfWidth = frontBackHalfXAt(localY);
                localX = Mth.lerp(relativeU, -halfWidth, halfWidth);
                localZ = minZ() - offset;
            }
            case SOUTH -> {
                localY = Mth.lerp(relativeV, minY, maxY);
                double halfWidth = frontBackHalfXAt(localY);
                localX = Mth.lerp(relativeU, -halfWidth, halfWidth);
                localZ = maxZ() + offset;
            }
            case WEST -> {
                localY = Mth.lerp(relativeV, minY, maxY);
                localZ = Mth.lerp(relativeU, minSideZ(), maxSideZ());
                localX = -sideHalfXAt(localZ, localY) - offset;
            }
            case EAST -> {
                localY = Mth.lerp(relativeV, minY, maxY);
                localZ = Mth.lerp(relativeU, minSideZ(), maxSideZ());
                localX = sideHalfXAt(localZ, localY) + offset;
            }
            default -> throw new IllegalStateException("Unexpected face: " + face);
        }

        return new Vec3(localX, localY, localZ);
    }

    /**
     * Column counts along U: 6 for front and back and 16 for the sides on small-ship surfaces.
     * Every other surface, and UP and DOWN, use 1.
     */
    public int renderUSteps(Direction face) {
        if (!isSmallShipSurface()) {
            return 1;
        }

        return switch (face) {
            case NORTH, SOUTH -> 6;
            case WEST, EAST -> 16;
            default -> 1;
        };
    }

    /**
     * Small-ship vertical faces get 4 rows along V. Everything else gets 1.
     */
    public int renderVSteps(Direction face) {
        if (!isSmallShipSurface()) {
            return 1;
        }
        return face.getAxis() == Direction.Axis.Y ? 1 : 4;
    }

    /**
     * The axis-aligned local normal goes through the same sway and yaw as positions. Taper and
     * flare are not included, so on small ships this is the normal of the untapered face.
     */
    public Vec3 worldNormal(Direction face) {
        Vec3 localNormal = switch (face) {
            case UP -> new Vec3(0.0D, 1.0D, 0.0D);
            case DOWN -> new Vec3(0.0D, -1.0D, 0.0D);
            case NORTH -> new Vec3(0.0D, 0.0D, -1.0D);
            case SOUTH -> new Vec3(0.0D, 0.0D, 1.0D);
            case WEST -> new Vec3(-1.0D, 0.0D, 0.0D);
            case EAST -> new Vec3(1.0D, 0.0D, 0.0D);
        };
        return localDirectionToWorld(localNormal).normalize();
    }

    /**
     * Picks the face whose plane is nearest to an already clamped local point, and ties keep the
     * earlier candidate. Vertical-only surfaces compare only the four sides, with the side
     * distance using the tapered width at that Z and Y. Example with halfX 0.5 and Z from -1 to 1,
     * point (0.25, y, 0.5): WEST is 0.75, EAST 0.25, NORTH 1.5 and SOUTH 0.5, so EAST wins.
     */
    private Direction nearestFace(double x, double y, double z) {
        if (verticalOnly) {
            double sideWidth = sideHalfXAt(z, y);
            Direction best = Direction.WEST;
            double bestDistance = x + sideWidth;
            double distance = sideWidth - x;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = Direction.EAST;
            }
            distance = z - minZ();
            if (distance < bestDistance) {
                bestDistance = distance;
                best = Direction.NORTH;
            }
            distance = maxZ() - z;
            return distance < bestDistance ? Direction.SOUTH : best;
        }

        // Full boxes also compare UP and DOWN, checked first. Their sides use halfX rather than
        // sideHalfX.
        Direction best = Direction.UP;
        double bestDistance = maxY - y;
        double distance = y - minY;
        if (distance < bestDistance) {
            bestDistance = distance;
            best = Direction.DOWN;
        }
        distance = x + halfX;
        if (distance < bestDistance) {
            bestDistance = distance;
            best = Direction.WEST;
        }
        distance = halfX - x;
        if (distance < bestDistance) {
            bestDistance = distance;
            best = Direction.EAST;
        }
        distance = z - minZ();
        if (distance < bestDistance) {
            bestDistance = distance;
            best = Direction.NORTH;
        }
        distance = maxZ() - z;
        if (distance < bestDistance) {
            best = Direction.SOUTH;
        }
        return best;
    }

    /**
     * Maps a local point to face UV, then to a pixel. UP and DOWN take U from X and V from Z.
     * Front and back take U from X across the flared width at that height. The sides take U from Z
     * along the side length. Every vertical face takes V from Y.
     */
    private int pixelFor(Direction face, double x, double y, double z) {
        double u;
        double v;
        switch (face) {
            case UP, DOWN -> {
                u = normalize(x, -halfX, halfX);
                v = normalize(z, minZ(), maxZ());
            }
            case NORTH, SOUTH -> {
                double halfWidth = frontBackHalfXAt(y);
                u = normalize(x, -halfWidth, halfWidth);
                v = normalize(y, minY, maxY);
            }
            case WEST, EAST -> {
                u = normalize(z, minSideZ(), maxSideZ());
                v = normalize(y, minY, maxY);
            }
            default -> {
                u = 0.5D;
                v = 0.5D;
            }
        }

        return pixelForUv(u, v);
    }

    /**
     * In surfaces built by of, only small-ship profiles set a positive swayPivotY, so this
     * identifies them.
     */
    private boolean isSmallShipSurface() {
        return swayPivotY > 0.0D;
    }

    /**
     * Tapered side half-width. Toward either end it eases down to 72% over the outer 32% of the
     * side length from centerZ. In height it is full at minY and narrows to 92% from 0.28 above
     * minY upward. Galley example (1.54 by 4.79): at the centre, high up, 1.54 * 1 * 0.92 ≈ 1.417.
     * At the very end, at minY, 1.54 * 0.72 * 1 ≈ 1.109.
     */
    private double sideHalfXAt(double z, double y) {
        if (!isSmallShipSurface()) {
            return sideHalfX;
        }

        double zRatio = Math.abs(z - centerZ) / Math.max(1.0E-6D, sideHalfZ);
        double endTaper = smoothStep(0.68D, 1.0D, zRatio);
        double lowerTaper = 1.0D - (smoothStep(minY, minY + 0.28D, y) * 0.08D);
        return sideHalfX * Mth.lerp(endTaper, 1.0D, 0.72D) * lowerTaper;
    }

    /**
     * Front and back half-width eases from 62% of halfX at or below minY + 0.55 to 78% at maxY.
     * Cog example with halfX 1.7875: about 1.108 low down and 1.394 at the top.
     */
    private double frontBackHalfXAt(double y) {
        if (!isSmallShipSurface()) {
            return halfX;
        }

        double upperFlare = smoothStep(minY + 0.55D, maxY, y);
        return halfX * Mth.lerp(upperFlare, 0.62D, 0.78D);
    }

    /**
     * The Hermite ease 3t² - 2t³ applied to value's position between min and max, clamped to 0..1.
     * A zero or inverted range acts as a hard step at max. Example with range 0..1: value 0.5
     * gives 0.5, and value 0.25 gives 0.15625.
     */
    private static double smoothStep(double min, double max, double value) {
        if (max <= min) {
            return value >= max ? 1.0D : 0.0D;
        }
        double t = Mth.clamp((value - min) / (max - min), 0.0D, 1.0D);
        return t * t * (3.0D - 2.0D * t);
    }

    /**
     * Sway is applied first, in the entity frame about the pivot, and then yaw about the vertical
     * axis. worldToLocal undoes these in the reverse order.
     */
    private Vec3 localToWorld(Vec3 local) {
        Vec3 swayed = applySway(local);
        double cos = Math.cos(rotationRadians);
        double sin = Math.sin(rotationRadians);
        return new Vec3(
            swayed.x * cos - swayed.z * sin,
            swayed.y,
            swayed.x * sin + swayed.z * cos
        );
    }

    /**
     * Inverse of localToWorld: it rotates by the negative yaw and then removes sway. Ray ends and
     * target points land in the same frame that localPosition produces.
     */
    private Vec3 worldToLocal(Vec3 world) {
        double cos = Math.cos(-rotationRadians);
        double sin = Math.sin(-rotationRadians);
        return unapplySway(new Vec3(
            world.x * cos - world.z * sin,
            world.y,
            world.x * sin + world.z * cos
        ));
    }

    /**
     * Same rotations as localToWorld, with no pivot shift, so it is suitable for normals.
     */
    private Vec3 localDirectionToWorld(Vec3 local) {
        Vec3 swayed = applySwayDirection(local);
        double cos = Math.cos(rotationRadians);
        double sin = Math.sin(rotationRadians);
        return new Vec3(
            swayed.x * cos - swayed.z * sin,
            swayed.y,
            swayed.x * sin + swayed.z * cos
        );
    }

    /**
     * Moves the pivot height to the origin, rotates, and moves back, so points at swayPivotY stay
     * in place.
     */
    private Vec3 applySway(Vec3 local) {
        Vec3 centered = new Vec3(local.x, local.y - swayPivotY, local.z);
        Vec3 rotated = applySwayDirection(centered);
        return new Vec3(rotated.x, rotated.y + swayPivotY, rotated.z);
    }

    /**
     * Order matters: wave about Z (negated), then bubble about Z, then bubble about X.
     * unapplySwayDirection must apply the negated angles in exactly the reverse order, because
     * rotations about different axes do not commute.
     */
    private Vec3 applySwayDirection(Vec3 local) {
        Vec3 rotated = rotateZ(local, -waveRadians);
        rotated = rotateZ(rotated, bubbleRadians);
        return rotateX(rotated, bubbleRadians);
    }

    private Vec3 unapplySway(Vec3 local) {
        Vec3 centered = new Vec3(local.x, local.y - swayPivotY, local.z);
        Vec3 rotated = unapplySwayDirection(centered);
        return new Vec3(rotated.x, rotated.y + swayPivotY, rotated.z);
    }

    private Vec3 unapplySwayDirection(Vec3 local) {
        Vec3 rotated = rotateX(local, -bubbleRadians);
        rotated = rotateZ(rotated, -bubbleRadians);
        return rotateZ(rotated, waveRadians);
    }

    /**
     * Angles below 1e-7 return the same vector unrotated. This is the usual case for non-ship
     * surfaces, where both sway angles stay zero.
     */
    private static Vec3 rotateX(Vec3 vector, double radians) {
        if (Math.abs(radians) < 1.0E-7D) {
            return vector;
        }
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new Vec3(
            vector.x,
            vector.y * cos - vector.z * sin,
            vector.y * sin + vector.z * cos
        );
    }

    /**
     * Rotates in the XY plane, leaving Z untouched, with the same near-zero shortcut as rotateX.
     */
    private static Vec3 rotateZ(Vec3 vector, double radians) {
        if (Math.abs(radians) < 1.0E-7D) {
            return vector;
        }
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new Vec3(
            vector.x * cos - vector.y * sin,
            vector.x * sin + vector.y * cos,
            vector.z
        );
    }
    /**
     * Builds a fresh surface at partialTick and moves both ray ends into its local frame, then
     * keeps the nearest intersection. The frame change is a translation plus rotations, so local
     * squared distances equal world distances from the eye. Panel surfaces test only their panels
     * and return early, so their box faces and rim are never tested. Other surfaces test every
     * renderable face except the rim face, then the rim band.
     */
    @Nullable
    private static Hit raycast(Entity entity, Vec3 start, Vec3 end, float partialTick) {
        EntityPaintSurface surface = EntityPaintSurface.of(entity, partialTick);
        Vec3 entityPosition = interpolatedPosition(entity, partialTick);
        Vec3 localStart = surface.worldToLocal(start.subtract(entityPosition));
        Vec3 localEnd = surface.worldToLocal(end.subtract(entityPosition));

        Hit best = null;
        if (surface.hasPanels()) {
            for (Direction face : Direction.values()) {
                for (Panel panel : surface.panels(face)) {
                    LocalIntersection intersection = surface.intersectPanel(panel, localStart, localEnd);
                    if (intersection != null && (best == null || intersection.distanceSqr() < best.distanceSqr())) {
                        best = new Hit(entity, panel.face(), panel.id(), intersection.pixel(), intersection.distanceSqr());
                    }
                }
            }
            return best;
        }

        for (Direction face : Direction.values()) {
            // A top-rim surface's UP face is not treated as solid. Only its edge band can be hit,
            // through intersectTopRim, so a ray into the open middle passes through.
            if (!surface.isFaceRenderable(face) || surface.isTopRimFace(face)) {
                continue;
            }
            LocalIntersection intersection = surface.intersectFace(face, localStart, localEnd);
            if (intersection != null && (best == null || intersection.distanceSqr() < best.distanceSqr())) {
                best = new Hit(entity, face, NO_PANEL, intersection.pixel(), intersection.distanceSqr());
            }
        }

        if (surface.topRim()) {
            RimIntersection rim = surface.intersectTopRim(localStart, localEnd);
            if (rim != null && (best == null || rim.distanceSqr() < best.distanceSqr())) {
                best = new Hit(entity, Direction.UP, NO_PANEL, rim.pixel(), rim.distanceSqr());
            }
        }

        return best;
    }


    private boolean hasPanels() {
        return panelProfile != PANEL_PROFILE_NONE;
    }

    /**
     * Panels come from CogPaintPanels or VanillaBoatPaintPanels according to the profile. Any
     * other profile gets an empty immutable list.
     */
    private List<Panel> panels(Direction face) {
        if (panelProfile == PANEL_PROFILE_COG) {
            return CogPaintPanels.panels(face);
        }
        if (panelProfile == PANEL_PROFILE_VANILLA_BOAT) {
            return VanillaBoatPaintPanels.panels(face);
        }
        return List.of();
    }

    /**
     * Clamped projection gives every non-degenerate panel a candidate. The winner is the panel
     * whose nearest quad point is closest to local.
     */
    @Nullable
    private PanelHit nearestPanelTarget(Vec3 local) {
        if (!hasPanels()) {
            return null;
        }

        PanelHit best = null;
        for (Direction face : Direction.values()) {
            for (Panel panel : panels(face)) {
                PanelProjection projection = projectToPanel(panel, local, true);
                if (projection == null) {
                    continue;
                }
                if (best == null || projection.distanceSqr() < best.distanceSqr()) {
                    best = new PanelHit(panel.face(), panel.id(), pixelForPanel(panel, projection.u(), projection.v()), projection.distanceSqr());
                }
            }
        }

        return best;
    }

    /**
     * Intersects the segment with the plane through p00 that has the panel's stored normal. t is
     * the fraction of the start-to-end segment, so hits behind the eye or past reach are dropped,
     * and a ray parallel to the plane returns null. An unclamped projection then rejects crossings
     * outside the quad.
     */
    @Nullable
    private LocalIntersection intersectPanel(Panel panel, Vec3 localStart, Vec3 localEnd) {
        Vec3 delta = localEnd.subtract(localStart);
        double denominator = dot(panel.normal(), delta);
        if (Math.abs(denominator) < 1.0E-7D) {
            return null;
        }

        double t = dot(panel.normal(), panel.p00().subtract(localStart)) / denominator;
        if (t < 0.0D || t > 1.0D) {
            return null;
        }

        Vec3 hit = localStart.add(delta.scale(t));
        PanelProjection projection = projectToPanel(panel, hit, false);
        if (projection == null) {
            return null;
        }

        return new LocalIntersection(pixelForPanel(panel, projection.u(), projection.v()), hit.distanceToSqr(localStart));
    }

    /**
     * Clamps UV into this panel's texture rectangle, with upper edges made exclusive by nextDown.
     * Example with u1 = 0.5: 0.5 * 64 would give column 32, but nextDown(0.5) * 64 stays at 31,
     * inside the panel.
     */
    private int pixelForPanel(Panel panel, double u, double v) {
        double safeU = Mth.clamp(u, panel.u0(), Math.nextDown((double) panel.u1()));
        double safeV = Mth.clamp(v, panel.v0(), Math.nextDown((double) panel.v1()));
        return pixelForUv(safeU, safeV);
    }

    /**
     * Projects the point onto the edge vectors p00→p10 and p00→p01, each divided by its squared
     * length, giving fractions across the quad. clamp forces these into 0..1 for nearest-panel
     * lookup. Without clamp, points more than 1e-5 outside are rejected, which ray hits use. The
     * closest point is bilinear in the four corners. A panel with an edge shorter than about 3e-5
     * blocks yields null.
     */
    @Nullable
    private static PanelProjection projectToPanel(Panel panel, Vec3 point, boolean clamp) {
        Vec3 uAxis = panel.p10().subtract(panel.p00());
        Vec3 vAxis = panel.p01().subtract(panel.p00());
        double uLengthSqr = uAxis.lengthSqr();
        double vLengthSqr = vAxis.lengthSqr();
        if (uLengthSqr < 1.0E-9D || vLengthSqr < 1.0E-9D) {
            return null;
        }

        Vec3 relative = point.subtract(panel.p00());
        double localU = dot(relative, uAxis) / uLengthSqr;
        double localV = dot(relative, vAxis) / vLengthSqr;
        if (clamp) {
            localU = Mth.clamp(localU, 0.0D, 1.0D);
            localV = Mth.clamp(localV, 0.0D, 1.0D);
        } else if (localU < -1.0E-5D || localU > 1.00001D || localV < -1.0E-5D || localV > 1.00001D) {
            return null;
        }

        Vec3 closest = lerp(lerp(panel.p00(), panel.p10(), localU), lerp(panel.p01(), panel.p11(), localU), localV);
        double u = Mth.lerp(Mth.clamp(localU, 0.0D, 1.0D), panel.u0(), panel.u1());
        double v = Mth.lerp(Mth.clamp(localV, 0.0D, 1.0D), panel.v0(), panel.v1());
        return new PanelProjection(u, v, closest.distanceToSqr(point));
    }

    /**
     * Crosses the ray with the plane at maxY and rejects points outside the top rectangle,
     * allowing 1e-6 slack. It then keeps only points within rimGrabWidth of an edge. Because the
     * hit is at maxY, the height test in isTopRimHit always passes here.
     */
    @Nullable
    private RimIntersection intersectTopRim(Vec3 localStart, Vec3 localEnd) {
        Vec3 delta = localEnd.subtract(localStart);
        if (Math.abs(delta.y) < 1.0E-7D) {
            return null;
        }

        double t = (maxY - localStart.y) / delta.y;
        if (t < 0.0D || t > 1.0D) {
            return null;
        }

        Vec3 hit = localStart.add(delta.scale(t));
        if (hit.x < -halfX - 1.0E-6D || hit.x > halfX + 1.0E-6D || hit.z < minZ() - 1.0E-6D || hit.z > maxZ() + 1.0E-6D) {
            return null;
        }

        if (!isTopRimHit(hit.x, hit.y, hit.z)) {
            return null;
        }

        return new RimIntersection(pixelFor(Direction.UP, hit.x, maxY, hit.z), hit.distanceToSqr(localStart));
    }

    /**
     * Finds where the segment crosses the face's plane, as a fraction t of the segment. Example:
     * start z = -3, end z = 1 and minZ = -1 give t = 2 / 4 = 0.5. Side planes use the untapered
     * sideHalfX, and contains then checks the in-plane bounds.
     */
    @Nullable
    private LocalIntersection intersectFace(Direction face, Vec3 localStart, Vec3 localEnd) {
        Vec3 delta = localEnd.subtract(localStart);
        // Boxed so a parallel ray can yield null instead of a division by a near-zero component.
        Double t = switch (face) {
            case UP -> {
                if (Math.abs(delta.y) < 1.0E-7D) yield null;
                yield (maxY - localStart.y) / delta.y;
            }
            case DOWN -> {
                if (Math.abs(delta.y) < 1.0E-7D) yield null;
                yield (minY - localStart.y) / delta.y;
            }
            case NORTH -> {
                if (Math.abs(delta.z) < 1.0E-7D) yield null;
                yield (minZ() - localStart.z) / delta.z;
            }
            case SOUTH -> {
                if (Math.abs(delta.z) < 1.0E-7D) yield null;
                yield (maxZ() - localStart.z) / delta.z;
            }
            case WEST -> {
                if (Math.abs(delta.x) < 1.0E-7D) yield null;
                yield (-sideHalfX - localStart.x) / delta.x;
            }
            case EAST -> {
                if (Math.abs(delta.x) < 1.0E-7D) yield null;
                yield (sideHalfX - localStart.x) / delta.x;
            }
        };

        if (t == null || t < 0.0D || t > 1.0D) {
            return null;
        }

        Vec3 hit = localStart.add(delta.scale(t));
        if (!contains(face, hit)) {
            return null;
        }

        return new LocalIntersection(pixelFor(face, hit.x, hit.y, hit.z), hit.distanceToSqr(localStart));
    }

    /**
     * In-plane bounds check with 1e-6 slack, so hits exactly on an edge count. Front and back use
     * the flared width at the hit's height. The sides check only Z and Y, because the plane fixes
     * X.
     */
    private boolean contains(Direction face, Vec3 hit) {
        return switch (face) {
            case UP, DOWN -> hit.x >= -halfX - 1.0E-6D
                && hit.x <= halfX + 1.0E-6D
                && hit.z >= minZ() - 1.0E-6D
                && hit.z <= maxZ() + 1.0E-6D;
            case NORTH, SOUTH -> {
                double halfWidth = frontBackHalfXAt(hit.y);
                yield hit.x >= -halfWidth - 1.0E-6D
                    && hit.x <= halfWidth + 1.0E-6D
                    && hit.y >= minY - 1.0E-6D
                    && hit.y <= maxY + 1.0E-6D;
            }
            case WEST, EAST -> hit.z >= minSideZ() - 1.0E-6D
                && hit.z <= maxSideZ() + 1.0E-6D
                && hit.y >= minY - 1.0E-6D
                && hit.y <= maxY + 1.0E-6D;
        };
    }

    /**
     * A point is on the rim when it lies within rimGrabWidth below maxY and within rimGrabWidth of
     * the nearest top edge in X or Z. Example with halfX 0.5, Z from -1 to 1, rim 0.18 and maxY 1:
     * (0.4, 0.95, 0) is 0.1 from an edge, so it is rim. (0, 0.95, 0) is 0.5 away, so it is not.
     */
    private boolean isTopRimHit(double x, double y, double z) {
        if (!topRim || y < maxY - rimGrabWidth - 1.0E-6D) {
            return false;
        }

        double closestEdge = Math.min(Math.min(x + halfX, halfX - x), Math.min(z - minZ(), maxZ() - z));
        return closestEdge <= rimGrabWidth + 1.0E-6D;
    }

    /**
     * All Z extents are offset by centerZ, so the shape can sit forward or aft of the entity
     * origin. The main faces use halfZ, and the sides use sideHalfZ.
     */
    private double minZ() {
        return centerZ - halfZ;
    }

    private double maxZ() {
        return centerZ + halfZ;
    }

    private double minSideZ() {
        return centerZ - sideHalfZ;
    }

    private double maxSideZ() {
        return centerZ + sideHalfZ;
    }

    /**
     * Blends the previous-tick position toward the current one by partialTick. Callers must use
     * the same partialTick they passed to of, so the position matches the yaw and sway.
     */
    private static Vec3 interpolatedPosition(Entity entity, float partialTick) {
        double x = Mth.lerp(partialTick, entity.xOld, entity.getX());
        double y = Mth.lerp(partialTick, entity.yOld, entity.getY());
        double z = Mth.lerp(partialTick, entity.zOld, entity.getZ());
        return new Vec3(x, y, z);
    }

    /**
     * Invokes the named method, which takes a single float, on the entity with partialTick. A
     * missing method, a non-number result or any reflective or runtime failure yields 0, which
     * leaves that sway angle at zero.
     */
    private static float reflectedFloat(Entity entity, Map<Class<?>, Optional<Method>> cache, String name, float partialTick) {
        Optional<Method> method = methodFor(entity.getClass(), cache, name, float.class);
        if (method.isEmpty()) {
            return 0.0F;
        }

        try {
            Object result = method.get().invoke(entity, partialTick);
            return result instanceof Number number ? number.floatValue() : 0.0F;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return 0.0F;
        }
    }

    /**
     * Invokes the named no-argument method. Anything but a Boolean true, including a missing
     * method or a thrown exception, gives false.
     */
    private static boolean reflectedBoolean(Entity entity, Map<Class<?>, Optional<Method>> cache, String name) {
        Optional<Method> method = methodFor(entity.getClass(), cache, name);
        if (method.isEmpty()) {
            return false;
        }

        try {
            Object result = method.get().invoke(entity);
            return result instanceof Boolean value && value;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return false;
        }
    }

    /**
     * The cache key is only the class, so each cache map must always be used with one method name
     * and one parameter list.
     */
    private static Optional<Method> methodFor(Class<?> type, Map<Class<?>, Optional<Method>> cache, String name, Class<?>... parameters) {
        return cache.computeIfAbsent(type, ignored -> resolveMethod(type, name, parameters));
    }

    /**
     * Walks from the class up through its superclasses with getDeclaredMethod, so non-public and
     * inherited declarations are found, but interface default methods are not. setAccessible
     * allows non-public methods to be invoked. A runtime failure, such as refused access, ends the
     * search with an empty result that is then cached.
     */
    private static Optional<Method> resolveMethod(Class<?> type, String name, Class<?>... parameters) {
        Class<?> candidate = type;
        while (candidate != null) {
            try {
                Method method = candidate.getDeclaredMethod(name, parameters);
                method.setAccessible(true);
                return Optional.of(method);
            } catch (NoSuchMethodException ignored) {
                candidate = candidate.getSuperclass();
            } catch (RuntimeException exception) {
                return Optional.empty();
            }
        }
        return Optional.empty();
    }

    /**
     * Returns value's fraction of the range, clamped just below 1 so that scaling by 64 never
     * reaches column 64. A span under 1e-6 returns the centre, 0.5.
     */
    private static double normalize(double value, double min, double max) {
        double span = max - min;
        if (span < 1.0E-6D) {
            return 0.5D;
        }
        return Mth.clamp((value - min) / span, 0.0D, Math.nextDown(1.0D));
    }

    /**
     * Scales u and v to columns and rows 0..63 and passes them to FacePaint.index. Example: u 0.5
     * and v 0.25 give column 32 and row 16.
     */
    private static int pixelForUv(double u, double v) {
        int pixelX = Math.min(63, (int) (Mth.clamp(u, 0.0D, Math.nextDown(1.0D)) * 64.0D));
        int pixelY = Math.min(63, (int) (Mth.clamp(v, 0.0D, Math.nextDown(1.0D)) * 64.0D));
        return FacePaint.index(pixelX, pixelY);
    }

    private static Vec3 lerp(Vec3 from, Vec3 to, double delta) {
        return new Vec3(
            Mth.lerp(delta, from.x, to.x),
            Mth.lerp(delta, from.y, to.y),
            Mth.lerp(delta, from.z, to.z)
        );
    }

    private static double dot(Vec3 first, Vec3 second) {
        return first.x * second.x + first.y * second.y + first.z * second.z;
    }

    /**
     * The pixel and the squared distance from the ray start, measured in the local frame.
     */
    private record LocalIntersection(int pixel, double distanceSqr) {
    }

    private record RimIntersection(int pixel, double distanceSqr) {
    }

    /**
     * distanceSqr is measured from the player's eye. panelId is NO_PANEL for face and rim hits,
     * and face is the panel's own face for panel hits.
     */
    public record Hit(Entity entity, Direction face, int panelId, int pixel, double distanceSqr) {
    }

    public record PaintTarget(Direction face, int panelId, int pixel) {
    }

    private record PanelHit(Direction face, int panelId, int pixel, double distanceSqr) {
    }

    /**
     * u and v are already in the panel's texture range. distanceSqr runs from the point to its
     * closest point on the quad.
     */
    private record PanelProjection(double u, double v, double distanceSqr) {
    }
    /**
     * swayPivotY is filled from the render Y offset constants, and panelProfile is NONE for every
     * ship except cog.
     */
    private record SmallShipProfile(
        double halfWidth,
        double sideHalfWidth,
        double halfLength,
        double sideHalfLength,
        double minY,
        double maxY,
        double swayPivotY,
        double centerZ,
        int panelProfile
    ) {
    }

    /**
     * A quad with corners p00, p10, p11 and p01 in the surface's local frame. p00→p10 is the U
     * edge and p00→p01 the V edge, mapped to the texture rectangle u0..u1 by v0..v1 as fractions
     * of the face grid.
     */
    public record Panel(
        int id,
        Direction face,
        Vec3 p00,
        Vec3 p10,
        Vec3 p11,
        Vec3 p01,
        Vec3 normal,
        float u0,
        float v0,
        float u1,
        float v1,
        double depth,
        boolean reversedWinding
    ) {
        /**
         * Turns face-grid fractions into fractions of this panel's rectangle, clamped to its
         * edges, and places the point bilinearly. It then pushes the point along normal by offset.
         * Example: u0 0.25, u1 0.75 and relativeU 0.5 give 0.5 across the panel.
         */
        public Vec3 localPosition(float relativeU, float relativeV, float offset) {
            double localU = normalizePanelCoordinate(relativeU, u0, u1);
            double localV = normalizePanelCoordinate(relativeV, v0, v1);
            Vec3 bottom = lerp(p00, p10, localU);
            Vec3 top = lerp(p01, p11, localU);
            return lerp(bottom, top, localV).add(normal.scale(offset));
        }

        /**
         * Inclusive on every edge, with 1e-6 slack.
         */
        public boolean containsUv(double u, double v) {
            double epsilon = 1.0E-6D;
            return u >= u0 - epsilon && u <= u1 + epsilon && v >= v0 - epsilon && v <= v1 + epsilon;
        }

        /**
         * A zero-width range maps to 0, the panel's starting edge, instead of dividing by zero.
         */
        private static double normalizePanelCoordinate(float value, float min, float max) {
            double span = max - min;
            if (Math.abs(span) < 1.0E-7D) {
                return 0.0D;
            }
            return Mth.clamp((value - min) / span, 0.0D, 1.0D);
        }
    }

}
