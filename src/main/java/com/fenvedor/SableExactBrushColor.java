package com.fenvedor;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

/** Resolves an exact paint colour from the item held in the hand opposite the tool. */
public final class SableExactBrushColor {
    private SableExactBrushColor() {}

    /**
     * Reads the colour from the hand not holding the tool, so the tool item is never the colour
     * source; null player or hand, or no readable dye, yields fallbackArgb unchanged.
     */
    public static int resolve(final Player player, final InteractionHand toolHand, final int fallbackArgb) {
        if (player == null || toolHand == null) return fallbackArgb;
        final InteractionHand colorHand = toolHand == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        final NamedPaintColor heldColor =
                CustomDyeObjectData.read(player.getItemInHand(colorHand));
        return heldColor == null ? fallbackArgb : heldColor.argb();
    }
}
