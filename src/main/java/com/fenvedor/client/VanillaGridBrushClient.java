/*
 * Handles a sneaking use with a plain water bucket while a block is under the crosshair. It sends
 * a block paint request for the block's position and the face hit, with the fixed arguments 0 and
 * 1, and returns true. In every other case it sends nothing and returns false.
 */
package com.fenvedor.client;

import com.fenvedor.RequestBlockPaintPayload;
import com.fenvedor.VanillaGridBrush;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.network.PacketDistributor;

public final class VanillaGridBrushClient {
    private VanillaGridBrushClient() {}

    public static boolean tryBucketOnlyBlockErase(
            LocalPlayer player,
            InteractionHand hand,
            ItemStack stack,
            Minecraft minecraft) {
        // All four conditions must hold: sneaking, a plain water bucket in the given stack, and a
        // crosshair target that is a block hit.
        if (!player.isShiftKeyDown() || !VanillaGridBrush.isPlainWaterBucket(stack)
                || !(minecraft.hitResult instanceof BlockHitResult blockHit)
                || blockHit.getType() != HitResult.Type.BLOCK) {
            return false;
        }
        PacketDistributor.sendToServer(
                new RequestBlockPaintPayload(blockHit.getBlockPos(), blockHit.getDirection(), 0, 1));
        return true;
    }
}
