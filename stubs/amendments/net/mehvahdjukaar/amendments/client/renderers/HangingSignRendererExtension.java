// Stand-in for Amendments (net.mehvahdjukaar.amendments): client.renderers.HangingSignRendererExtension, the mixin target (plain: draws board, plank and tongs), and the hanging sign renderer that calls it.
package net.mehvahdjukaar.amendments.client.renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Map;

import net.mehvahdjukaar.amendments.common.tile.HangingSignTileExtension;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.HangingSignRenderer;
import net.minecraft.client.renderer.blockentity.SignRenderer;
import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.WallHangingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class HangingSignRendererExtension {
    private static final ResourceLocation SIGN_SHEET = ResourceLocation.withDefaultNamespace("textures/atlas/signs.png");

    private HangingSignRendererExtension() {
    }

    /** Hangs the sign under its chains, turned to the sign's yaw, and draws board, plank and tongs. */
    public static void render(SignBlockEntity te, HangingSignTileExtension tileext, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int combinedLightIn, int combinedOverlayIn, BlockState state,
            HangingSignRenderer.HangingSignModel model, List<ModelPart> tongs, ModelPart plank, Material spriteId,
            Material leads_material, SignRenderer superRenderer, float scale, boolean isWorld) {
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.9375F, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(-((SignBlock) state.getBlock()).getYRotationDegrees(state)));
        poseStack.scale(scale, -scale, -scale);
        VertexConsumer wood = spriteId.buffer(buffer, RenderType::entityCutoutNoCull);
        model.root.getChild("board").render(poseStack, wood, combinedLightIn, combinedOverlayIn);
        plank.render(poseStack, wood, combinedLightIn, combinedOverlayIn);
        VertexConsumer leads = leads_material.buffer(buffer, RenderType::entityCutoutNoCull);
        for (ModelPart tong : tongs) {
            tong.render(poseStack, leads, combinedLightIn, combinedOverlayIn);
        }
        poseStack.popPose();
    }

    /** The game's sign renderer as Amendments has it: hanging signs go through render above; other signs are not its part. */
    public static SignRenderer renderer(BlockEntityRendererProvider.Context context) {
        HangingSignRenderer.HangingSignModel model = new HangingSignRenderer.HangingSignModel(new ModelPart(List.of(), Map.of("board", part(0, 12, -7, 0, -1, 14, 10, 2))));
        ModelPart plank = part(0, 0, -8, -6, -2, 16, 2, 4);
        List<ModelPart> tongs = List.of(part(0, 6, -6, -6, 0, 1, 6, 0), part(0, 6, 5, -6, 0, 1, 6, 0));
        Material wood = new Material(SIGN_SHEET, ResourceLocation.withDefaultNamespace("entity/signs/hanging/oak"));
        Material chains = new Material(SIGN_SHEET, ResourceLocation.fromNamespaceAndPath("amendments", "entity/hanging_sign_chains"));
        return new HangingSignRenderer() {
            @Override
            public void render(SignBlockEntity sign, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
                BlockState state = sign.getBlockState();
                // Only ceiling and wall hanging sign blocks are drawn here; other blocks under
                // this type draw nothing. By contrast, the game's SignRenderer draws standing and
                // wall signs, and no sign text is drawn at all, unlike the game's sign renderers.
                if (state.getBlock() instanceof CeilingHangingSignBlock || state.getBlock() instanceof WallHangingSignBlock) {
                    HangingSignRendererExtension.render(sign, new HangingSignTileExtension(), partialTick, poseStack, buffers, light, overlay,
                            state, model, tongs, plank, wood, chains, this, 1.0F, sign.getLevel() != null);
                }
            }
        };
    }

    private static ModelPart part(int u, int v, float x, float y, float z, float width, float height, float depth) {
        return new ModelPart(List.of(new ModelPart.Cube(u, v, x, y, z, width, height, depth, 64, 32)), Map.of());
    }
}
