/*
 * Draws gold-leaf paint as extra quads textured with the gold block sprite, and can switch a
 * shader-aware vertex writer to a block material ID while that drawing happens. forEachGoldRun
 * scans a 64×64 FacePaint row by row and merges neighbouring gold pixels into horizontal runs,
 * each handed to a callback as a UV rectangle in 0..1. renderPaintSurface and renderModelQuad turn
 * each run into four vertices through emitVertex or emitModelVertex. beginGoldMaterial searches
 * wrapped vertex consumers by reflection for an object with a begin/end or override/restore method
 * pair, caching the lookup per class, and returns a context whose close() undoes the switch, so it
 * is opened before emitting and closed after.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenvedor.FacePaint;
import com.fenvedor.PaintSurface;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class GoldLeafPaintRenderer {
    public static final float EXTRA_OFFSET = 0.00025F;

    /**
     * Material ID handed to the vertex writer while gold runs are drawn; both the beginBlock path
     * and the overrideBlock path pass it.
     */
    private static final int COMPLEMENTARY_GOLD_BLOCK_MATERIAL_ID = 10312;
    /**
     * The starting consumer is depth 0 and depth > 6 stops the search, so at most seven levels of
     * wrapping are inspected.
     */
    private static final int MAX_CONSUMER_UNWRAP_DEPTH = 6;
    private static final ResourceLocation GOLD_BLOCK_TEXTURE = ResourceLocation.withDefaultNamespace("block/gold_block");

    /**
     * Per-class cache of method lookups; classes with none of the methods are cached as an
     * all-null record, so reflection runs once per class even when nothing is found.
     */
    private static final ConcurrentMap<Class<?>, IrisMaterialMethods> IRIS_METHODS = new ConcurrentHashMap<>();

    private GoldLeafPaintRenderer() {
    }

    public static RenderType renderType() {
        return RenderType.cutout();
    }

    public static TextureAtlasSprite goldBlockSprite() {
        // Looked up from the block atlas on each call; the two render methods call it once per
        // face, not once per run.
        return Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(GOLD_BLOCK_TEXTURE);
    }

    /**
     * Prefers the beginBlock/endBlock pair, passing the material ID with the remaining arguments
     * zeroed, and falls back to overrideBlock/restoreBlock. A missing pair or a reflective failure
     * yields NOOP, whose close() does nothing, so callers can close the result unconditionally,
     * e.g. in try-with-resources.
     */
    public static GoldMaterialContext beginGoldMaterial(VertexConsumer consumer) {
        IrisMaterialTarget target = findGoldMaterialTarget(consumer, new IdentityHashMap<>(), 0);
        if (target == null) {
            return GoldMaterialContext.NOOP;
        }

        Object materialObject = target.target();
        IrisMaterialMethods methods = target.methods();
        // Both halves of a pair are required so that whatever is started here has a matching
        // method for close() to undo it.
        if (methods.beginBlock() != null && methods.endBlock() != null) {
            try {
                methods.beginBlock().invoke(materialObject,
                        COMPLEMENTARY_GOLD_BLOCK_MATERIAL_ID,
                        (byte) 0,
                        (byte) 0,
                        0,
                        0,
                        0);
                // endBlock takes no arguments, which is what GoldMaterialContext.close() invokes.
                return new GoldMaterialContext(materialObject, methods.endBlock());
            } catch (ReflectiveOperationException ignored) {
                return GoldMaterialContext.NOOP;
            }
        }

        if (methods.overrideBlock() != null && methods.restoreBlock() != null) {
            try {
                methods.overrideBlock().invoke(materialObject, COMPLEMENTARY_GOLD_BLOCK_MATERIAL_ID);
                return new GoldMaterialContext(materialObject, methods.restoreBlock());
            } catch (ReflectiveOperationException ignored) {
                return GoldMaterialContext.NOOP;
            }
        }

        return GoldMaterialContext.NOOP;
    }

    /**
     * Depth-first search through the consumer and any consumer-like objects held in its instance
     * fields, returning the first object whose class has a complete method pair.
     */
    private static IrisMaterialTarget findGoldMaterialTarget(Object candidate,
                                                            IdentityHashMap<Object, Boolean> visited,
                                                            int depth) {
        // The identity map breaks cycles between wrappers that point at each other, and compares
        // by identity so distinct objects that are equal are still visited.
        if (candidate == null || depth > MAX_CONSUMER_UNWRAP_DEPTH || visited.put(candidate, Boolean.TRUE) != null) {
            return null;
        }

        IrisMaterialMethods methods = IRIS_METHODS.computeIfAbsent(candidate.getClass(),
                IrisMaterialMethods::find);
        if (methods.hasMaterialOverride()) {
            return new IrisMaterialTarget(candidate, methods);
        }

        // Superclasses are walked too, since the field holding the wrapped consumer may be
        // declared on a parent class.
        for (Class<?> type = candidate.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Primitive fields cannot hold a consumer, and static fields are not per-instance
                // wrapping state.
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }

                Object value;
                try {
                    // setAccessible can throw a runtime exception when module access is refused,
                    // so such a field is skipped instead of ending the search.
                    field.setAccessible(true);
                    value = field.get(candidate);
                } catch (RuntimeException | ReflectiveOperationException ignored) {
                    continue;
                }

                // Filtering here keeps the recursion from wandering into unrelated objects such as
                // buffers or caches.
                if (!isLikelyVertexConsumer(value)) {
                    continue;
                }

                IrisMaterialTarget target = findGoldMaterialTarget(value, visited, depth + 1);
                if (target != null) {
                    return target;
                }
            }
        }

        return null;
    }

    /**
     * Accepts real VertexConsumer instances, plus objects whose class lives in the blaze3d vertex
     * package or the Iris packages, which covers helpers that do not implement the interface.
     */
    private static boolean isLikelyVertexConsumer(Object value) {
        if (value == null) {
            return false;
        }

        if (value instanceof VertexConsumer) {
            return true;
        }

        String className = value.getClass().getName();
        return className.startsWith("com.mojang.blaze3d.vertex.")
                || className.startsWith("net.irisshaders.");
    }

    /**
     * Calls consumer once per maximal horizontal run of gold pixels and does nothing when the
     * paint reports no gold leaf. Example: row 3 with gold at x=10..13 gives minU=10/64=0.15625,
     * maxU=14/64=0.21875, minV=3/64=0.046875, maxV=4/64=0.0625.
     */
    public static void forEachGoldRun(FacePaint paint, GoldRunConsumer consumer) {
        if (!paint.hasGoldLeaf()) {
            return;
        }

        int[] pixels = paint.pixels();
        float scale = 1.0F / 64;
        for (int y = 0; y < 64; y++) {
            int x = 0;
            while (x < 64) {
                // Skip non-gold pixels to the start of the next run.
                while (x < 64 && !FacePaint.isGoldLeaf(pixels[FacePaint.index(x, y)])) {
                    x++;
                }

                // The row ended without another run.
                if (x >= 64) {
                    break;
                }

                int startX = x;
                while (x < 64 && FacePaint.isGoldLeaf(pixels[FacePaint.index(x, y)])) {
                    x++;
                }

                float minU = startX * scale;
                float minV = y * scale;
                // x now points one past the last gold pixel, so maxU is the run's right edge.
                float maxU = x * scale;
                float maxV = (y + 1) * scale;
                consumer.accept(minU, minV, maxU, maxV);
            }
        }
    }

    public static void renderPaintSurface(Matrix4f matrix4f,
                                          VertexConsumer consumer,
                                          PaintSurface surface,
                                          FacePaint paint,
                                          int light,
                                          float offset) {
        TextureAtlasSprite sprite = goldBlockSprite();
        // Uses the surface's own normal when it has one, otherwise the axis unit vector of its
        // face, e.g. (0, 1, 0) for UP.
        Vec3 normal = surface.normal() != null
                ? surface.normal()
                : new Vec3(surface.face().getStepX(), surface.face().getStepY(), surface.face().getStepZ());
        forEachGoldRun(paint, (minU, minV, maxU, maxV) ->
                emitPaintSurfaceQuad(matrix4f, consumer, sprite, surface, normal, minU, minV, maxU, maxV, light, offset));
    }

    public static void renderModelQuad(VertexConsumer consumer,
                                       LivingEntityPaintModel.ModelQuad quad,
                                       FacePaint paint,
                                       int light,
                                       float offset) {
        TextureAtlasSprite sprite = goldBlockSprite();
        forEachGoldRun(paint, (minU, minV, maxU, maxV) ->
                emitModelQuad(consumer, sprite, quad, minU, minV, maxU, maxV, light, offset));
    }

    /**
     * Writes one opaque white vertex transformed by matrix4f. u and v are in 0..1 and are mapped
     * into the gold sprite's atlas region, so each run shows the matching crop of the gold texture
     * rather than the whole texture stretched.
     */
    public static void emitVertex(Matrix4f matrix4f,
                                  VertexConsumer consumer,
                                  TextureAtlasSprite sprite,
                                  Vec3 position,
                                  Vec3 normal,
                                  float u,
                                  float v,
                                  int light) {
        consumer.addVertex(matrix4f, (float) position.x, (float) position.y, (float) position.z)
                .setColor(0xFFFFFFFF)
                .setUv(sprite.getU(u), sprite.getV(v))
                .setLight(light)
                .setNormal((float) normal.x, (float) normal.y, (float) normal.z);
    }

    /**
     * Emits the run's four corners, reversing the corner order for the faces listed in
     * usesFlippedWinding; the reversed order flips which side of the quad is its front.
     */
    private static void emitPaintSurfaceQuad(Matrix4f matrix4f,
                                             VertexConsumer consumer,
                                             TextureAtlasSprite sprite,
                                             PaintSurface surface,
                                             Vec3 normal,
                                             float minU,
                                             float minV,
                                             float maxU,
                                             float maxV,
                                             int light,
                                             float offset) {
        if (usesFlippedWinding(surface.face())) {
            emitVertex(matrix4f, consumer, sprite, surface.localPosition(minU, minV, offset), normal, minU, minV, light);
            emitVertex(matrix4f, consumer, sprite, surface.localPosition(minU, maxV, offset), normal, minU, maxV, light);
            emitVertex(matrix4f, consumer, sprite, surface.localPosition(maxU, maxV, offset), normal, maxU, maxV, light);
            emitVertex(matrix4f, consumer, sprite, surface.localPosition(maxU, minV, offset), normal, maxU, minV, light);
            return;
        }

        emitVertex(matrix4f, consumer, sprite, surface.localPosition(minU, minV, offset), normal, minU, minV, light);
        emitVertex(matrix4f, consumer, sprite, surface.localPosition(maxU, minV, offset), normal, maxU, minV, light);
        emitVertex(matrix4f, consumer, sprite, surface.localPosition(maxU, maxV, offset), normal, maxU, maxV, light);
        emitVertex(matrix4f, consumer, sprite, surface.localPosition(minU, maxV, offset), normal, minU, maxV, light);
    }

    /**
     * Unlike emitPaintSurfaceQuad, every quad uses the same corner order regardless of face.
     */
    private static void emitModelQuad(VertexConsumer consumer,
                                      TextureAtlasSprite sprite,
                                      LivingEntityPaintModel.ModelQuad quad,
                                      float minU,
                                      float minV,
                                      float maxU,
                                      float maxV,
                                      int light,
                                      float offset) {
        emitModelVertex(consumer, sprite, quad, minU, minV, light, offset);
        emitModelVertex(consumer, sprite, quad, maxU, minV, light, offset);
        emitModelVertex(consumer, sprite, quad, maxU, maxV, light, offset);
        emitModelVertex(consumer, sprite, quad, minU, maxV, light, offset);
    }

    private static void emitModelVertex(VertexConsumer consumer,
                                        TextureAtlasSprite sprite,
                                        LivingEntityPaintModel.ModelQuad quad,
                                        float u,
                                        float v,
                                        int light,
                                        float offset) {
        // The position comes from the quad at this UV and offset, and it is written with no matrix
        // applied, so it is used exactly as the quad computes it.
        Vec3 position = quad.position(u, v, offset);
        Vec3 normal = quad.normal();
        consumer.addVertex((float) position.x, (float) position.y, (float) position.z)
                .setColor(0xFFFFFFFF)
                .setUv(sprite.getU(u), sprite.getV(v))
                .setLight(light)
                .setNormal((float) normal.x, (float) normal.y, (float) normal.z);
    }

    public static boolean usesFlippedWinding(Direction face) {
        return face == Direction.UP || face == Direction.NORTH || face == Direction.EAST;
    }

    /**
     * Receives one run's UV rectangle; each bound is in 0..1 and min is always below max, because
     * every run covers at least one pixel.
     */
    @FunctionalInterface
    public interface GoldRunConsumer {
        void accept(float minU, float minV, float maxU, float maxV);
    }

    /**
     * Either pair may be partly null; only a complete pair is ever used.
     */
    private record IrisMaterialMethods(Method beginBlock,
                                       Method endBlock,
                                       Method overrideBlock,
                                       Method restoreBlock) {
        private static IrisMaterialMethods find(Class<?> type) {
            return new IrisMaterialMethods(
                    findMethod(type, "beginBlock", int.class, byte.class, byte.class, int.class, int.class, int.class),
                    findMethod(type, "endBlock"),
                    findMethod(type, "overrideBlock", int.class),
                    findMethod(type, "restoreBlock")
            );
        }

        private boolean hasMaterialOverride() {
            return (this.beginBlock != null && this.endBlock != null)
                    || (this.overrideBlock != null && this.restoreBlock != null);
        }

        /**
         * Searches declared methods up the superclass chain, so private and inherited methods are
         * found. It then searches the interfaces declared directly on the starting class and,
         * recursively, their superinterfaces, and returns null when nothing matches.
         */
        private static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) {
            Class<?> current = type;
            while (current != null) {
                try {
                    Method method = current.getDeclaredMethod(name, parameterTypes);
                    // Made accessible so that non-public methods can be invoked later.
                    method.setAccessible(true);
                    return method;
                } catch (NoSuchMethodException ignored) {
                    current = current.getSuperclass();
                }
            }

            for (Class<?> iface : type.getInterfaces()) {
                Method method = findMethod(iface, name, parameterTypes);
                if (method != null) {
                    return method;
                }
            }

            return null;
        }
    }

    private record IrisMaterialTarget(Object target, IrisMaterialMethods methods) {
    }

    /**
     * Holds the object and the zero-argument method that undoes beginGoldMaterial's switch; NOOP
     * holds neither.
     */
    public static final class GoldMaterialContext implements AutoCloseable {
        private static final GoldMaterialContext NOOP = new GoldMaterialContext(null, null);

        private final Object target;
        private final Method closeMethod;

        private GoldMaterialContext(Object target, Method closeMethod) {
            this.target = target;
            this.closeMethod = closeMethod;
        }

        @Override
        public void close() {
            if (this.target == null || this.closeMethod == null) {
                return;
            }

            // Failures while restoring are swallowed so that rendering carries on.
            try {
                this.closeMethod.invoke(this.target);
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }
}
