// Stand-in for Create (com.simibubi.create): content.contraptions.glue.SuperGlueSelectionHandler (plain: with super glue in the main hand, the box from the first picked block to the looked-at one is outlined checkered; a first use picks the corner, a second confirms the glued box).
package com.simibubi.create.content.contraptions.glue;

import com.simibubi.create.AllSpecialTextures;
import com.simibubi.create.Create;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.InputEvent;

public class SuperGlueSelectionHandler {
    private final Object selectionSlot = new Object();
    private final Object glueSlot = new Object();
    private BlockPos firstPos;

    public void tick() {
        BlockPos hovered = hoveredWithGlue();
        if (hovered == null) {
            firstPos = null;
            return;
        }
        Outliner.getInstance().showAABB(selectionSlot, box(firstPos == null ? hovered : firstPos, hovered))
                .withFaceTextures(AllSpecialTextures.CHECKERED, AllSpecialTextures.HIGHLIGHT_CHECKERED);
    }

    // The use key with glue in hand picks the first corner, then confirms; the click goes no further.
    public void onUse(InputEvent.InteractionKeyMappingTriggered event) {
        BlockPos hovered = hoveredWithGlue();
        if (!event.isUseItem() || event.getHand() != InteractionHand.MAIN_HAND || hovered == null) {
            return;
        }
        if (firstPos == null) {
            firstPos = hovered;
        } else {
            confirm(hovered);
        }
        event.setCanceled(true);
    }

    public void confirm(BlockPos hovered) {
        // Here confirming only outlines the box; Create's handler also asks the server to glue it.
        Outliner.getInstance().showAABB(glueSlot, box(firstPos, hovered)).withFaceTexture(AllSpecialTextures.GLUE);
        firstPos = null;
    }

    private static BlockPos hoveredWithGlue() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !mc.player.getMainHandItem().is(Create.SUPER_GLUE)
                || !(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            return null;
        }
        return hit.getBlockPos();
    }

    private static AABB box(BlockPos a, BlockPos b) {
        return new AABB(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()) + 1, Math.max(a.getY(), b.getY()) + 1, Math.max(a.getZ(), b.getZ()) + 1);
    }
}
