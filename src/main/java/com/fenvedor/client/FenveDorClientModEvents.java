/*
 * Registers client-side renderers, tint handlers and extra render layers on the mod event bus.
 * Item tints come from colour data stored on each stack, while the cauldron tint reads
 * per-position colours from ClientCauldronColorStore. Paint layers are attached to every
 * living-entity renderer and every player skin renderer. Layers are attached through a reflective
 * handle to LivingEntityRenderer.addLayer, resolved once when the class loads. If that lookup or a
 * call fails, the layer is skipped without any error.
 */
package com.fenvedor.client;

import com.fenvedor.ClientCauldronColorStore;
import com.fenvedor.MixedPigmentItem;
import com.fenvedor.NamedPaintColor;
import com.fenvedor.PaintBucketData;
import com.fenvedor.PaintbrushItem;
import com.fenvedor.FenveDor;

import java.lang.reflect.Method;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

@EventBusSubscriber(modid = "fenvedor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class FenveDorClientModEvents {
    private static final ResourceLocation GABES_CISTERN_ID = ResourceLocation.fromNamespaceAndPath("gabes_tweaks", "cistern");
    // Stored colours with this alpha mark plain water and get no tint
    private static final int PLAIN_WATER_MARKER_ALPHA = 1;
    /**
     * Resolved once during static initialisation; a null value makes addLayer skip every layer.
     */
    private static final Method ADD_LAYER_METHOD = addLayerMethod();

    private FenveDorClientModEvents() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(FenveDor.CANVAS_BLOCK_ENTITY.get(), CanvasBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(FenveDor.EASEL_BLOCK_ENTITY.get(), EaselBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(FenveDor.PAINT_PALETTE_BLOCK_ENTITY.get(), PaintPaletteBlockEntityRenderer::new);
    }

    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // Brushes are tinted only on tint layer 1, and every other layer returns opaque white. An
        // uncoloured brush returns white with zero alpha instead of opaque white.
        event.register((stack, tintIndex) -> {
            if (tintIndex != 1) {
                return 0xFFFFFFFF;
            }
            NamedPaintColor color = PaintbrushItem.storedColor(stack);
            return color == null ? 0x00FFFFFF : color.argb();
        }, Items.BRUSH, FenveDor.PAINTBRUSH.get(), FenveDor.LARGE_PAINTBRUSH.get());

        // Mixed pigment is tinted on layer 0 only, and only when the stack carries a colour.
        event.register((stack, tintIndex) -> {
            NamedPaintColor color = MixedPigmentItem.color(stack);
            return tintIndex == 0 && color != null ? color.argb() : 0xFFFFFFFF;
        }, FenveDor.MIXED_PIGMENT.get());

        // A water bucket with no PaintBucketData colour stays opaque white on every layer, so
        // plain buckets keep their normal look.
        event.register((stack, tintIndex) -> {
            NamedPaintColor color = PaintBucketData.color(stack);
            return tintIndex == 1 && color != null ? color.argb() : 0xFFFFFFFF;
        }, Items.WATER_BUCKET);
    }

    @SubscribeEvent
    public static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        // Returns opaque white for any tint index other than 0, for a missing level or position,
        // and for positions with no stored colour.
        BlockColor cauldronColor = (state, level, pos, tintIndex) -> {
            if (tintIndex != 0 || level == null || pos == null) {
                return 0xFFFFFFFF;
            }
            Integer paintColor = ClientCauldronColorStore.get(pos);
            if (paintColor == null) {
                return 0xFFFFFFFF;
            }
            // The unsigned shift isolates the alpha byte without sign extension. For example,
            // 0x01336699 >>> 24 is 1, so the result is white, while 0xFF336699 is returned
            // unchanged.
            return paintColor >>> 24 == PLAIN_WATER_MARKER_ALPHA ? 0xFFFFFFFF : paintColor;
        };
        // Only one block receives the handler: the block registered under GABES_CISTERN_ID if it
        // exists, otherwise the vanilla water cauldron.
        Block gabesCistern = BuiltInRegistries.BLOCK.getOptional(GABES_CISTERN_ID).orElse(null);
        if (gabesCistern != null) {
            event.register(cauldronColor, gabesCistern);
        } else {
            event.register(cauldronColor, Blocks.WATER_CAULDRON);
        }
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Every renderer registered for an entity type that is a LivingEntityRenderer gets the two
        // paint layers.
        for (EntityType<?> entityType : event.getEntityTypes()) {
            EntityRenderer<?> renderer = event.getRenderer(entityType);
            if (renderer instanceof LivingEntityRenderer<?, ?> livingRenderer) {
                addPaintLayer(livingRenderer);
            }
        }
        // Player renderers are looked up per skin model, separately from the entity types above.
        // Only a PlayerRenderer also gets the hand stain layer, added after its paint layers.
        for (PlayerSkin.Model model : event.getSkins()) {
            EntityRenderer<?> renderer = event.getSkin(model);
            if (renderer instanceof PlayerRenderer playerRenderer) {
                addPaintLayer(playerRenderer);
                addLayer(playerRenderer, new PrimitiveHandStainLayer(playerRenderer));
            } else if (renderer instanceof LivingEntityRenderer<?, ?> livingRenderer) {
                addPaintLayer(livingRenderer);
            }
        }
    }

    /**
     * The body paint layer is added before the armour paint layer, so it comes earlier in the
     * renderer's layer list.
     */
    private static void addPaintLayer(LivingEntityRenderer<?, ?> renderer) {
        addLayer(renderer, new LivingEntityPaintLayer(renderer));
        addLayer(renderer, new ArmorPaintLayer(renderer));
    }

    /**
     * Any reflective or runtime failure is swallowed, which leaves that renderer without the
     * layer.
     */
    private static void addLayer(LivingEntityRenderer<?, ?> renderer, RenderLayer<?, ?> layer) {
        if (ADD_LAYER_METHOD == null) {
            return;
        }
        try {
            ADD_LAYER_METHOD.invoke(renderer, layer);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    // addLayer is not public, so it is reached reflectively
    private static Method addLayerMethod() {
        try {
            // A RuntimeException thrown by setAccessible, such as an inaccessible module, also
            // leads to null.
            Method method = LivingEntityRenderer.class.getDeclaredMethod("addLayer", RenderLayer.class);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException | RuntimeException ignored) {
            return null;
        }
    }
}
