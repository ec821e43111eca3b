/*
 * Handles server-side copying and pasting of paint stencils on the painted faces of moving
 * structures: contraption entities, and sub-levels reached through SablePaintHelper. Each request
 * handler checks the player (build permission, a glass pane in the offhand, sneaking for copy,
 * reach) and then dispatches to a copy or paste routine. Copy projects every painted texel on
 * faces that share the clicked layout face onto a plane measured in 1/64-block units. It keeps
 * each texel's depth relative to the clicked block and stores the result as the player's
 * clipboard. Paste replays that clipboard through a resolver that maps plane texels back to face
 * pixels, merges them into existing paint, writes only the faces that change and broadcasts each
 * one.
 */
package com.fenvedor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class PaintPaneEvents {
    /**
     * Texels per face edge; a face holds 64 × 64 = 4096 colors, which is the bound checked for
     * request pixels and layer arrays throughout.
     */
    private static final int FACE_SIZE = 64;
    /**
     * Holds one stencil per player UUID. Every copy that finds paint replaces it, and paste reads
     * it; nothing in this class removes entries, so a stencil lasts until the player's next
     * successful copy.
     */
    private static final Map<UUID, Clipboard> CLIPBOARDS = new ConcurrentHashMap<>();
    /**
     * Resolved once at class load. It stays null when SablePaintData declares no matching setFace,
     * and in that case every Sable paste writes nothing.
     */
    private static final Method SABLE_SET_FACE = findSableSetFace();

    private PaintPaneEvents() {
    }

    /**
     * Requests are ignored without feedback unless the sender is a server player who may build and
     * holds a glass pane in the offhand; only failures inside copy or paste send a message.
     */
    public static void handleContraptionRequest(Player player, RequestPaintPaneContraptionPayload request) {
        if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.mayBuild() || !hasGlassPane(serverPlayer)) {
            return;
        }
        // The pixel must be a flat index into the 64 × 64 face, so 0 through 4095.
        if (request.entityId() < 0 || request.pixel() < 0 || request.pixel() >= 4096) {
            return;
        }

        Entity entity = serverPlayer.level().getEntity(request.entityId());
        if (entity == null || !CreateContraptionPaintHelper.isContraptionEntity(entity)) {
            return;
        }
        // Copy requires sneaking; a paste request is accepted with or without it.
        if (!serverPlayer.isShiftKeyDown() && request.copy()) {
            return;
        }
        // Reach is measured to the entity's position, not to the clicked face; see
        // canReachPaintEntity.
        if (!canReachPaintEntity(serverPlayer, entity, serverPlayer.blockInteractionRange())) {
            return;
        }

        if (request.copy()) {
            copyContraption(serverPlayer, entity, request.pos(), request.face(), request.pixel());
        } else {
            pasteContraption(serverPlayer, entity, request.pos(), request.face(), request.pixel());
        }
    }

    /**
     * Applies the same checks as contraption requests, except that the target is looked up by
     * sub-level UUID and reach is measured to the clicked face's center.
     */
    public static void handleSableRequest(Player player, RequestPaintPaneSablePayload request) {
        if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.mayBuild() || !hasGlassPane(serverPlayer)) {
            return;
        }
        if (request.pixel() < 0 || request.pixel() >= 4096) {
            return;
        }

        // An unknown sub-level id yields null, and the request is ignored.
        Object subLevel = SablePaintHelper.subLevelById(serverPlayer.level(), request.subLevelId());
        if (subLevel == null || !canReachSable(serverPlayer, subLevel, request.pos(), request.face(), serverPlayer.blockInteractionRange())) {
            return;
        }
        if (!serverPlayer.isShiftKeyDown() && request.copy()) {
            return;
        }

        if (request.copy()) {
            copySable(serverPlayer, subLevel, request.subLevelId(), request.pos(), request.face(), request.pixel());
        } else {
            pasteSable(serverPlayer, subLevel, request.subLevelId(), request.pos(), request.face(), request.pixel());
        }
    }

    /**
     * Collects paint from every face of this entity whose layout face equals the clicked face's
     * layout face, not only from the clicked block, so one copy can span a whole wall.
     */
    private static void copyContraption(ServerPlayer player, Entity entity, BlockPos localPos, Direction face, int pixel) {
        List<PanePixel> pixels = new ArrayList<>();
        Direction layoutFace = layoutFaceForContraption(entity, localPos, face);
        // Depth of the clicked block along the layout axis; each copied pixel stores its depth
        // relative to this value, so paste can rebuild the layers from any clicked block.
        int sourceNormal = normal(layoutFace, localPos);
        int copiedFaces = 0;

        for (Map.Entry<ContraptionPaintFaceKey, int[]> entry : ContraptionPaintData.copyFaces(entity).entrySet()) {
            ContraptionPaintFaceKey key = entry.getKey();
            // Skips entries that belong to other entities and faces that point another way after
            // layout mapping.
            if (key.entityId() != entity.getId()
                    || layoutFaceForContraption(entity, key.pos(), key.face()) != layoutFace) {
                continue;
            }
            // A face counts as copied only if it contributed at least one nonzero texel.
            if (addPixels(pixels, CreateContraptionPaintHelper.blockState(entity, key.pos()), key.pos(), key.face(), layoutFace, sourceNormal, entry.getValue())) {
                copiedFaces++;
            }
        }

        storeClipboard(player, layoutFace, pixels, copiedFaces);
    }

    /**
     * Works like copyContraption, but reads block states through the sub-level's block getter at
     * its centered positions.
     */
    private static void copySable(ServerPlayer player, Object subLevel, UUID subLevelId, BlockPos localPos, Direction face, int pixel) {
        List<PanePixel> pixels = new ArrayList<>();
        Direction layoutFace = layoutFaceForSable(subLevel, player.level(), localPos, face);
        int sourceNormal = normal(layoutFace, localPos);
        int copiedFaces = 0;

        BlockGetter blocks = SablePaintHelper.paintBlockGetter(subLevel, player.level());
        for (Map.Entry<SablePaintFaceKey, int[]> entry : SablePaintData.copyFaces(subLevel, subLevelId).entrySet()) {
            SablePaintFaceKey key = entry.getKey();
            if (!key.subLevelId().equals(subLevelId)
                    || layoutFaceForSable(subLevel, player.level(), key.pos(), key.face()) != layoutFace) {
                continue;
            }
            BlockState state = blocks.getBlockState(SablePaintHelper.centeredBlockPos(subLevel, key.pos()));
            if (addPixels(pixels, state, key.pos(), key.face(), layoutFace, sourceNormal, entry.getValue())) {
                copiedFaces++;
            }
        }

        storeClipboard(player, layoutFace, pixels, copiedFaces);
    }

    /**
     * Projects each painted texel of one face into the shared plane. Returns false and adds
     * nothing if the block has no surface matching layoutFace or every texel is 0.
     */
    private static boolean addPixels(List<PanePixel> pixels, BlockState state, BlockPos pos, Direction face, Direction layoutFace, int sourceNormal, int[] layers) {
        PaintSurface surface = paintSurfaceForLayout(state, face, layoutFace);
        if (surface == null) {
            return false;
        }
        boolean copied = false;
        // For example, a clicked block at depth 5 and this block at depth 3 give -2.
        int relativeNormal = normal(layoutFace, pos) - sourceNormal;
        // Longer layer arrays are read only up to index 4095; shorter ones are read in full.
        for (int pixelIndex = 0; pixelIndex < layers.length && pixelIndex < 4096; pixelIndex++) {
            int color = layers[pixelIndex];
            // Color 0 means unpainted and is left out of the stencil, so a paste never erases
            // paint.
            if (color == 0) {
                continue;
            }
            addProjectedPixel(pixels, surface, pos, layoutFace, relativeNormal, pixelIndex, color);
            copied = true;
        }
        return copied;
    }

    /**
     * Finds which plane texels one face texel covers. It places the texel's four corners and
     * center in block space, projects them onto the layout plane and fills the rectangle they
     * cover. Plane coordinates are absolute: the block's sideU times 64 plus the in-block texel.
     */
    private static void addProjectedPixel(List<PanePixel> pixels, PaintSurface surface, BlockPos pos, Direction face, int relativeNormal, int pixelIndex, int color) {
        // For example, pixelIndex 130 gives texel column 2 and row 2, spanning 2/64 to 3/64 on
        // both surface axes.
        int texelU = pixelIndex % FACE_SIZE;
        int texelV = pixelIndex / FACE_SIZE;
        float minU = texelU / (float) FACE_SIZE;
        float minV = texelV / (float) FACE_SIZE;
        float maxU = (texelU + 1) / (float) FACE_SIZE;
        float maxV = (texelV + 1) / (float) FACE_SIZE;

        Vec3 a = surface.localPosition(minU, minV, 0.0F).add(pos.getX(), pos.getY(), pos.getZ());
        Vec3 b = surface.localPosition(maxU, minV, 0.0F).add(pos.getX(), pos.getY(), pos.getZ());
        Vec3 c = surface.localPosition(minU, maxV, 0.0F).add(pos.getX(), pos.getY(), pos.getZ());
        Vec3 d = surface.localPosition(maxU, maxV, 0.0F).add(pos.getX(), pos.getY(), pos.getZ());
        Vec3 center = surface.localPosition((texelU + 0.5F) / FACE_SIZE, (texelV + 0.5F) / FACE_SIZE, 0.0F).add(pos.getX(), pos.getY(), pos.getZ());

        // Takes the bounding box of the four projected corners, so tilted surfaces still cover
        // every plane texel they overlap.
        double minPixelU = min(projectedUValue(face, a), projectedUValue(face, b), projectedUValue(face, c), projectedUValue(face, d));
        double maxPixelU = max(projectedUValue(face, a), projectedUValue(face, b), projectedUValue(face, c), projectedUValue(face, d));
        double minPixelV = min(projectedVValue(face, a), projectedVValue(face, b), projectedVValue(face, c), projectedVValue(face, d));
        double maxPixelV = max(projectedVValue(face, a), projectedVValue(face, b), projectedVValue(face, c), projectedVValue(face, d));

        // The small epsilon keeps a corner that lies exactly on a texel boundary from spilling
        // into the neighbor. A maximum of exactly 3/64 gives ceil(3 - 1e-7) - 1 = 2, so the range
        // ends at texel 2; the same holds for a value a hair above 3.
        int startU = (int) Math.floor(minPixelU * FACE_SIZE + 0.0000001D);
        int endU = (int) Math.ceil(maxPixelU * FACE_SIZE - 0.0000001D) - 1;
        int startV = (int) Math.floor(minPixelV * FACE_SIZE + 0.0000001D);
        int endV = (int) Math.ceil(maxPixelV * FACE_SIZE - 0.0000001D) - 1;
        // The center texel is always included, so a surface seen edge-on, whose corners collapse
        // to a line, still yields one pixel.
        int centerU = projectedU(face, center);
        int centerV = projectedV(face, center);
        startU = Math.min(startU, centerU);
        endU = Math.max(endU, centerU);
        startV = Math.min(startV, centerV);
        endV = Math.max(endV, centerV);

        // Clamp to the block's area, allowing one pixel of overlap on each side
        int blockU = sideU(face, pos) * FACE_SIZE - 1;
        int blockV = sideV(face, pos) * FACE_SIZE - 1;
        // For example, a block with sideU 3 allows plane columns 191 through 256: its own 192 to
        // 255 plus one on each side.
        int blockEndU = blockU + FACE_SIZE + 1;
        int blockEndV = blockV + FACE_SIZE + 1;
        startU = Math.max(startU, blockU);
        endU = Math.min(endU, blockEndU);
        startV = Math.max(startV, blockV);
        endV = Math.min(endV, blockEndV);

        // Every covered plane texel gets its own entry, so one source texel may appear several
        // times; duplicates from overlapping faces are kept, and the one replayed last wins.
        for (int projectedV = startV; projectedV <= endV; projectedV++) {
            for (int projectedU = startU; projectedU <= endU; projectedU++) {
                pixels.add(new PanePixel(projectedU, projectedV, relativeNormal, color));
            }
        }
    }

    /**
     * An empty result leaves any earlier clipboard in place and only reports; otherwise an
     * immutable copy replaces the player's stencil.
     */
    private static void storeClipboard(ServerPlayer player, Direction face, List<PanePixel> pixels, int copiedFaces) {
        if (pixels.isEmpty()) {
            player.displayClientMessage(Component.literal("No paint found on that side."), true);
            return;
        }
        CLIPBOARDS.put(player.getUUID(), new Clipboard(face, List.copyOf(pixels)));
        player.displayClientMessage(Component.literal("Copied " + pixels.size() + " painted pixels from " + copiedFaces + " faces."), true);
    }

    private static void pasteContraption(ServerPlayer player, Entity entity, BlockPos localPos, Direction face, int pixel) {
        Clipboard clipboard = CLIPBOARDS.get(player.getUUID());
        if (clipboard == null) {
            player.displayClientMessage(Component.literal("No paint stencil copied."), true);
            return;
        }
        // Layout face of the clicked face; the stencil's face must lie on the same axis, either
        // the same side or the opposite one.
        Direction targetFace = layoutFaceForContraption(entity, localPos, face);
        if (clipboard.layoutFace().getAxis() != targetFace.getAxis()) {
            player.displayClientMessage(Component.literal("Click the matching opposite side to paste this stencil."), true);
            return;
        }

        // Current paint of this entity, keyed by position and face. It is the base for merged
        // faces and is also used to find faces that would not change.
        Map<PaintFaceRef, int[]> existingFaces = new HashMap<>();
        for (Map.Entry<ContraptionPaintFaceKey, int[]> entry : ContraptionPaintData.copyFaces(entity).entrySet()) {
            ContraptionPaintFaceKey key = entry.getKey();
            if (key.entityId() == entity.getId()) {
                existingFaces.put(new PaintFaceRef(key.pos(), key.face()), entry.getValue());
            }
        }

        // The resolver reads the contraption block at each target position to map a plane texel to
        // face pixels.
        Map<PaintFaceRef, int[]> pendingFaces = replayStencil(clipboard, localPos, targetFace, existingFaces,
                (pos, layoutFace, sideU, sideV) -> resolvePaintTarget(CreateContraptionPaintHelper.blockState(entity, pos), pos, layoutFace, sideU, sideV));
        int changedFaces = 0;
        for (Map.Entry<PaintFaceRef, int[]> entry : pendingFaces.entrySet()) {
            PaintFaceRef key = entry.getKey();
            int[] existing = existingFaces.get(key);
            int[] values = entry.getValue();
            // Faces whose merged colors equal what is already stored are neither written nor
            // counted; this is how a repeated paste ends up reporting that the stencil already
            // matches.
            if (existing != null && Arrays.equals(existing, values)) {
                continue;
            }
            // A refused write is skipped and is not sent to clients.
            if (!ContraptionPaintData.setFace(entity, key.pos(), key.face(), values)) {
                continue;
            }
            changedFaces++;
            // Each written face is sent, as a full 4096-color array, to the players tracking the
            // entity.
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    entity,
                    new ContraptionPaintFacePayload(entity.getId(), key.pos(), key.face(), values)
            );
        }

        // The sound plays at the entity's block position.
        finishPaste(player, (ServerLevel) player.level(), entity.blockPosition(), changedFaces);
    }

    /**
     * Follows the same flow as pasteContraption for a sub-level. Writes go through the reflected
     * setFace, and updates go to every player in the level, not only those nearby.
     */
    private static void pasteSable(ServerPlayer player, Object subLevel, UUID subLevelId, BlockPos localPos, Direction face, int pixel) {
        Clipboard clipboard = CLIPBOARDS.get(player.getUUID());
        if (clipboard == null) {
            player.displayClientMessage(Component.literal("No paint stencil copied."), true);
            return;
        }
        Direction targetFace = layoutFaceForSable(subLevel, player.level(), localPos, face);
        if (clipboard.layoutFace().getAxis() != targetFace.getAxis()) {
            player.displayClientMessage(Component.literal("Click the matching opposite side to paste this stencil."), true);
            return;
        }

        Map<PaintFaceRef, int[]> existingFaces = new HashMap<>();
        for (Map.Entry<SablePaintFaceKey, int[]> entry : SablePaintData.copyFaces(subLevel, subLevelId).entrySet()) {
            SablePaintFaceKey key = entry.getKey();
            if (key.subLevelId().equals(subLevelId)) {
                existingFaces.put(new PaintFaceRef(key.pos(), key.face()), entry.getValue());
            }
        }

        BlockGetter blocks = SablePaintHelper.paintBlockGetter(subLevel, player.level());
        Map<PaintFaceRef, int[]> pendingFaces = replayStencil(clipboard, localPos, targetFace, existingFaces,
                (pos, layoutFace, sideU, sideV) -> resolvePaintTarget(blocks.getBlockState(SablePaintHelper.centeredBlockPos(subLevel, pos)), pos, layoutFace, sideU, sideV));
        int changedFaces = 0;
        for (Map.Entry<PaintFaceRef, int[]> entry : pendingFaces.entrySet()) {
            PaintFaceRef key = entry.getKey();
            int[] existing = existingFaces.get(key);
            int[] values = entry.getValue();
            if (existing != null && Arrays.equals(existing, values)) {
                continue;
            }
            if (!setSableFace(subLevel, key.pos(), key.face(), values)) {
                continue;
            }
            changedFaces++;
            SablePaintFacePayload payload = new SablePaintFacePayload(subLevelId, key.pos(), key.face(), values);
            for (ServerPlayer viewer : ((ServerLevel) player.level()).players()) {
                PacketDistributor.sendToPlayer(viewer, payload);
            }
        }

        // The sound plays at the pasting player's position, unlike the contraption paste.
        finishPaste(player, (ServerLevel) player.level(), player.blockPosition(), changedFaces);
    }

    /**
     * Turns each stencil pixel back into a block position and face pixels, and returns the full
     * merged color array for every face touched; the caller decides which to write. Plane U and V
     * are reused unchanged, so paint lands at the same plane coordinates it was copied from; only
     * the depth is rebuilt from the clicked block.
     */
    private static Map<PaintFaceRef, int[]> replayStencil(Clipboard clipboard, BlockPos localPos, Direction targetFace, Map<PaintFaceRef, int[]> existingFaces, PaintSurfaceResolver resolver) {
        Map<PaintFaceRef, int[]> result = new HashMap<>();
        int targetNormal = normal(targetFace, localPos);
        // Callers already reject a different axis, so flip is true exactly when pasting onto the
        // opposite side.
        boolean flip = clipboard.layoutFace().getAxis() == targetFace.getAxis() && clipboard.layoutFace() != targetFace;
        for (PanePixel pixel : clipboard.pixels()) {
            int mappedU = pixel.sideU();
            int mappedV = pixel.sideV();
            // On the opposite side the layers run the other way: a relative depth of -2 becomes +2
            // from the newly clicked block.
            int normalOffset = flip ? -pixel.relNormal() : pixel.relNormal();
            // floorDiv keeps negative coordinates in the right block: plane column -1 belongs to
            // block -1, not block 0.
            BlockPos pos = posFromSide(targetFace, Math.floorDiv(mappedU, FACE_SIZE), Math.floorDiv(mappedV, FACE_SIZE), targetNormal + normalOffset);
            // Null or empty means the target is air or has no surface laid out toward the target
            // face, and the pixel is dropped.
            List<PixelTarget> targets = resolver.resolve(pos, targetFace, mappedU, mappedV);
            if (targets == null || targets.isEmpty()) {
                continue;
            }
            for (PixelTarget target : targets) {
                PaintFaceRef ref = new PaintFaceRef(pos, target.face());
                // The first touch of a face starts from a copy of its existing colors, padded or
                // cut to 4096, or from all zeros. Pixels the stencil does not cover therefore keep
                // their paint.
                int[] values = result.computeIfAbsent(ref, key -> {
                    int[] base = existingFaces.get(key);
                    return base == null ? new int[4096] : Arrays.copyOf(base, 4096);
                });
                // A later stencil pixel that maps to the same face pixel overwrites an earlier
                // one.
                values[target.pixel()] = pixel.color();
            }
        }
        return result;
    }

    /**
     * Reports the outcome; the sound plays only when at least one face changed.
     */
    private static void finishPaste(ServerPlayer player, ServerLevel level, BlockPos pos, int changedFaces) {
        if (changedFaces == 0) {
            player.displayClientMessage(Component.literal("Stencil already matches there."), true);
            return;
        }
        player.displayClientMessage(Component.literal("Pasted paint stencil to " + changedFaces + " faces."), true);
        level.playSound(null, pos, SoundEvents.BRUSH_GENERIC, SoundSource.PLAYERS, 0.4F, 1.08F);
    }

    /**
     * Plane axes by layout axis: X faces use Z and Y, Y faces use X and Z, and Z faces use X and
     * Y. sideU, sideV, normal, posFromSide and the projected helpers must all agree on this
     * mapping.
     */
    private static int sideU(Direction face, BlockPos pos) {
        return switch (face.getAxis()) {
            case X -> pos.getZ();
            case Y, Z -> pos.getX();
        };
    }

    private static int sideV(Direction face, BlockPos pos) {
        return switch (face.getAxis()) {
            case X, Z -> pos.getY();
            case Y -> pos.getZ();
        };
    }

    /**
     * The block coordinate along the face's axis, which is the depth in the stencil plane.
     */
    private static int normal(Direction face, BlockPos pos) {
        return switch (face.getAxis()) {
            case X -> pos.getX();
            case Y -> pos.getY();
            case Z -> pos.getZ();
        };
    }

    /**
     * Inverse of sideU, sideV and normal. For example, an X face with u 3, v 7 and normal -2 gives
     * block (-2, 7, 3).
     */
    private static BlockPos posFromSide(Direction face, int u, int v, int normal) {
        return switch (face.getAxis()) {
            case X -> new BlockPos(normal, v, u);
            case Y -> new BlockPos(u, normal, v);
            case Z -> new BlockPos(u, v, normal);
        };
    }

    private static Direction layoutFaceForContraption(Entity entity, BlockPos pos, Direction face) {
        return layoutFaceForBlockState(CreateContraptionPaintHelper.blockState(entity, pos), face);
    }

    private static Direction layoutFaceForSable(Object subLevel, Level level, BlockPos pos, Direction face) {
        BlockGetter getter = SablePaintHelper.paintBlockGetter(subLevel, level);
        return layoutFaceForBlockState(getter.getBlockState(SablePaintHelper.centeredBlockPos(subLevel, pos)), face);
    }

    /**
     * A face's layout face is its own direction unless the block has custom surfaces on that face;
     * then the first surface decides.
     */
    private static Direction layoutFaceForBlockState(BlockState state, Direction face) {
        if (state == null || state.isAir()) {
            return face;
        }
        PaintSurface[] surfaces = CopycatPaintSurfaceHelper.surfacesForFace(state, face);
        if (surfaces.length == 0) {
            return face;
        }
        return layoutFaceForSurface(face, surfaces[0]);
    }

    /**
     * Picks the surface of this face whose layout face matches. A plain block face is used only
     * when it already points in the layout direction.
     */
    private static PaintSurface paintSurfaceForLayout(BlockState state, Direction face, Direction layoutFace) {
        if (state == null || state.isAir()) {
            return null;
        }
        PaintSurface[] surfaces = CopycatPaintSurfaceHelper.surfacesForFace(state, face);
        if (surfaces.length == 0) {
            return face == layoutFace ? CopycatPaintSurfaceHelper.unitSurface(face) : null;
        }
        for (PaintSurface surface : surfaces) {
            if (layoutFaceForSurface(face, surface) == layoutFace) {
                return surface;
            }
        }
        return null;
    }

    /**
     * Plane texel index of a point, floored so that negative coordinates round down.
     */
    private static int projectedU(Direction face, Vec3 point) {
        return (int) Math.floor(projectedUValue(face, point) * FACE_SIZE);
    }

    private static int projectedV(Direction face, Vec3 point) {
        return (int) Math.floor(projectedVValue(face, point) * FACE_SIZE);
    }

    private static double projectedUValue(Direction face, Vec3 point) {
        return switch (face.getAxis()) {
            case X -> point.z;
            case Y, Z -> point.x;
        };
    }

    private static double projectedVValue(Direction face, Vec3 point) {
        return switch (face.getAxis()) {
            case X, Z -> point.y;
            case Y -> point.z;
        };
    }

    private static double min(double a, double b, double c, double d) {
        return Math.min(Math.min(a, b), Math.min(c, d));
    }

    private static double max(double a, double b, double c, double d) {
        return Math.max(Math.max(a, b), Math.max(c, d));
    }

    /**
     * Maps one plane texel at pos to pixels on pos's faces. Plain blocks put the texel straight
     * onto the layout face, wrapped into 0..63 with floorMod; for example, plane column -1 becomes
     * 63.
     */
    private static List<PixelTarget> resolvePaintTarget(BlockState state, BlockPos pos, Direction face, int sideU, int sideV) {
        if (state == null || state.isAir()) {
            return null;
        }
        if (!hasCustomSurfaces(state)) {
            int pixelU = Math.floorMod(sideU, FACE_SIZE);
            int pixelV = Math.floorMod(sideV, FACE_SIZE);
            return List.of(new PixelTarget(face, FacePaint.index(pixelU, pixelV)));
        }
        List<PixelTarget> result = new ArrayList<>();
        // Custom shapes are sampled with a 4 × 4 grid of rays inside the plane texel plus its
        // center, so a texel that crosses surface pixel boundaries can reach several face pixels.
        double[] offsets = {0.125D, 0.375D, 0.625D, 0.875D};
        for (double offsetV : offsets) {
            for (double offsetU : offsets) {
                addResolvedTarget(result, state, pos, face, sideU, sideV, offsetU, offsetV);
            }
        }
        addResolvedTarget(result, state, pos, face, sideU, sideV, 0.5D, 0.5D);
        return result;
    }

    /**
     * Casts one ray through the block along the layout axis. It adds the pixel hit only if the hit
     * surface lays out to the same face, the index is in range and the target is not already
     * listed.
     */
    private static void addResolvedTarget(List<PixelTarget> result, BlockState state, BlockPos pos, Direction face, int sideU, int sideV, double offsetU, double offsetV) {
        Vec3Pair ray = projectedRay(face, pos, sideU, sideV, offsetU, offsetV);
        CopycatPaintSurfaceHelper.SurfaceHit hit = CopycatPaintSurfaceHelper.intersectPrimarySurface(state, pos, ray.start(), ray.end());
        if (hit == null || layoutFaceForSurface(hit.face(), hit.surface()) != face) {
            return;
        }
        if (hit.pixel() >= 0 && hit.pixel() < 4096) {
            PixelTarget target = new PixelTarget(hit.face(), hit.pixel());
            if (!result.contains(target)) {
                result.add(target);
            }
        }
    }

    /**
     * True if any of the six faces has a custom surface.
     */
    private static boolean hasCustomSurfaces(BlockState state) {
        for (Direction face : Direction.values()) {
            if (CopycatPaintSurfaceHelper.surfacesForFace(state, face).length > 0) {
                return true;
            }
        }
        return false;
    }

    private static Vec3Pair projectedRay(Direction face, BlockPos pos, int sideU, int sideV) {
        return projectedRay(face, pos, sideU, sideV, 0.5D, 0.5D);
    }

    /**
     * Offsets are fractions of a texel: sideU 130 with offset 0.5 gives u = 130.5 / 64. The ray
     * crosses the whole block with half a block to spare on each side; for a positive face at
     * normal 4 it runs from 5.5 to 3.5.
     */
    private static Vec3Pair projectedRay(Direction face, BlockPos pos, int sideU, int sideV, double offsetU, double offsetV) {
        double u = (sideU + offsetU) / FACE_SIZE;
        double v = (sideV + offsetV) / FACE_SIZE;
        int normal = normal(face, pos);
        double outside = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? normal + 1.5D : normal - 0.5D;
        double inside = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? normal - 0.5D : normal + 1.5D;
        return switch (face.getAxis()) {
            case X -> new Vec3Pair(new Vec3(outside, v, u), new Vec3(inside, v, u));
            case Y -> new Vec3Pair(new Vec3(u, outside, v), new Vec3(u, inside, v));
            case Z -> new Vec3Pair(new Vec3(u, v, outside), new Vec3(u, v, inside));
        };
    }

    private static boolean hasPaintSurface(BlockState state, Direction face, Direction layoutFace) {
        if (state == null || state.isAir()) {
            return false;
        }
        PaintSurface[] surfaces = CopycatPaintSurfaceHelper.surfacesForFace(state, face);
        if (surfaces.length == 0) {
            return face == layoutFace;
        }
        for (PaintSurface surface : surfaces) {
            if (layoutFaceForSurface(face, surface) == layoutFace) {
                return true;
            }
        }
        return false;
    }

    /**
     * Top and bottom surfaces tilted sideways lay out as the nearest horizontal direction; for
     * example, normal (0.7, 0.7, 0) gives EAST. Other faces, flat normals and null normals keep
     * the fallback.
     */
    private static Direction layoutFaceForSurface(Direction fallback, PaintSurface surface) {
        Vec3 normal = surface.normal();
        if (normal != null && fallback.getAxis() == Direction.Axis.Y) {
            Vec3 horizontalNormal = new Vec3(normal.x, 0.0D, normal.z);
            // A squared length below 1e-6 means the normal is essentially vertical.
            if (horizontalNormal.lengthSqr() > 0.000001D) {
                return Direction.getNearest(horizontalNormal);
            }
        }
        return fallback;
    }

    /**
     * Accepts any offhand item whose registry path ends in "glass_pane", ignoring case, so both
     * plain and stained panes qualify.
     */
    private static boolean hasGlassPane(Player player) {
        ItemStack stack = player.getOffhandItem();
        if (stack.isEmpty()) {
            return false;
        }
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key != null && key.getPath().toLowerCase(Locale.ROOT).endsWith("glass_pane");
    }

    /**
     * Measures from the player's position to the entity's position, allowing 8 blocks of slack
     * over the interaction range. For example, reach 4.5 allows up to 12.5 blocks, compared
     * squared as 156.25.
     */
    private static boolean canReachPaintEntity(Player player, Entity entity, double reach) {
        double maxDistance = reach + 8.0D;
        return player.distanceToSqr(entity) <= maxDistance * maxDistance;
    }

    /**
     * Converts the center of the clicked face from sub-level space to world space and measures
     * from the player's eyes, with the same 8-block slack; a failed conversion counts as out of
     * reach.
     */
    private static boolean canReachSable(Player player, Object subLevel, BlockPos pos, Direction face, double reach) {
        Vec3 target = SablePaintHelper.globalPosition(subLevel, SablePaintHelper.localFacePosition(subLevel, player.level(), pos, face, 0.5F, 0.5F, 0.0F), 1.0F);
        if (target == null) {
            return false;
        }
        double maxDistance = reach + 8.0D;
        return player.getEyePosition(1.0F).distanceToSqr(target) <= maxDistance * maxDistance;
    }

    /**
     * Reports a change only when the reflected call returns Boolean true; a missing method, an
     * access failure or an invocation failure all count as no change.
     */
    private static boolean setSableFace(Object subLevel, BlockPos pos, Direction face, int[] colors) {
        if (SABLE_SET_FACE == null) {
            return false;
        }
        try {
            Object result = SABLE_SET_FACE.invoke(null, subLevel, pos, face, colors);
            return result instanceof Boolean changed && changed;
        } catch (IllegalAccessException | InvocationTargetException e) {
            return false;
        }
    }

    /**
     * Looks up setFace(Object, BlockPos, Direction, int[]) on SablePaintData and makes it
     * accessible; setSableFace invokes it with a null receiver.
     */
    private static Method findSableSetFace() {
        try {
            Method method = SablePaintData.class.getDeclaredMethod("setFace", Object.class, BlockPos.class, Direction.class, int[].class);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * A stencil: the layout face it was copied from, plus its plane pixels.
     */
    private record Clipboard(Direction layoutFace, List<PanePixel> pixels) {
    }

    /**
     * One plane texel: absolute plane coordinates in 1/64-block units, depth relative to the
     * clicked block, and color.
     */
    private record PanePixel(int sideU, int sideV, int relNormal, int color) {
    }

    /**
     * Key for the face maps. The constructor stores an immutable position, so a mutable BlockPos
     * passed in cannot change the key's hash afterward.
     */
    private record PaintFaceRef(BlockPos pos, Direction face) {
        private PaintFaceRef(BlockPos pos, Direction face) {
            this.pos = pos.immutable();
            this.face = face;
        }
    }

    /**
     * A face and its flat pixel index, 0 to 4095; record equality drives the duplicate check in
     * addResolvedTarget.
     */
    private record PixelTarget(Direction face, int pixel) {
    }

    private record Vec3Pair(Vec3 start, Vec3 end) {
    }

    /**
     * Lets replayStencil look up targets without knowing whether the blocks come from a
     * contraption or a sub-level.
     */
    @FunctionalInterface
    private interface PaintSurfaceResolver {
        List<PixelTarget> resolve(BlockPos pos, Direction face, int sideU, int sideV);
    }
}
