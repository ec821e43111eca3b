/*
 * Finds where a view ray or segment strikes the rendered model of a living entity, maps that point
 * to a cell of a 64-by-64 grid on the struck model quad, and draws paint quads and brush outlines
 * on those same quads. Geometry is rebuilt off-screen: the renderer's placement, rotations and
 * animation are applied to a fresh PoseStack and model, then the model's parts are walked (reading
 * ModelPart's cubes and children by reflection) and every four-vertex polygon is recorded through
 * a capturing VertexConsumer as a ModelQuad with a panel id derived from its part path. Raycasting
 * tests the segment against each front-facing quad and keeps the nearest hit, while outline
 * drawing recaptures the quads and finds the struck quad again by panel id. Reflected fields and
 * renderer methods are resolved once and kept in static state shared by all calls.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fenvedor.EntityPaintData;
import com.fenvedor.EntityPaintSurface;
import com.fenvedor.FacePaint;
import com.fenvedor.PaintSurface;
import com.fenvedor.VanillaGridBrush;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class LivingEntityPaintModel {
    /**
     * Model quad ids are this base plus a hash masked to 30 bits, so they run from 1_000_000 to
     * 1_000_000 + 1_073_741_823 = 1_074_741_823, which still fits in an int; isModelPanel treats
     * any id below the base as not a model panel.
     */
    private static final int MODEL_PANEL_BASE = 1_000_000;

    /**
     * Blocks added on every side of the eye-to-reach box, so entities whose box only partly
     * overlaps the segment's box are still tested.
     */
    private static final double SEARCH_PADDING = 4.0D;
    /**
     * Paint quads are pushed this far out along the quad normal so they draw in front of the model
     * surface; the outline offset is larger so outlines sit above the paint.
     */
    private static final float PAINT_OFFSET = 0.0015F;
    private static final float OUTLINE_OFFSET = 0.0025F;
    /**
     * Lengths, UV spans or determinants below this are treated as degenerate.
     */
    private static final double UV_EPSILON = 1.0E-9D;
    /**
     * Tolerance that lets a hit lying just past a quad edge in geometry coordinates still count.
     */
    private static final double UV_PAD = 1.0E-5D;
    /**
     * Reflective lookups keyed by class, name and parameter count; an empty Optional is stored
     * too, so a failed lookup is not repeated on later frames.
     */
    private static final Map<MethodKey, Optional<Method>> METHOD_CACHE = new ConcurrentHashMap<>();
    /**
     * Resolved once at class load; when the field cannot be found or opened, the Optional is empty
     * and every part reports no cubes or no children.
     */
    private static final Optional<Field> MODEL_PART_CUBES_FIELD = modelPartField("cubes");
    private static final Optional<Field> MODEL_PART_CHILDREN_FIELD = modelPartField("children");

    private LivingEntityPaintModel() {
    }

    public static boolean isModelPanel(int panelId) {
        return panelId >= MODEL_PANEL_BASE;
    }

    /**
     * Offset from the model base, e.g. 1_000_042 gives 42.
     */
    public static int panelIndex(int panelId) {
        return panelId - MODEL_PANEL_BASE;
    }

    @Nullable
    public static EntityPaintSurface.Hit findHit(Player player, double reach, float partialTick) {
        Level level = player.level();
        Vec3 eye = player.getEyePosition(partialTick);
        Vec3 look = player.getViewVector(partialTick);
        Vec3 end = eye.add(look.scale(reach));
        AABB searchBox = new AABB(eye, end).inflate(SEARCH_PADDING);
        EntityPaintSurface.Hit bestHit = null;

        for (Entity entity : level.getEntities(player, searchBox, candidate -> EntityPaintData.isPaintableEntity(candidate) && EntityPaintData.isLivingPaintTarget(candidate))) {
            EntityPaintSurface.Hit hit = raycast(entity, eye, end, partialTick);
            if (hit != null && (bestHit == null || hit.distanceSqr() < bestHit.distanceSqr())) {
                bestHit = hit;
            }
        }

        return bestHit;
    }

    @Nullable
    public static EntityPaintSurface.Hit findHit(Entity entity, Player player, double reach, float partialTick) {
        if (!EntityPaintData.isLivingPaintTarget(entity)) {
            return null;
        }
        Vec3 eye = player.getEyePosition(partialTick);
        Vec3 end = eye.add(player.getViewVector(partialTick).scale(reach));
        return raycast(entity, eye, end, partialTick);
    }

    @Nullable
    public static EntityPaintSurface.Hit findHit(Entity entity, Vec3 start, Vec3 end, float partialTick) {
        if (!EntityPaintData.isLivingPaintTarget(entity)) {
            return null;
        }
        return raycast(entity, start, end, partialTick);
    }

    /**
     * Part traversal is preferred because it gives ids built from part paths; only when it yields
     * nothing is the whole model rendered into one capturing consumer, whose quads all take ids
     * from path "fallback", cube index -1 and a running polygon index.
     */
    public static List<ModelQuad> captureQuads(EntityModel<?> model, PoseStack poseStack) {
        List<ModelQuad> quads = captureModelPartQuads(model, poseStack);
        if (!quads.isEmpty()) {
            return quads;
        }
        CapturingVertexConsumer consumer = new CapturingVertexConsumer();
        try {
            // Light and overlay 0 and color -1 only satisfy the signature; the capturing consumer
            // ignores all three.
            model.renderToBuffer(poseStack, consumer, 0, 0, -1);
        } catch (RuntimeException ignored) {
            return List.of();
        }
        return consumer.quads();
    }

    public static void emitPaintQuad(VertexConsumer consumer, ModelQuad quad, int light) {
        emitPaintQuad(consumer, quad, light, PAINT_OFFSET);
    }

    /**
     * Emits the four corners in paint-UV order (0,0), (1,0), (1,1), (0,1) with the same texture
     * coordinates, so a 0..1 texture covers exactly the face's normalized paint area even when the
     * face's UVs are mirrored; position() does the paint-to-geometry mapping.
     */
    public static void emitPaintQuad(VertexConsumer consumer, ModelQuad quad, int light, float offset) {
        emitPaintVertex(consumer, quad, quad.position(0.0F, 0.0F, 0.0F), offset, 0.0F, 0.0F, light);
        emitPaintVertex(consumer, quad, quad.position(1.0F, 0.0F, 0.0F), offset, 1.0F, 0.0F, light);
        emitPaintVertex(consumer, quad, quad.position(1.0F, 1.0F, 0.0F), offset, 1.0F, 1.0F, light);
        emitPaintVertex(consumer, quad, quad.position(0.0F, 1.0F, 0.0F), offset, 0.0F, 1.0F, light);
    }

    public static boolean emitOutline(
            Matrix4f pose,
            VertexConsumer consumer,
            EntityPaintSurface.Hit hit,
            int brushSize,
            float red,
            float green,
            float blue,
            float alpha,
            float partialTick
    ) {
        // Quads are captured again at this partial tick, so the outline follows the model's
        // current pose rather than the pose at the time of the hit.
        List<ModelQuad> quads = captureQuads(hit.entity(), partialTick);
        ModelQuad quad = quadByPanelId(quads, hit.panelId());
        // The struck quad can be missing now, for example when its part is hidden this frame;
        // nothing is drawn and false is returned.
        if (quad == null) {
            return false;
        }

        // The four edges run u0,v0 to u1,v0 to u1,v1 to u0,v1 and back, closing the rectangle.
        PaintSurface.PixelBounds bounds = pixelBounds(hit.pixel(), brushSize);
        emitLine(pose, consumer, quad, bounds.u0(), bounds.v0(), bounds.u1(), bounds.v0(), red, green, blue, alpha);
        emitLine(pose, consumer, quad, bounds.u1(), bounds.v0(), bounds.u1(), bounds.v1(), red, green, blue, alpha);
        emitLine(pose, consumer, quad, bounds.u1(), bounds.v1(), bounds.u0(), bounds.v1(), red, green, blue, alpha);
        emitLine(pose, consumer, quad, bounds.u0(), bounds.v1(), bounds.u0(), bounds.v0(), red, green, blue, alpha);
        return true;
    }

    @Nullable
    public static ModelQuad quadByPanelId(List<ModelQuad> quads, int panelId) {
        for (ModelQuad quad : quads) {
            if (quad.panelId() == panelId) {
                return quad;
            }
        }
        return null;
    }

    private static void emitLine(
            Matrix4f pose,
            VertexConsumer consumer,
            ModelQuad quad,
            float u0,
            float v0,
            float u1,
            float v1,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        // Both endpoints go through paint-to-geometry mapping, so a straight edge in paint space
        // stays on the face even when the face's UVs are rotated or mirrored.
        Vec3 start = quad.position(u0, v0, OUTLINE_OFFSET);
        Vec3 end = quad.position(u1, v1, OUTLINE_OFFSET);
        // Each segment is two vertices that carry its unit direction as the normal, the vertex
        // layout line render types use.
        Vec3 normal = end.subtract(start).normalize();
        consumer.addVertex(pose, (float) start.x, (float) start.y, (float) start.z)
                .setColor(red, green, blue, alpha)
                .setNormal((float) normal.x, (float) normal.y, (float) normal.z);
        consumer.addVertex(pose, (float) end.x, (float) end.y, (float) end.z)
                .setColor(red, green, blue, alpha)
                .setNormal((float) normal.x, (float) normal.y, (float) normal.z);
    }

    /**
     * Uses addVertex without a matrix, so the quad's coordinates reach the consumer unchanged; the
     * caller's consumer decides any camera transform.
     */
    private static void emitPaintVertex(VertexConsumer consumer, ModelQuad quad, Vec3 position, float offset, float u, float v, int light) {
        Vec3 offsetPosition = position.add(quad.normal().scale(offset));
        Vec3 normal = quad.normal();
        consumer.addVertex((float) offsetPosition.x, (float) offsetPosition.y, (float) offsetPosition.z)
                .setColor(0xFFFFFFFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal((float) normal.x, (float) normal.y, (float) normal.z);
    }

    @Nullable
    private static EntityPaintSurface.Hit raycast(Entity entity, Vec3 start, Vec3 end, float partialTick) {
        List<ModelQuad> quads = captureQuads(entity, partialTick);
        QuadHit best = null;
        for (ModelQuad quad : quads) {
            QuadHit hit = intersect(quad, start, end);
            if (hit != null && (best == null || hit.distanceSqr() < best.distanceSqr())) {
                best = hit;
            }
        }
        if (best == null) {
            return null;
        }
        return new EntityPaintSurface.Hit(entity, best.face(), best.panelId(), best.pixel(), best.distanceSqr());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<ModelQuad> captureQuads(Entity entity, float partialTick) {
        if (!(entity instanceof LivingEntity livingEntity)) {
            return List.of();
        }

        // The raw renderer type lets getRenderOffset take the entity without wildcard capture
        // errors.
        EntityRenderer rawRenderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
        if (!(rawRenderer instanceof LivingEntityRenderer<?, ?> livingRenderer)) {
            return List.of();
        }

        EntityModel<?> model = livingRenderer.getModel();
        // A new stack starts at identity, so after the world translation below every captured
        // coordinate is in world space.
        PoseStack poseStack = new PoseStack();
        Vec3 interpolatedPosition = interpolatedPosition(entity, partialTick);
        Vec3 renderOffset = rawRenderer.getRenderOffset(entity, partialTick);
        poseStack.translate(
                interpolatedPosition.x + renderOffset.x,
                interpolatedPosition.y + renderOffset.y,
                interpolatedPosition.z + renderOffset.z
        );

        if (!setupLivingModelAndPose(livingRenderer, livingEntity, model, poseStack, partialTick)) {
            return List.of();
        }
        return filterQuadsToEntityBounds(livingEntity, LivingEntityPaintLayerFix.captureRenderedQuads(model, poseStack));
    }

    /**
     * Keeps quads whose center lies inside the entity box grown by padding, which drops stray
     * geometry far from the body; if that would drop every quad, the unfiltered list is returned
     * instead. For a 0.6 by 1.8 box: sides grow by max(0.75, 0.48) = 0.75, the bottom by max(0.2,
     * 0.216) = 0.216 and the top by max(0.05, 0.072) = 0.072.
     */
    private static List<ModelQuad> filterQuadsToEntityBounds(LivingEntity entity, List<ModelQuad> quads) {
        if (quads.isEmpty()) {
            return quads;
        }

        double horizontalPadding = Math.max(0.75D, entity.getBbWidth() * 0.8D);
        double lowerPadding = Math.max(0.2D, entity.getBbHeight() * 0.12D);
        double upperPadding = upperBoundsPadding(entity);
        AABB bounds = entity.getBoundingBox();
        AABB expanded = new AABB(
                bounds.minX - horizontalPadding,
                bounds.minY - lowerPadding,
                bounds.minZ - horizontalPadding,
                bounds.maxX + horizontalPadding,
                bounds.maxY + upperPadding,
                bounds.maxZ + horizontalPadding
        );

        ArrayList<ModelQuad> filtered = new ArrayList<>(quads.size());
        for (ModelQuad quad : quads) {
            if (contains(expanded, quad.center())) {
                filtered.add(quad);
            }
        }

        return filtered.isEmpty() ? quads : List.copyOf(filtered);
    }

    /**
     * Horse types get far more room above the box: a 1.6 tall horse gets max(0.8, 0.72) = 0.8,
     * while other entities get at least 0.05.
     */
    private static double upperBoundsPadding(LivingEntity entity) {
        if (entity instanceof AbstractHorse) {
            return Math.max(0.8D, entity.getBbHeight() * 0.45D);
        }
        return Math.max(0.05D, entity.getBbHeight() * 0.04D);
    }

    /**
     * Inclusive on both the min and max faces, so a center lying exactly on the boundary is kept.
     */
    private static boolean contains(AABB box, Vec3 point) {
        return point.x >= box.minX && point.x <= box.maxX
                && point.y >= box.minY && point.y <= box.maxY
                && point.z >= box.minZ && point.z <= box.maxZ;
    }

    /**
     * Every part reachable below any root is gathered first; roots found in that set are skipped
     * so they are captured through their parent with the parent's transform, and the identity set
     * captured ensures no part is drawn twice.
     */
    private static List<ModelQuad> captureModelPartQuads(EntityModel<?> model, PoseStack poseStack) {
        List<PartRoot> roots = partRoots(model);
        if (roots.isEmpty()) {
            return List.of();
        }

        ArrayList<ModelQuad> quads = new ArrayList<>();
        // Identity sets compare ModelPart by reference, so two parts with equal contents are still
        // tracked separately.
        Set<ModelPart> captured = Collections.newSetFromMap(new IdentityHashMap<>());
        // Roots that also sit under another root are captured only through that parent, so they
        // keep the parent's transform.
        Set<ModelPart> nested = Collections.newSetFromMap(new IdentityHashMap<>());
        for (PartRoot root : roots) {
            collectDescendants(root.part(), nested);
        }
        for (PartRoot root : roots) {
            if (nested.contains(root.part()) || !captured.add(root.part())) {
                continue;
            }
            // Each top-level root starts from a copy of the incoming pose.
            PoseStack rootPose = copyPoseStack(poseStack);
            captureModelPart(model, root.path(), root.part(), rootPose, quads, captured);
        }
        return List.copyOf(quads);
    }

    /**
     * Depth-first; a part already in the set is not descended again, so shared subtrees or cycles
     * recurse only once.
     */
    private static void collectDescendants(ModelPart part, Set<ModelPart> descendants) {
        for (ModelPart child : modelPartChildren(part).values()) {
            if (descendants.add(child)) {
                collectDescendants(child, descendants);
            }
        }
    }

    /**
     * Returns before pushing for invisible parts, which hides their whole subtree, for filtered
     * paths, and for parts with neither cubes nor children; otherwise it pushes, applies the
     * part's transform, records its cubes unless skipDraw is set, recurses into the children and
     * pops, keeping the stack balanced.
     */
    private static void captureModelPart(
            EntityModel<?> model,
            String path,
            ModelPart part,
            PoseStack poseStack,
            List<ModelQuad> quads,
            Set<ModelPart> captured
    ) {
        if (!part.visible) {
            return;
        }
        if (!shouldCaptureModelPart(model, path)) {
            return;
        }

        List<ModelPart.Cube> cubes = modelPartCubes(part);
        Map<String, ModelPart> children = modelPartChildren(part);
        if (cubes.isEmpty() && children.isEmpty()) {
            return;
        }

        poseStack.pushPose();
        part.translateAndRotate(poseStack);

        if (!part.skipDraw) {
            PoseStack.Pose pose = poseStack.last();
            for (int cubeIndex = 0; cubeIndex < cubes.size(); cubeIndex++) {
                // One consumer per cube restarts the polygon index, so an id depends only on the
                // part path, cube index and polygon index.
                CapturingVertexConsumer consumer = new CapturingVertexConsumer(path, cubeIndex);
                // Cube vertices come out already multiplied by the current pose, so the quads are
                // in the stack's coordinate space.
                cubes.get(cubeIndex).compile(pose, consumer, 0, 0, -1);
                quads.addAll(consumer.quads());
            }
        }

        for (Map.Entry<String, ModelPart> child : children.entrySet()) {
            // A child is marked captured before its own visibility check, so a hidden child
            // reached first here is not captured later through any other route.
            if (!captured.add(child.getValue())) {
                continue;
            }
            // Paths grow as "root/body/head", so ids stay the same across frames while the child
            // keys stay the same.
            captureModelPart(model, path + "/" + child.getKey(), child.getValue(), poseStack, quads, captured);
        }
        poseStack.popPose();
    }

    /**
     * For models whose class name starts with the listed package prefix, the part named by the
     * last path segment, lower-cased, is skipped when it is hat, hat_rim, hatrim or hair or starts
     * with "cube_"; e.g. "root/head/Hair" yields "hair" and is skipped along with its subtree.
     */
    private static boolean shouldCaptureModelPart(EntityModel<?> model, String path) {
        if (!isFemaleVillagersModel(model)) {
            return true;
        }

        String normalized = path.toLowerCase(Locale.ROOT);
        String partName = normalized.substring(normalized.lastIndexOf('/') + 1);
        return !(partName.equals("hat")
                || partName.equals("hat_rim")
                || partName.equals("hatrim")
                || partName.equals("hair")
                || partName.startsWith("cube_"));
    }

    private static boolean isFemaleVillagersModel(EntityModel<?> model) {
        return model.getClass().getName().startsWith("daripher.femalevillagers.");
    }

    @SuppressWarnings("unchecked")
    private static List<ModelPart.Cube> modelPartCubes(ModelPart part) {
        if (MODEL_PART_CUBES_FIELD.isEmpty()) {
            return List.of();
        }
        try {
            Object value = MODEL_PART_CUBES_FIELD.get().get(part);
            return value instanceof List<?> list ? (List<ModelPart.Cube>) list : List.of();
        } catch (IllegalAccessException | RuntimeException ignored) {
            return List.of();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, ModelPart> modelPartChildren(ModelPart part) {
        if (MODEL_PART_CHILDREN_FIELD.isEmpty()) {
            return Map.of();
        }
        try {
            Object value = MODEL_PART_CHILDREN_FIELD.get().get(part);
            return value instanceof Map<?, ?> map ? (Map<String, ModelPart>) map : Map.of();
        } catch (IllegalAccessException | RuntimeException ignored) {
            return Map.of();
        }
    }

    /**
     * Looks only at fields declared directly on ModelPart; a missing field or denied access gives
     * an empty Optional.
     */
    private static Optional<Field> modelPartField(String name) {
        try {
            Field field = ModelPart.class.getDeclaredField(name);
            field.setAccessible(true);
            return Optional.of(field);
        } catch (NoSuchFieldException | RuntimeException ignored) {
            return Optional.empty();
        }
    }

    /**
     * The copy holds only the source's top pose and normal matrices, so pushes and pops on the
     * copy never touch the source stack.
     */
    private static PoseStack copyPoseStack(PoseStack poseStack) {
        PoseStack copy = new PoseStack();
        copy.last().pose().set(poseStack.last().pose());
        copy.last().normal().set(poseStack.last().normal());
        return copy;
    }

    /**
     * A hierarchical model has one root named "root"; other models contribute every field whose
     * type is ModelPart or a subtype, across the whole class chain, sorted by declaring class name
     * then field name, because getDeclaredFields order is unspecified and capture order decides
     * which path a shared part is recorded under. Null or unreadable fields are skipped.
     */
    private static List<PartRoot> partRoots(EntityModel<?> model) {
        ArrayList<PartRoot> roots = new ArrayList<>();
        if (model instanceof HierarchicalModel<?> hierarchicalModel) {
            roots.add(new PartRoot("root", hierarchicalModel.root()));
            return roots;
        }

        ArrayList<Field> fields = new ArrayList<>();
        Class<?> type = model.getClass();
        while (type != null) {
            for (Field field : type.getDeclaredFields()) {
                if (ModelPart.class.isAssignableFrom(field.getType())) {
                    fields.add(field);
                }
            }
            type = type.getSuperclass();
        }

        fields.sort(Comparator.comparing((Field field) -> field.getDeclaringClass().getName()).thenComparing(Field::getName));
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                Object value = field.get(model);
                if (value instanceof ModelPart part) {
                    roots.add(new PartRoot(field.getName(), part));
                }
            } catch (IllegalAccessException | RuntimeException ignored) {
            }
        }
        return roots;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean setupLivingModelAndPose(LivingEntityRenderer renderer, LivingEntity entity, EntityModel model, PoseStack poseStack, float partialTick) {
        // Calls the renderer's two-argument getAttackAnim by name; if it is missing, fails or
        // returns a non-number, the entity's own attack animation is used.
        model.attackTime = invokeFloat(renderer, "getAttackAnim", entity.getAttackAnim(partialTick), entity, partialTick);
        model.riding = entity.isPassenger() && entity.getVehicle() != null;
        model.young = entity.isBaby();
        float bodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        float headYaw = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
        float headYawRelative = headYaw - bodyYaw;

        // With a living vehicle, head yaw relative to the vehicle is wrapped and clamped to
        // -85..85, the body follows by that amount, and past 50 degrees (2500 = 50 squared) it
        // turns 20% more. Head 100, vehicle 0: 100 clamps to 85, body = 15, 7225 > 2500 so body =
        // 15 + 17 = 32, head relative = 68.
        if (model.riding && entity.getVehicle() instanceof LivingEntity vehicle) {
            float vehicleYaw = Mth.rotLerp(partialTick, vehicle.yBodyRotO, vehicle.yBodyRot);
            float clampedHeadYawRelative = Mth.wrapDegrees(headYaw - vehicleYaw);
            float clamp = 85.0F;
            if (clampedHeadYawRelative < -clamp) {
                clampedHeadYawRelative = -clamp;
            }
            if (clampedHeadYawRelative >= clamp) {
                clampedHeadYawRelative = clamp;
            }
            bodyYaw = headYaw - clampedHeadYawRelative;
            if (clampedHeadYawRelative * clampedHeadYawRelative > 2500.0F) {
                bodyYaw += clampedHeadYawRelative * 0.2F;
            }
            headYawRelative = headYaw - bodyYaw;
        }

        float pitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        // Upside-down entities get both pitch and relative head yaw negated.
        if (LivingEntityRenderer.isEntityUpsideDown(entity)) {
            pitch *= -1.0F;
            headYawRelative *= -1.0F;
        }

        headYawRelative = Mth.wrapDegrees(headYawRelative);
        Direction bedOrientation;
        // A sleeping entity is shifted against its bed direction by standing eye height minus 0.1,
        // e.g. 1.62 gives 1.52 blocks.
        if (entity.hasPose(Pose.SLEEPING) && (bedOrientation = entity.getBedOrientation()) != null) {
            float bedOffset = entity.getEyeHeight(Pose.STANDING) - 0.1F;
            poseStack.translate(-bedOrientation.getStepX() * bedOffset, 0.0F, -bedOrientation.getStepZ() * bedOffset);
        }

        float scale = entity.getScale();
        poseStack.scale(scale, scale, scale);
        // Falls back to the entity's age in ticks plus the partial tick when the renderer has no
        // readable getBob.
        float bob = invokeFloat(renderer, "getBob", entity.tickCount + partialTick, entity, partialTick);
        // When the renderer has no six-argument setupRotations or the call throws, the local
        // version below applies the rotations instead.
        if (!invokeVoid(renderer, "setupRotations", entity, poseStack, bob, bodyYaw, partialTick, scale)) {
            defaultSetupRotations(entity, poseStack, bob, bodyYaw, partialTick, scale);
        }
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        invokeVoid(renderer, "scale", entity, poseStack, partialTick);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        float walkAnimationSpeed = 0.0F;
        float walkAnimationPosition = 0.0F;
        // Walk animation is applied only to living entities that are not riding; babies' position
        // is tripled and speed is capped at 1, otherwise both stay 0.
        if (!model.riding && entity.isAlive()) {
            walkAnimationSpeed = entity.walkAnimation.speed(partialTick);
            walkAnimationPosition = entity.walkAnimation.position(partialTick);
            if (entity.isBaby()) {
                walkAnimationPosition *= 3.0F;
            }
            if (walkAnimationSpeed > 1.0F) {
                walkAnimationSpeed = 1.0F;
            }
        }

        try {
            model.prepareMobModel(entity, walkAnimationPosition, walkAnimationSpeed, partialTick);
            model.setupAnim(entity, walkAnimationPosition, walkAnimationSpeed, bob, headYawRelative, pitch);
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Applies body yaw unless sleeping, then at most one of death tilt, spin-attack spin, sleeping
     * orientation or upside-down flip, checked in that order. Death example: deathTime 5, partial
     * 0 gives (5 - 1) / 20 * 1.6 = 0.32, square root about 0.566, so about 51 degrees about Z; the
     * tilt reaches its 90 degree cap once deathTime plus partial reaches 13.5.
     */
    private static void defaultSetupRotations(LivingEntity entity, PoseStack poseStack, float bob, float bodyYaw, float partialTick, float scale) {
        if (!entity.hasPose(Pose.SLEEPING)) {
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyYaw));
        }

        if (entity.deathTime > 0) {
            float deathProgress = ((float) entity.deathTime + partialTick - 1.0F) / 20.0F * 1.6F;
            deathProgress = Mth.sqrt(deathProgress);
            if (deathProgress > 1.0F) {
                deathProgress = 1.0F;
            }
            poseStack.mulPose(Axis.ZP.rotationDegrees(deathProgress * 90.0F));
        } else if (entity.isAutoSpinAttack()) {
            poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F - entity.getXRot()));
            poseStack.mulPose(Axis.YP.rotationDegrees(((float) entity.tickCount + partialTick) * -75.0F));
        } else if (entity.hasPose(Pose.SLEEPING)) {
            Direction bedOrientation = entity.getBedOrientation();
            float sleepingRotation = bedOrientation == null ? bodyYaw : sleepDirectionToRotation(bedOrientation);
            poseStack.mulPose(Axis.YP.rotationDegrees(sleepingRotation));
            poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(270.0F));
        } else if (LivingEntityRenderer.isEntityUpsideDown(entity)) {
            // Height is divided by scale because the stack has already been scaled by it.
            poseStack.translate(0.0F, (entity.getBbHeight() + 0.1F) / scale, 0.0F);
            poseStack.mulPose(Axis.ZP.rotationDegrees(180.0F));
        }
    }

    /**
     * Maps the bed direction to a yaw; up or down map to 0.
     */
    private static float sleepDirectionToRotation(Direction direction) {
        return switch (direction) {
            case SOUTH -> 90.0F;
            case WEST -> 0.0F;
            case NORTH -> 270.0F;
            case EAST -> 180.0F;
            default -> 0.0F;
        };
    }

    @Nullable
    private static QuadHit intersect(ModelQuad quad, Vec3 start, Vec3 end) {
        Vec3 direction = end.subtract(start);
        double denominator = quad.normal().dot(direction);
        // Only front-facing quads can be hit.
        if (denominator >= -1.0E-7D) {
            return null;
        }

        double distance = quad.normal().dot(quad.p0().subtract(start)) / denominator;
        if (distance < 0.0D || distance > 1.0D) {
            return null;
        }

        Vec3 point = start.add(direction.scale(distance));
        // The plane point must also fall inside the quad; uv returns null otherwise.
        Uv uv = quad.uv(point);
        if (uv == null) {
            return null;
        }

        // The face is the axis direction nearest the quad normal, and the squared distance from
        // start ranks hits.
        Direction face = Direction.getNearest(quad.normal());
        return new QuadHit(quad.panelId(), face, pixelForUv(uv.u(), uv.v()), point.distanceToSqr(start));
    }

    /**
     * Splits the clamped index into x = pixel % 64 and y = pixel / 64, takes a half-width of
     * max(1, brush) / 2, clamps the box to 0..63, snaps its edges through VanillaGridBrush, and
     * converts cells to 0..1 with the max edge exclusive. Pixel 130, brush 3: center (2,2), cells
     * 1..3, so before snapping the span is 1/64 to 4/64.
     */
    private static PaintSurface.PixelBounds pixelBounds(int pixel, int brushSize) {
        int safePixel = Mth.clamp(pixel, 0, 4095);
        int centerX = safePixel % 64;
        int centerY = safePixel / 64;
        int radius = Math.max(1, brushSize) / 2;
        int minX = centerX - radius;
        int minY = centerY - radius;
        int maxX = centerX + radius;
        int maxY = centerY + radius;

        minX = Math.max(0, minX);
        minY = Math.max(0, minY);
        maxX = Math.min(63, maxX);
        maxY = Math.min(63, maxY);

        int snappedMinX = VanillaGridBrush.snapMinX(safePixel, brushSize, minX);
        int snappedMinY = VanillaGridBrush.snapMinY(safePixel, brushSize, minY);
        int snappedMaxX = VanillaGridBrush.snapMaxX(safePixel, brushSize, maxX);
        int snappedMaxY = VanillaGridBrush.snapMaxY(safePixel, brushSize, maxY);

        float pixelSize = 1.0F / 64.0F;
        return new PaintSurface.PixelBounds(
                snappedMinX * pixelSize,
                snappedMinY * pixelSize,
                (snappedMaxX + 1) * pixelSize,
                (snappedMaxY + 1) * pixelSize
        );
    }

    /**
     * Clamping just below 1 keeps u = 1.0 in cell 63 instead of 64; u = 0.5 gives cell 32.
     */
    private static int pixelForUv(double normalizedU, double normalizedV) {
        int x = Math.min(63, (int) (Mth.clamp(normalizedU, 0.0D, Math.nextDown(1.0D)) * 64.0D));
        int y = Math.min(63, (int) (Mth.clamp(normalizedV, 0.0D, Math.nextDown(1.0D)) * 64.0D));
        return FacePaint.index(x, y);
    }

    /**
     * Matches by name and argument count only, not parameter types; primitive arguments are boxed
     * and unboxed by reflection, and a missing method, failure or non-number result gives the
     * fallback.
     */
    private static float invokeFloat(Object target, String methodName, float fallback, Object... args) {
        Optional<Method> method = methodFor(target.getClass(), methodName, args.length);
        if (method.isEmpty()) {
            return fallback;
        }

        try {
            Object result = method.get().invoke(target, args);
            return result instanceof Number number ? number.floatValue() : fallback;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * True only when a matching method was found and invoked without throwing.
     */
    private static boolean invokeVoid(Object target, String methodName, Object... args) {
        Optional<Method> method = methodFor(target.getClass(), methodName, args.length);
        if (method.isEmpty()) {
            return false;
        }

        try {
            method.get().invoke(target, args);
            return true;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    private static Optional<Method> methodFor(Class<?> type, String methodName, int parameterCount) {
        return METHOD_CACHE.computeIfAbsent(new MethodKey(type, methodName, parameterCount), key -> resolveMethod(key.type(), key.name(), key.parameterCount()));
    }

    /**
     * Searches from the most derived class upward, so a subclass override is found before the one
     * it overrides; only declared methods, private ones included, are checked, not interface
     * defaults, and the first name-and-count match in a class wins.
     */
    private static Optional<Method> resolveMethod(Class<?> type, String methodName, int parameterCount) {
        Class<?> current = type;
        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == parameterCount) {
                    method.setAccessible(true);
                    return Optional.of(method);
                }
            }
            current = current.getSuperclass();
        }
        return Optional.empty();
    }

    /**
     * Blends the previous tick's position with the current one by the partial tick.
     */
    private static Vec3 interpolatedPosition(Entity entity, float partialTick) {
        double x = Mth.lerp(partialTick, entity.xOld, entity.getX());
        double y = Mth.lerp(partialTick, entity.yOld, entity.getY());
        double z = Mth.lerp(partialTick, entity.zOld, entity.getZ());
        return new Vec3(x, y, z);
    }

    private static Vec3 lerp(Vec3 start, Vec3 end, double t) {
        return new Vec3(Mth.lerp(t, start.x, end.x), Mth.lerp(t, start.y, end.y), Mth.lerp(t, start.z, end.z));
    }

    private static UvBounds uvBounds(Vertex first, Vertex second, Vertex third, Vertex fourth) {
        double minU = Math.min(Math.min(first.u(), second.u()), Math.min(third.u(), fourth.u()));
        double maxU = Math.max(Math.max(first.u(), second.u()), Math.max(third.u(), fourth.u()));
        double minV = Math.min(Math.min(first.v(), second.v()), Math.min(third.v(), fourth.v()));
        double maxV = Math.max(Math.max(first.v(), second.v()), Math.max(third.v(), fourth.v()));
        return new UvBounds(minU, maxU, minV, maxV);
    }

    /**
     * Maps a vertex's atlas UV into 0..1 within the quad's own UV rectangle, so each face gets its
     * own paint grid wherever it sits in the texture; a span below UV_EPSILON maps to 0. With u
     * spanning 0.25..0.375, u 0.375 gives 1.0.
     */
    private static Uv normalizedUv(Vertex vertex, UvBounds bounds) {
        double uScale = bounds.maxU() - bounds.minU();
        double vScale = bounds.maxV() - bounds.minV();
        double x = uScale < UV_EPSILON ? 0.0D : (vertex.u() - bounds.minU()) / uScale;
        double y = vScale < UV_EPSILON ? 0.0D : (vertex.v() - bounds.minV()) / vScale;
        return new Uv(Mth.clamp(x, 0.0D, 1.0D), Mth.clamp(y, 0.0D, 1.0D));
    }

    /**
     * Different path, cube and polygon triples can hash to the same id; the mask keeps the hash
     * non-negative so the sum never overflows.
     */
    private static int modelPanelId(String partPath, int cubeIndex, int polygonIndex) {
        return MODEL_PANEL_BASE + (Objects.hash(partPath, cubeIndex, polygonIndex) & 0x3FFFFFFF);
    }

    /**
     * Corners are kept in emission order: p0 to p1 is the geometric u edge, p0 to p3 the geometric
     * v edge, p2 the far corner; uv0..uv3 are the corners' normalized paint coordinates and normal
     * is unit length.
     */
    public record ModelQuad(int panelId, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, Vec3 normal, Uv uv0, Uv uv1, Uv uv2, Uv uv3) {
        public Vec3 center() {
            return new Vec3(
                    (p0.x + p1.x + p2.x + p3.x) * 0.25D,
                    (p0.y + p1.y + p2.y + p3.y) * 0.25D,
                    (p0.z + p1.z + p2.z + p3.z) * 0.25D
            );
        }

        public ModelQuad translated(Vec3 offset) {
            return new ModelQuad(
                    panelId,
                    p0.add(offset),
                    p1.add(offset),
                    p2.add(offset),
                    p3.add(offset),
                    normal,
                    uv0,
                    uv1,
                    uv2,
                    uv3
            );
        }

        /**
         * Converts paint UV to geometric UV, takes the bilinear point on the quad, then pushes it
         * offset units along the normal.
         */
        public Vec3 position(float u, float v, float offset) {
            GeometryUv geometryUv = geometryUvForPaintUv(u, v);
            return geometryPosition(geometryUv.u(), geometryUv.v()).add(normal.scale(offset));
        }

        @Nullable
        public Uv uv(Vec3 point) {
            Vec3 e1 = p1.subtract(p0);
            Vec3 e2 = p3.subtract(p0);
            double uu = e1.lengthSqr();
            double vv = e2.lengthSqr();
            if (uu < UV_EPSILON || vv < UV_EPSILON) {
                return null;
            }

            Vec3 delta = point.subtract(p0);
            double geometryU = delta.dot(e1) / uu;
            double geometryV = delta.dot(e2) / vv;
            if (geometryU < -UV_PAD || geometryU > 1.0D + UV_PAD || geometryV < -UV_PAD || geometryV > 1.0D + UV_PAD) {
                return null;
            }

            if (geometryPosition(Mth.clamp(geometryU, 0.0D, 1.0D), Mth.clamp(geometryV, 0.0D, 1.0D)).distanceToSqr(point) > 1.0E-4D) {
                return null;
            }

            double u = uv0.u()
                    + geometryU * (uv1.u() - uv0.u())
                    + geometryV * (uv3.u() - uv0.u());
            double v = uv0.v()
                    + geometryU * (uv1.v() - uv0.v())
                    + geometryV * (uv3.v() - uv0.v());
            return new Uv(Mth.clamp(u, 0.0D, Math.nextDown(1.0D)), Mth.clamp(v, 0.0D, Math.nextDown(1.0D)));
        }

        /**
         * Blends along p0-p1 and p3-p2 by u, then between those two points by v.
         */
        private Vec3 geometryPosition(double u, double v) {
            return lerp(lerp(p0, p1, u), lerp(p3, p2, u), v);
        }

        /**
         * Inverts the map uv0 + gU * (a, c) + gV * (b, d) from uv() by Cramer's rule; a
         * determinant below UV_EPSILON treats paint UV as geometric UV. Mirrored face uv0 (1,0),
         * uv1 (0,0), uv3 (1,1): a = -1, d = 1, determinant -1, so paint (0.25, 0.5) gives geometry
         * (0.75, 0.5).
         */
        private GeometryUv geometryUvForPaintUv(double u, double v) {
            double a = uv1.u() - uv0.u();
            double b = uv3.u() - uv0.u();
            double c = uv1.v() - uv0.v();
            double d = uv3.v() - uv0.v();
            double determinant = a * d - b * c;
            if (Math.abs(determinant) < UV_EPSILON) {
                return new GeometryUv(Mth.clamp(u, 0.0D, 1.0D), Mth.clamp(v, 0.0D, 1.0D));
            }

            double deltaU = u - uv0.u();
            double deltaV = v - uv0.v();
            double geometryU = (deltaU * d - b * deltaV) / determinant;
            double geometryV = (a * deltaV - deltaU * c) / determinant;
            return new GeometryUv(Mth.clamp(geometryU, 0.0D, 1.0D), Mth.clamp(geometryV, 0.0D, 1.0D));
        }
    }

    private record Uv(double u, double v) {
    }

    private record QuadHit(int panelId, Direction face, int pixel, double distanceSqr) {
    }

    private record UvBounds(double minU, double maxU, double minV, double maxV) {
    }

    private record GeometryUv(double u, double v) {
    }

    private record Vertex(Vec3 position, Vec3 normal, float u, float v) {
    }

    /**
     * The path prefixes every descendant's path and therefore feeds every panel id below this
     * root.
     */
    private record PartRoot(String path, ModelPart part) {
    }

    /**
     * Record equality makes two lookups with the same class, name and parameter count share one
     * cache entry.
     */
    private record MethodKey(Class<?> type, String name, int parameterCount) {
    }

    /**
     * A vertex is stored when setNormal is called, using the position and UV from the latest
     * addVertex and setUv, so setNormal must come last in each vertex's chain; each fourth stored
     * vertex forms a quad. Color, overlay and light are ignored.
     */
    private static final class CapturingVertexConsumer implements VertexConsumer {
        private final List<ModelQuad> quads = new ArrayList<>();
        private final List<Vertex> vertices = new ArrayList<>(4);
        private final String path;
        private final int cubeIndex;
        /**
         * Advanced only for quads that are kept, so a dropped degenerate quad does not shift the
         * ids of later ones.
         */
        private int polygonIndex;
        private float x;
        private float y;
        private float z;
        private float u;
        private float v;

        /**
         * Ids for whole-model capture come from the "fallback" path and cube index -1.
         */
        private CapturingVertexConsumer() {
            this("fallback", -1);
        }

        private CapturingVertexConsumer(String path, int cubeIndex) {
            this.path = path;
            this.cubeIndex = cubeIndex;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float normalX, float normalY, float normalZ) {
            // A near-zero normal is stored as zero, which makes addQuad derive one from the corner
            // positions.
            Vec3 normal = new Vec3(normalX, normalY, normalZ);
            if (normal.lengthSqr() < 1.0E-9D) {
                normal = Vec3.ZERO;
            } else {
                normal = normal.normalize();
            }
            vertices.add(new Vertex(new Vec3(x, y, z), normal, u, v));
            if (vertices.size() == 4) {
                addQuad();
                vertices.clear();
            }
            return this;
        }

        /**
         * Uses the first vertex's normal; if it is zero, takes the cross product of edges p0-p1
         * and p0-p3, and a quad whose corners collapse to zero area is dropped without using an
         * id.
         */
        private void addQuad() {
            Vertex v0 = vertices.get(0);
            Vertex v1 = vertices.get(1);
            Vertex v2 = vertices.get(2);
            Vertex v3 = vertices.get(3);
            Vec3 normal = v0.normal();
            if (normal.lengthSqr() < 1.0E-9D) {
                Vec3 computed = v1.position().subtract(v0.position()).cross(v3.position().subtract(v0.position()));
                normal = computed.lengthSqr() < 1.0E-9D ? Vec3.ZERO : computed.normalize();
            }
            if (normal.lengthSqr() < 1.0E-9D) {
                return;
            }

            UvBounds bounds = uvBounds(v0, v1, v2, v3);
            quads.add(new ModelQuad(
                    modelPanelId(path, cubeIndex, polygonIndex++),
                    v0.position(),
                    v1.position(),
                    v2.position(),
                    v3.position(),
                    normal,
                    normalizedUv(v0, bounds),
                    normalizedUv(v1, bounds),
                    normalizedUv(v2, bounds),
                    normalizedUv(v3, bounds)
            ));
        }

        /**
         * Returns an immutable copy; fewer than four trailing vertices never form a quad and are
         * left out.
         */
        private List<ModelQuad> quads() {
            return List.copyOf(quads);
        }
    }
}
