/*
 * Captures the quads of an entity's model in its current pose for the paint layer. It renders the
 * parent model into LivingEntityPaintModel's capturing vertex consumer, which it reaches by
 * reflection, and shifts the result by the camera position. If reflection fails, the capture is
 * empty or a runtime exception escapes, it falls back to LivingEntityPaintModel.captureQuads.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class LivingEntityPaintLayerFix {
    /**
     * Both reflective handles are looked up once at class load and are null when the lookup fails,
     * which makes captureRenderedQuads return an empty list.
     */
    private static final Constructor<?> CAPTURING_CONSTRUCTOR = capturingConstructor();
    private static final Method QUADS_METHOD = quadsMethod();

    public static List<LivingEntityPaintModel.ModelQuad> captureQuads(RenderLayer<?, ?> layer, PoseStack poseStack,
                                                                      Entity entity, float partialTick) {
        try {
            // The push/pop pair returns the caller's pose stack to the same depth whatever
            // renderToBuffer does, and popPose runs before any fallback.
            poseStack.pushPose();
            try {
                List<LivingEntityPaintModel.ModelQuad> renderedQuads = captureRenderedQuads(layer.getParentModel(), poseStack);
                if (!renderedQuads.isEmpty()) {
                    return translated(renderedQuads, Minecraft.getInstance().gameRenderer.getMainCamera().getPosition());
                }
            } finally {
                poseStack.popPose();
            }
        } catch (RuntimeException ignored) {
        }
        // Reached after an empty capture or a runtime exception; this fallback works from the
        // entity and partial tick, not from the pose stack.
        return LivingEntityPaintModel.captureQuads(entity, partialTick);
    }

    public static List<LivingEntityPaintModel.ModelQuad> captureRenderedQuads(EntityModel<?> model, PoseStack poseStack) {
        try {
            if (CAPTURING_CONSTRUCTOR == null || QUADS_METHOD == null) {
                return List.of();
            }
            Object consumer = CAPTURING_CONSTRUCTOR.newInstance();
            // Light and overlay are 0, and the color is -1 (0xFFFFFFFF, opaque white); only the
            // captured geometry is used.
            model.renderToBuffer(poseStack, (VertexConsumer) consumer, 0, 0, -1);
            @SuppressWarnings("unchecked")
            List<LivingEntityPaintModel.ModelQuad> quads = (List<LivingEntityPaintModel.ModelQuad>) QUADS_METHOD.invoke(consumer);
            return quads;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return List.of();
        }
    }

    private static Constructor<?> capturingConstructor() {
        try {
            Class<?> type = Class.forName("com.fenvedor.client.LivingEntityPaintModel$CapturingVertexConsumer");
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static Method quadsMethod() {
        try {
            Class<?> type = Class.forName("com.fenvedor.client.LivingEntityPaintModel$CapturingVertexConsumer");
            Method method = type.getDeclaredMethod("quads");
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Builds a new list with each quad shifted by the camera position and leaves the input list as
     * it is.
     */
    private static List<LivingEntityPaintModel.ModelQuad> translated(List<LivingEntityPaintModel.ModelQuad> quads, Vec3 cameraPosition) {
        List<LivingEntityPaintModel.ModelQuad> translated = new ArrayList<>(quads.size());
        for (LivingEntityPaintModel.ModelQuad quad : quads) {
            translated.add(quad.translated(cameraPosition));
        }
        return translated;
    }

    private LivingEntityPaintLayerFix() {
    }
}
