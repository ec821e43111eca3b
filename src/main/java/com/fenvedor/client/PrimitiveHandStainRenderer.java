/*
 * Draws a colored stain over the first-person right hand whenever the client stain store holds a
 * nonzero color for the player being rendered. The arm event handler looks up the player's
 * renderer and puts the model's right arm into a neutral pose. It then applies that arm's pivot to
 * the pose stack and emits quads in arm-local coordinates. The geometry is a translucent
 * five-sided band around the hand, plus opaque quads pushed slightly outward that run toward the
 * wrist as smears and drips. A push and pop around the drawing keep the arm transform from
 * reaching later rendering on the same stack.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderArmEvent;

@EventBusSubscriber(modid = "fenvedor", value = Dist.CLIENT)
public final class PrimitiveHandStainRenderer {
    /**
     * A white texture, so the per-vertex color multiplied into it sets the visible hue of every
     * stain quad.
     */
    private static final ResourceLocation STAIN_TEXTURE = ResourceLocation
            .withDefaultNamespace("textures/block/white_wool.png");
    /**
     * Wide and slim skins differ only in the outer X edge of the band: the wide band spans 0.065 -
     * (-0.19) = 0.255, matching the Z span, while the slim band spans 0.1925.
     */
    private static final float RIGHT_WIDE_MIN_X = -0.19F;
    private static final float RIGHT_SLIM_MIN_X = -0.1275F;
    private static final float RIGHT_MAX_X = 0.065F;
    /**
     * The band covers 0.175 units in Y, from MIN_Y to MAX_Y.
     */
    private static final float MIN_Y = 0.503125F;
    private static final float MAX_Y = 0.678125F;
    private static final float MIN_Z = -0.1275F;
    private static final float MAX_Z = 0.1275F;
    /**
     * WRIST_Y lies inside the band's Y range, while SMEAR_Y lies below MIN_Y, so the outer smear
     * reaches past the band's open end.
     */
    private static final float WRIST_Y = 0.546875F;
    private static final float SMEAR_Y = 0.465625F;

    @SubscribeEvent
    public static void onRenderFirstPersonArm(RenderArmEvent event) {
        // A color of 0 means no stain, and only the right arm is ever drawn, so every other call
        // returns before touching the pose stack.
        int color = ClientPrimitiveStainStore.color(event.getPlayer().getUUID());
        if (color == 0 || event.getArm() != HumanoidArm.RIGHT) {
            return;
        }
        // The arm pivot comes from the player model, so a renderer that is not a PlayerRenderer
        // leaves nothing to align the stain with.
        if (!(Minecraft.getInstance()
                .getEntityRenderDispatcher()
                .getRenderer(event.getPlayer()) instanceof PlayerRenderer renderer)) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        // The arm transform is pushed and popped around the drawing so it does not stay on the
        // event's pose stack.
        poseStack.pushPose();
        translateFirstPersonRightHand(renderer, event.getPlayer(), poseStack);
        renderRightHandStain(poseStack, event.getMultiBufferSource(), color,
                event.getPackedLight(), isSlim(event.getPlayer()));
        poseStack.popPose();
    }

    /**
     * PlayerModel을 기본 자세(공격/웅크림/수영 없음)로 초기화한 뒤
     * 오른팔의 xRot을 0으로 두고 그 피벗(위치+회전)을 포즈 스택에 적용한다.
     */
    private static void translateFirstPersonRightHand(PlayerRenderer renderer,
            AbstractClientPlayer player, PoseStack poseStack) {
        PlayerModel<AbstractClientPlayer> model = renderer.getModel();
        // Clearing the swing, crouch and swim inputs before setupAnim keeps those poses from
        // tilting the arm that the stain is aligned to.
        model.attackTime = 0.0F;
        model.crouching = false;
        model.swimAmount = 0.0F;
        model.setupAnim(player, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        // Set after setupAnim, so whatever pitch that call computed for the arm is overridden.
        model.rightArm.xRot = 0.0F;
        model.rightArm.translateAndRotate(poseStack);
    }

    /**
     * 오른손 둘레의 얼룩 띠 다섯 면과, 손목 쪽으로 번진 불투명 얼룩 면들을 그린다.
     */
    static void renderRightHandStain(PoseStack poseStack, MultiBufferSource buffers,
            int color, int packedLight, boolean slimArm) {
        // A translucent entity type lets the band's alpha of 248 blend, while the smear quads use
        // full alpha.
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(STAIN_TEXTURE));
        float minX = slimArm ? RIGHT_SLIM_MIN_X : RIGHT_WIDE_MIN_X;
        float maxX = RIGHT_MAX_X;
        // Only the RGB channels of the stored color are kept; its own alpha is replaced, for
        // example 0x00AA3311 becomes 0xF8AA3311 here and 0xFFAA3311 below.
        int argb = FastColor.ARGB32.color(248,
                FastColor.ARGB32.red(color),
                FastColor.ARGB32.green(color),
                FastColor.ARGB32.blue(color));
        int opaqueArgb = FastColor.ARGB32.color(255,
                FastColor.ARGB32.red(color),
                FastColor.ARGB32.green(color),
                FastColor.ARGB32.blue(color));
        // 0.75 / 800 = 0.0009375 pushes the smear quads just outside the band faces, so they do
        // not z-fight, e.g. backZ = -0.1275 - 0.0009375 = -0.1284375.
        float outset = 0.75F / 800.0F;
        float backZ = MIN_Z - outset;
        float frontZ = MAX_Z + outset;
        float outsideX = minX - outset;
        float insideX = maxX + outset;

        PoseStack.Pose pose = poseStack.last();
        // The first five quads are the back (-Z), front (+Z), outer (-X), inner (+X) and top
        // (MAX_Y) faces; no face is drawn at MIN_Y, so the band is open at that end.
        emitSurface(pose, consumer, minX, MIN_Y, MIN_Z, maxX, MIN_Y, MIN_Z,
                maxX, MAX_Y, MIN_Z, minX, MAX_Y, MIN_Z, 0.0F, 0.0F, -1.0F, argb, packedLight);
        emitSurface(pose, consumer, maxX, MIN_Y, MAX_Z, minX, MIN_Y, MAX_Z,
                minX, MAX_Y, MAX_Z, maxX, MAX_Y, MAX_Z, 0.0F, 0.0F, 1.0F, argb, packedLight);
        emitSurface(pose, consumer, minX, MIN_Y, MAX_Z, minX, MIN_Y, MIN_Z,
                minX, MAX_Y, MIN_Z, minX, MAX_Y, MAX_Z, -1.0F, 0.0F, 0.0F, argb, packedLight);
        emitSurface(pose, consumer, maxX, MIN_Y, MIN_Z, maxX, MIN_Y, MAX_Z,
                maxX, MAX_Y, MAX_Z, maxX, MAX_Y, MIN_Z, 1.0F, 0.0F, 0.0F, argb, packedLight);
        emitSurface(pose, consumer, minX, MAX_Y, MIN_Z, maxX, MAX_Y, MIN_Z,
                maxX, MAX_Y, MAX_Z, minX, MAX_Y, MAX_Z, 0.0F, 1.0F, 0.0F, argb, packedLight);
        // An opaque smear on the offset back plane, covering the band's full width from MIN_Y to
        // WRIST_Y.
        emitSurface(pose, consumer, maxX, MIN_Y, backZ, minX, MIN_Y, backZ,
                minX, WRIST_Y, backZ, maxX, WRIST_Y, backZ, 0.0F, 0.0F, -1.0F, opaqueArgb, packedLight);
        // The outer smear is a slanted quad whose lower edge dips to SMEAR_Y at one corner and
        // about 0.478 at the other, giving an uneven edge.
        emitSurface(pose, consumer, outsideX, MIN_Y, MAX_Z, outsideX, MIN_Y, MIN_Z,
                outsideX, SMEAR_Y, -0.111875F, outsideX, 0.47812498F, 0.068124995F,
                -1.0F, 0.0F, 0.0F, opaqueArgb, packedLight);
        // Drip corners are placed in 1/32 steps from the inner edge, e.g. maxX - 3.1/32 = 0.065 -
        // 0.096875 = -0.031875.
        emitSurface(pose, consumer, maxX - 3.1F / 32.0F, MIN_Y, backZ,
                maxX - 0.5F / 32.0F, MIN_Y, backZ,
                maxX - 0.9F / 32.0F, 0.475F, backZ,
                maxX - 2.9F / 32.0F, 0.459375F, backZ,
                0.0F, 0.0F, -1.0F, opaqueArgb, packedLight);
        // The front drip is measured from the outer edge instead, so it and the back drip sit on
        // opposite sides of the hand.
        emitSurface(pose, consumer, minX + 0.5F / 32.0F, MIN_Y, frontZ,
                minX + 3.0F / 32.0F, MIN_Y, frontZ,
                minX + 2.5F / 32.0F, 0.45624998F, frontZ,
                minX + 0.7F / 32.0F, 0.475F, frontZ,
                0.0F, 0.0F, 1.0F, opaqueArgb, packedLight);
        // A skewed smear on the offset inner plane, its four corners at different heights between
        // 0.48125 and 0.5625.
        emitSurface(pose, consumer, insideX, 0.48125F, -0.09625F,
                insideX, 0.48749998F, 0.114999995F,
                insideX, 0.5625F, 0.093125F,
                insideX, WRIST_Y, -0.114999995F, 1.0F, 0.0F, 0.0F, opaqueArgb, packedLight);
    }

    /**
     * Slim skins select the narrower band start in renderRightHandStain.
     */
    static boolean isSlim(AbstractClientPlayer player) {
        return player.getSkin().model() == PlayerSkin.Model.SLIM;
    }

    /**
     * Takes four corners in winding order and maps them to UVs (0,1), (1,1), (1,0), (0,0), so the
     * whole texture is stretched over each quad, whatever its shape, with one normal shared by all
     * four vertices.
     */
    private static void emitSurface(PoseStack.Pose pose, VertexConsumer consumer,
            float x0, float y0, float z0,
            float x1, float y1, float z1,
            float x2, float y2, float z2,
            float x3, float y3, float z3,
            float normalX, float normalY, float normalZ, int argb, int packedLight) {
        texturedVertex(pose, consumer, x0, y0, z0, 0.0F, 1.0F, normalX, normalY, normalZ, argb,
                packedLight);
        texturedVertex(pose, consumer, x1, y1, z1, 1.0F, 1.0F, normalX, normalY, normalZ, argb,
                packedLight);
        texturedVertex(pose, consumer, x2, y2, z2, 1.0F, 0.0F, normalX, normalY, normalZ, argb,
                packedLight);
        texturedVertex(pose, consumer, x3, y3, z3, 0.0F, 0.0F, normalX, normalY, normalZ, argb,
                packedLight);
    }

    /**
     * The vertex gets no overlay and the event's packed light, and its normal is transformed by
     * the same pose entry as its position.
     */
    private static void texturedVertex(PoseStack.Pose pose, VertexConsumer consumer,
            float x, float y, float z, float u, float v, float normalX, float normalY,
            float normalZ, int argb, int packedLight) {
        consumer.addVertex(pose.pose(), x, y, z)
                .setColor(argb)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal(pose, normalX, normalY, normalZ);
    }

    private PrimitiveHandStainRenderer() {
    }
}
