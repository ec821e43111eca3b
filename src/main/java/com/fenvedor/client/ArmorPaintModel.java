/*
 * Rebuilds the armor geometry worn by living entities so it can be hit-tested and painted. findHit
 * casts the player's view ray against the armor quads of nearby entities and returns the nearest
 * slot, face, panel and pixel. captureLayerQuads yields the same quads during rendering for
 * ArmorPaintLayer. Both capture paths copy the entity model's pose onto the armor model, hide
 * parts outside the slot, capture through LivingEntityPaintLayerFix and inset helmet quads. The
 * renderer's layer list, the armor model getter, the pose-setup helper and the quad UV accessors
 * are reached by reflection, resolved once into static fields. Any of them left null makes its
 * path return empty or fall back to geometry.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenvedor.ArmorPaintData;
import com.fenvedor.FacePaint;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ArmorPaintModel {
    /**
     * The ray's bounding box is grown by 4 blocks on every side, so entities near the segment are
     * still tested even when their box lies outside the tight eye-to-end box.
     */
    private static final double SEARCH_PADDING = 4.0;
    /**
     * 3/160 = 0.01875 blocks, the distance helmet quads are pulled inward along their normals.
     */
    private static final double HELMET_QUAD_INSET = 3.0 / 160.0;
    private static final Field LAYERS_FIELD = layersField();
    private static final Method GET_ARMOR_MODEL_METHOD = getArmorModelMethod();
    private static final Method SETUP_LIVING_MODEL_AND_POSE_METHOD = setupLivingModelAndPoseMethod();
    private static final Method MODEL_QUAD_UV_METHOD = modelQuadUvMethod();
    private static final Method UV_U_METHOD = uvMethod("u");
    private static final Method UV_V_METHOD = uvMethod("v");

    private ArmorPaintModel() {
    }

    @Nullable
    public static Hit findHit(Player player, double maxDistance, float partialTick) {
        Level level = player.level();
        Vec3 eye = player.getEyePosition(partialTick);
        Vec3 end = eye.add(player.getViewVector(partialTick).scale(maxDistance));
        AABB searchBox = new AABB(eye, end).inflate(SEARCH_PADDING);
        Hit nearest = null;

        for (Entity entity : level.getEntities(player, searchBox, ArmorPaintModel::hasPaintableArmor)) {
            if (!(entity instanceof LivingEntity livingEntity)) {
                continue;
            }
            Hit hit = raycast(livingEntity, eye, end, partialTick);
            if (hit != null && (nearest == null || !(hit.distanceSqr() >= nearest.distanceSqr()))) {
                nearest = hit;
            }
        }
        return nearest;
    }

    /**
     * Picks along the view without fluids; a null or MISS result never blocks. A block blocks only
     * when its squared distance plus 0.0001 is below the hit's. For example, a block at 4.0
     * against a hit at 4.00005 gives 4.0001 < 4.00005, which is false, so armor flush with a block
     * stays paintable.
     */
    public static boolean isBlockedByBlockHit(Player player, Hit hit, double maxDistance, float partialTick) {
        HitResult blockHit = player.pick(maxDistance, partialTick, false);
        if (blockHit == null || blockHit.getType() == HitResult.Type.MISS) {
            return false;
        }
        return blockHit.getLocation().distanceToSqr(player.getEyePosition(partialTick)) + 0.0001 < hit.distanceSqr();
    }

    /**
     * Uses the caller's pose stack, which is already set up by the renderer. Push and pop restore
     * it even when capture throws, and any RuntimeException yields an empty list. Captured quads
     * are shifted by the camera position, which ArmorPaintLayer then subtracts again.
     */
    public static List<LivingEntityPaintModel.ModelQuad> captureLayerQuads(
            LivingEntityRenderer<?, ?> renderer,
            PoseStack poseStack,
            LivingEntity livingEntity,
            EquipmentSlot slot
    ) {
        HumanoidModel<?> armorModel = armorModel(armorLayer(renderer), slot);
        if (armorModel == null) {
            return List.of();
        }

        poseStack.pushPose();
        try {
            copyProperties(renderer.getModel(), armorModel);
            setPartVisibility(armorModel, slot);
            return translated(
                    adjustQuadsForSlot(LivingEntityPaintLayerFix.captureRenderedQuads(armorModel, poseStack), slot),
                    Minecraft.getInstance().gameRenderer.getMainCamera().getPosition()
            );
        } catch (RuntimeException ignored) {
            return List.of();
        } finally {
            poseStack.popPose();
        }
    }

    /**
     * Tests every quad of every paintable slot and keeps the single closest intersection across
     * all slots.
     */
    @Nullable
    private static Hit raycast(LivingEntity livingEntity, Vec3 eye, Vec3 end, float partialTick) {
        Hit nearest = null;
        for (EquipmentSlot slot : armorSlots()) {
            if (!ArmorPaintData.isPaintableArmor(livingEntity.getItemBySlot(slot))) {
                continue;
            }
            for (LivingEntityPaintModel.ModelQuad quad : captureQuads(livingEntity, slot, partialTick)) {
                QuadHit quadHit = intersect(quad, eye, end);
                if (quadHit == null || nearest != null && quadHit.distanceSqr() >= nearest.distanceSqr()) {
                    continue;
                }
                nearest = new Hit(livingEntity, slot, quadHit.face(), quadHit.panelId(), quadHit.pixel(), quadHit.distanceSqr());
            }
        }
        return nearest;
    }

    /**
     * Builds a fresh world-space pose, independent of any frame being drawn, so hit tests can run
     * outside rendering. The stack starts at the interpolated entity position plus the renderer's
     * render offset.
     */
    private static List<LivingEntityPaintModel.ModelQuad> captureQuads(LivingEntity livingEntity, EquipmentSlot slot, float partialTick) {
        EntityRenderer<? super LivingEntity> entityRenderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(livingEntity);
        if (!(entityRenderer instanceof LivingEntityRenderer<?, ?> renderer)) {
            return List.of();
        }

        HumanoidModel<?> armorModel = armorModel(armorLayer(renderer), slot);
        if (armorModel == null) {
            return List.of();
        }

        // Rebuild the entity's world-space pose to capture the armor quads without drawing them.
        EntityModel<?> entityModel = renderer.getModel();
        PoseStack poseStack = new PoseStack();
        Vec3 position = interpolatedPosition(livingEntity, partialTick);
        Vec3 renderOffset = entityRenderer.getRenderOffset(livingEntity, partialTick);
        poseStack.translate(position.x + renderOffset.x, position.y + renderOffset.y, position.z + renderOffset.z);

        // Unless the reflective pose setup returns exactly TRUE, no quads are produced and the
        // entity cannot be hit.
        if (!setupLivingModelAndPose(renderer, livingEntity, entityModel, poseStack, partialTick)) {
            return List.of();
        }

        copyProperties(entityModel, armorModel);
        setPartVisibility(armorModel, slot);
        return filterQuadsToEntityBounds(
                livingEntity,
                adjustQuadsForSlot(LivingEntityPaintLayerFix.captureRenderedQuads(armorModel, poseStack), slot)
        );
    }

    /**
     * Used as the entity filter in findHit. It requires a visible living entity with at least one
     * paintable armor item.
     */
    private static boolean hasPaintableArmor(Entity entity) {
        if (!(entity instanceof LivingEntity livingEntity) || entity.isInvisible()) {
            return false;
        }
        for (EquipmentSlot slot : armorSlots()) {
            if (ArmorPaintData.isPaintableArmor(livingEntity.getItemBySlot(slot))) {
                return true;
            }
        }
        return false;
    }

    private static EquipmentSlot[] armorSlots() {
        return new EquipmentSlot[] {
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET
        };
    }

    /**
     * Intersects the segment with the quad's plane. A denominator of -1e-7 or above means the
     * segment runs parallel to the plane or approaches the quad from behind its normal, so only
     * front faces hit. For example, with normal (0,0,-1), p0.z = 2, the eye at the origin and
     * delta (0,0,4), the denominator is -4 and t = (-2)/(-4) = 0.5, giving the point z = 2.
     */
    @Nullable
    private static QuadHit intersect(LivingEntityPaintModel.ModelQuad quad, Vec3 eye, Vec3 end) {
        Vec3 delta = end.subtract(eye);
        double denominator = quad.normal().dot(delta);
        if (denominator >= -0.0000001) {
            return null;
        }

        double t = quad.normal().dot(quad.p0().subtract(eye)) / denominator;
        // t outside [0, 1] places the plane behind the eye or beyond maxDistance.
        if (t < 0.0 || t > 1.0) {
            return null;
        }

        Vec3 point = eye.add(delta.scale(t));
        double[] uv = uvFor(quad, point);
        if (uv == null) {
            return null;
        }

        // The face is the axis direction closest to the quad normal.
        Direction face = Direction.getNearest(quad.normal().x, quad.normal().y, quad.normal().z);
        return new QuadHit(quad.panelId(), face, pixelForUv(uv[0], uv[1]), point.distanceToSqr(eye));
    }

    /**
     * Prefers the quad's own uv(point) through reflection, where a null result counts as a miss.
     * If the accessors are absent or the call fails, it falls back to geometryUvFor.
     */
    @Nullable
    private static double[] uvFor(LivingEntityPaintModel.ModelQuad quad, Vec3 point) {
        if (MODEL_QUAD_UV_METHOD == null || UV_U_METHOD == null || UV_V_METHOD == null) {
            return geometryUvFor(quad, point);
        }
        try {
            Object uv = MODEL_QUAD_UV_METHOD.invoke(quad, point);
            if (uv == null) {
                return null;
            }
            double u = ((Number) UV_U_METHOD.invoke(uv)).doubleValue();
            double v = ((Number) UV_V_METHOD.invoke(uv)).doubleValue();
            return new double[] { u, v };
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return geometryUvFor(quad, point);
        }
    }

    /**
     * Projects the point onto the edges from p0 to p1 and from p0 to p3, each divided by the
     * edge's squared length. This gives exact coordinates when those edges are perpendicular. For
     * an edge of length 0.5 along x and a point 0.25 along x, u = 0.125 / 0.25 = 0.5. Edges with
     * squared length below 1e-9 give null.
     */
    @Nullable
    private static double[] geometryUvFor(LivingEntityPaintModel.ModelQuad quad, Vec3 point) {
        Vec3 uAxis = quad.p1().subtract(quad.p0());
        Vec3 vAxis = quad.p3().subtract(quad.p0());
        double uLengthSq = uAxis.lengthSqr();
        double vLengthSq = vAxis.lengthSqr();
        if (uLengthSq < 1.0E-9 || vLengthSq < 1.0E-9) {
            return null;
        }

        Vec3 local = point.subtract(quad.p0());
        double u = local.dot(uAxis) / uLengthSq;
        double v = local.dot(vAxis) / vLengthSq;
        // A tolerance of 1e-5 accepts hits just past an edge. The results are then clamped into
        // [0, 1) so they never index past the last pixel.
        if (u < -0.00001 || u > 1.00001 || v < -0.00001 || v > 1.00001) {
            return null;
        }
        return new double[] {
                Mth.clamp(u, 0.0, Math.nextDown(1.0)),
                Mth.clamp(v, 0.0, Math.nextDown(1.0))
        };
    }

    /**
     * Maps u and v onto a 64 by 64 grid. For example, u = 0.5 gives column 32, and a clamped value
     * just under 1 gives 63.
     */
    private static int pixelForUv(double u, double v) {
        return FacePaint.index(
                Math.min(63, (int) (Mth.clamp(u, 0.0, Math.nextDown(1.0)) * 64.0)),
                Math.min(63, (int) (Mth.clamp(v, 0.0, Math.nextDown(1.0)) * 64.0))
        );
    }

    @Nullable
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object armorLayer(LivingEntityRenderer<?, ?> renderer) {
        if (LAYERS_FIELD == null) {
            return null;
        }
        try {
            Object layers = LAYERS_FIELD.get(renderer);
            if (!(layers instanceof List<?> list)) {
                return null;
            }
            for (Object layer : list) {
                if (layer instanceof HumanoidArmorLayer) {
                    return layer;
                }
            }
        } catch (IllegalAccessException | RuntimeException ignored) {
            return null;
        }
        return null;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private static HumanoidModel<?> armorModel(Object layer, EquipmentSlot slot) {
        if (layer == null || GET_ARMOR_MODEL_METHOD == null) {
            return null;
        }
        try {
            Object model = GET_ARMOR_MODEL_METHOD.invoke(layer, slot);
            return model instanceof HumanoidModel<?> humanoid ? humanoid : null;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Everything is hidden first, so only the parts listed for the slot emit quads. LEGS shows the
     * body as well as both legs, and any other slot leaves the model fully hidden.
     */
    private static void setPartVisibility(HumanoidModel<?> armorModel, EquipmentSlot slot) {
        armorModel.setAllVisible(false);
        switch (slot) {
            case HEAD -> {
                armorModel.head.visible = true;
                armorModel.hat.visible = true;
            }
            case CHEST -> {
                armorModel.body.visible = true;
                armorModel.rightArm.visible = true;
                armorModel.leftArm.visible = true;
            }
            case LEGS -> {
                armorModel.body.visible = true;
                armorModel.rightLeg.visible = true;
                armorModel.leftLeg.visible = true;
            }
            case FEET -> {
                armorModel.rightLeg.visible = true;
                armorModel.leftLeg.visible = true;
            }
            default -> {
            }
        }
    }

    /**
     * Copies the entity model's part poses and state onto the armor model, so the captured armor
     * follows the current animation. A non-humanoid source model throws ClassCastException, which
     * captureLayerQuads turns into an empty list.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void copyProperties(EntityModel<?> sourceModel, HumanoidModel<?> armorModel) {
        ((HumanoidModel) sourceModel).copyPropertiesTo(armorModel);
    }

    /**
     * Invokes a static helper on LivingEntityPaintModel through reflection, hence the null
     * receiver. Only a Boolean TRUE result counts as success, and a missing method or any failure
     * gives false.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static boolean setupLivingModelAndPose(
            LivingEntityRenderer<?, ?> renderer,
            LivingEntity livingEntity,
            EntityModel<?> model,
            PoseStack poseStack,
            float partialTick
    ) {
        if (SETUP_LIVING_MODEL_AND_POSE_METHOD == null) {
            return false;
        }
        try {
            Object result = SETUP_LIVING_MODEL_AND_POSE_METHOD.invoke(
                    null,
                    renderer,
                    livingEntity,
                    model,
                    poseStack,
                    partialTick
            );
            return Boolean.TRUE.equals(result);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Keeps quads whose centre lies in the entity's box grown by padding, which drops capture
     * artifacts far from the entity. For a player 0.6 wide and 1.8 tall, sides grow by max(0.75,
     * 0.48) = 0.75 and the bottom and top by max(0.2, 0.216) = 0.216. If nothing survives, the
     * unfiltered list is returned, so filtering never empties a non-empty list.
     */
    private static List<LivingEntityPaintModel.ModelQuad> filterQuadsToEntityBounds(
            LivingEntity livingEntity,
            List<LivingEntityPaintModel.ModelQuad> quads
    ) {
        if (quads.isEmpty()) {
            return quads;
        }
        double horizontalPadding = Math.max(0.75, livingEntity.getBbWidth() * 0.8);
        double verticalPadding = Math.max(0.2, livingEntity.getBbHeight() * 0.12);
        double depthPadding = Math.max(0.15, livingEntity.getBbHeight() * 0.12);
        AABB box = livingEntity.getBoundingBox();
        AABB expandedBox = new AABB(
                box.minX - horizontalPadding,
                box.minY - verticalPadding,
                box.minZ - horizontalPadding,
                box.maxX + horizontalPadding,
                box.maxY + depthPadding,
                box.maxZ + horizontalPadding
        );
        List<LivingEntityPaintModel.ModelQuad> kept = new ArrayList<>(quads.size());
        for (LivingEntityPaintModel.ModelQuad quad : quads) {
            if (contains(expandedBox, quad.center())) {
                kept.add(quad);
            }
        }
        return kept.isEmpty() ? quads : List.copyOf(kept);
    }

    /**
     * Bounds are inclusive on every axis, so a centre exactly on a face of the box counts as
     * inside.
     */
    private static boolean contains(AABB box, Vec3 point) {
        return point.x >= box.minX && point.x <= box.maxX
                && point.y >= box.minY && point.y <= box.maxY
                && point.z >= box.minZ && point.z <= box.maxZ;
    }

    /**
     * Returns a new list of shifted quads, while an empty input is returned as is.
     */
    private static List<LivingEntityPaintModel.ModelQuad> translated(
            List<LivingEntityPaintModel.ModelQuad> quads,
            Vec3 offset
    ) {
        if (quads.isEmpty()) {
            return quads;
        }
        List<LivingEntityPaintModel.ModelQuad> translated = new ArrayList<>(quads.size());
        for (LivingEntityPaintModel.ModelQuad quad : quads) {
            translated.add(quad.translated(offset));
        }
        return translated;
    }

    /**
     * Only HEAD quads are moved. Each one is shifted against its own normal, so every face moves
     * toward the inside of the helmet.
     */
    private static List<LivingEntityPaintModel.ModelQuad> adjustQuadsForSlot(
            List<LivingEntityPaintModel.ModelQuad> quads,
            EquipmentSlot slot
    ) {
        if (quads.isEmpty() || slot != EquipmentSlot.HEAD) {
            return quads;
        }

        // Helmet quads are pulled inward along their normals.
        List<LivingEntityPaintModel.ModelQuad> adjusted = new ArrayList<>(quads.size());
        for (LivingEntityPaintModel.ModelQuad quad : quads) {
            adjusted.add(quad.translated(quad.normal().scale(-HELMET_QUAD_INSET)));
        }
        return adjusted;
    }

    private static Vec3 interpolatedPosition(Entity entity, float partialTick) {
        return entity.getPosition(partialTick);
    }

    /**
     * Each reflective lookup runs once during static initialisation. A missing member leaves its
     * field null instead of failing class loading.
     */
    @Nullable
    private static Field layersField() {
        try {
            Field field = LivingEntityRenderer.class.getDeclaredField("layers");
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException | RuntimeException ignored) {
            return null;
        }
    }

    @Nullable
    private static Method getArmorModelMethod() {
        try {
            Method method = HumanoidArmorLayer.class.getDeclaredMethod("getArmorModel", EquipmentSlot.class);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException | RuntimeException ignored) {
            return null;
        }
    }

    @Nullable
    private static Method setupLivingModelAndPoseMethod() {
        try {
            Method method = LivingEntityPaintModel.class.getDeclaredMethod(
                    "setupLivingModelAndPose",
                    LivingEntityRenderer.class,
                    LivingEntity.class,
                    EntityModel.class,
                    PoseStack.class,
                    float.class
            );
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException | RuntimeException ignored) {
            return null;
        }
    }

    @Nullable
    private static Method modelQuadUvMethod() {
        try {
            Method method = LivingEntityPaintModel.ModelQuad.class.getDeclaredMethod("uv", Vec3.class);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException | RuntimeException ignored) {
            return null;
        }
    }

    @Nullable
    private static Method uvMethod(String name) {
        try {
            // Looks up a no-argument accessor by name on the nested Uv type, which is used to read
            // the result of ModelQuad.uv.
            Method method = Class.forName("com.fenvedor.client.LivingEntityPaintModel$Uv").getDeclaredMethod(name);
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * The per-quad intersection result, before the entity and slot are attached.
     */
    private record QuadHit(int panelId, Direction face, int pixel, double distanceSqr) {
    }

    /**
     * distanceSqr is the squared distance from the eye to the hit point, compared against block
     * hits in isBlockedByBlockHit.
     */
    public record Hit(
            LivingEntity entity,
            EquipmentSlot slot,
            Direction face,
            int panelId,
            int pixel,
            double distanceSqr
    ) {
    }
}
