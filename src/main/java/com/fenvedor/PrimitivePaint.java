/*
 * Turns item stacks into small pigment codes and turns those codes into paint and stain values.
 * Coal and charcoal give CHARCOAL, an ink sac gives INK, bone and calcite give WHITE, and any
 * other item gives NONE.
 */
package com.fenvedor;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class PrimitivePaint {
    public static final int NONE = 0;
    public static final int CHARCOAL = 1;
    public static final int INK = 2;
    public static final int WHITE = 3;

    private PrimitivePaint() {
    }

    public static int pigmentForStack(ItemStack stack) {
        if (stack.is(Items.COAL) || stack.is(Items.CHARCOAL)) {
            return CHARCOAL;
        }
        if (stack.is(Items.INK_SAC)) {
            return INK;
        }
        if (stack.is(Items.BONE) || stack.is(Items.CALCITE)) {
            return WHITE;
        }
        return NONE;
    }

    public static int paintValue(int pigment) {
        return switch (pigment) {
            case CHARCOAL -> 0x03000101;
            case INK -> 0x03000102;
            case WHITE -> 0x03000103;
            // NONE and any unknown code map to 0.
            default -> 0;
        };
    }

    public static int stainColor(int pigment) {
        if (pigment == WHITE) {
            return 0xFFF1EEE1;
        }
        // Every code other than WHITE, including NONE and invalid codes, gets this same color.
        return 0xFF17120F;
    }

    public static boolean isInk(int pigment) {
        return pigment == INK;
    }

    public static boolean isValidPigment(int pigment) {
        return pigment == CHARCOAL || pigment == INK || pigment == WHITE;
    }
}
