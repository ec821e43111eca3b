/*
 * Recolours the text of vanilla signs and of plaques from the optional suppsquared mod with a
 * paint colour on the server. isSupportedBlock judges a block state, isTarget judges the block
 * entity at a position, and apply sends the entity to the sign path or to the reflective plaque
 * path. Both paths set the nearest vanilla DyeColor as the base colour and also give every line
 * component the exact RGB, so the text shows the precise shade. Waxed targets are left alone and
 * give false.
 */
package com.fenvedor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;

public final class SignTextDyeCompat {
    private static final String SUPPSQUARED_NAMESPACE = "suppsquared";
    private static final String PLAQUE_TILE = "net.mehvahdjukaar.suppsquared.common.PlaqueBlockTile";

    /**
     * Works on the block alone, so it needs no block entity. Any SignBlock matches, and so does a
     * block whose registry id is in the suppsquared namespace with "plaque" anywhere in its path.
     */
    public static boolean isSupportedBlock(BlockState state) {
        if (state == null) return false;
        if (state.getBlock() instanceof SignBlock) return true;
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return id != null && SUPPSQUARED_NAMESPACE.equals(id.getNamespace())
                && id.getPath().contains("plaque");
    }

    public static boolean isTarget(Level level, BlockPos pos) {
        if (level == null || pos == null) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // The plaque is matched by class name, so the optional mod's class never has to be loaded
        // here.
        return blockEntity instanceof SignBlockEntity || isPlaqueTile(blockEntity);
    }

    public static boolean apply(ServerLevel level, BlockPos pos, NamedPaintColor color, ServerPlayer player) {
        // Any null argument, or a block entity that is neither kind, gives false without a change.
        if (level == null || pos == null || color == null || player == null) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof SignBlockEntity sign) {
            return applySign(sign, color, player);
        }
        if (isPlaqueTile(blockEntity)) {
            return applyPlaque(level, pos, blockEntity, color);
        }
        return false;
    }

    private static boolean applySign(SignBlockEntity sign, NamedPaintColor color, ServerPlayer player) {
        if (sign.isWaxed()) return false;
        // Only the side facing the player is recoloured.
        boolean frontText = sign.isFacingFrontText(player);
        // SignText is rebuilt rather than changed in place, so each setColor and setMessage result
        // must be reassigned.
        SignText signText = sign.getText(frontText).setColor(nearestDyeColor(color));
        int rgb = color.argb() & 0xFFFFFF;
        for (int line = 0; line < 4; line++) {
            // The boolean chooses the filtered variant of the line. Both variants get the colour
            // so the filtered view matches the raw one.
            signText = signText.setMessage(line,
                    exactColor(signText.getMessage(line, false), rgb),
                    exactColor(signText.getMessage(line, true), rgb));
        }
        return sign.setText(signText, frontText);
    }

    // The plaque tile lives in an optional mod, so it is accessed reflectively.
    private static boolean applyPlaque(ServerLevel level, BlockPos pos, BlockEntity blockEntity, NamedPaintColor color) {
        try {
            Class<?> plaqueClass = blockEntity.getClass();
            // The boxed result is cast to boolean. A result of another type throws
            // ClassCastException, which is caught below.
            if ((boolean) plaqueClass.getMethod("isWaxed").invoke(blockEntity)) return false;

            // Only the holder at index 0 is recoloured.
            Object textHolder = plaqueClass.getMethod("getTextHolder", int.class).invoke(blockEntity, 0);
            if (textHolder == null) return false;

            Class<?> holderClass = textHolder.getClass();
            Method size = holderClass.getMethod("size");
            Method getMessage = holderClass.getMethod("getMessage", int.class, boolean.class);
            Method setMessage = holderClass.getMethod("setMessage", int.class, Component.class, Component.class);
            holderClass.getMethod("setColor", DyeColor.class).invoke(textHolder, nearestDyeColor(color));

            int rgb = color.argb() & 0xFFFFFF;
            // The line count comes from the holder instead of the sign's fixed four.
            int lines = (int) size.invoke(textHolder);
            for (int line = 0; line < lines; line++) {
                Component front = (Component) getMessage.invoke(textHolder, line, false);
                Component back = (Component) getMessage.invoke(textHolder, line, true);
                setMessage.invoke(textHolder, line, exactColor(front, rgb), exactColor(back, rgb));
            }
            // The sign path relies on setText, but here the entity is marked changed and a block
            // update with flags 3 (neighbours and clients) is sent so clients redraw. The same
            // state is passed as both old and new because only the entity data changed.
            blockEntity.setChanged();
            BlockState state = level.getBlockState(pos);
            level.sendBlockUpdated(pos, state, state, 3);
            return true;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
                 | ClassCastException ignored) {
            // A missing or changed method in the mod gives false instead of an exception.
            return false;
        }
    }

    private static Component exactColor(Component text, int rgb) {
        // copy() gives a mutable copy, so the component still held by the sign is not changed.
        return text.copy().withColor(rgb);
    }

    // Picks the dye whose text colour is closest by squared RGB distance.
    private static DyeColor nearestDyeColor(NamedPaintColor color) {
        int rgb = color.argb() & 0xFFFFFF;
        int red = (rgb >>> 16) & 0xFF;
        int green = (rgb >>> 8) & 0xFF;
        int blue = rgb & 0xFF;

        // A strict < keeps the earlier enum constant on a tie. For example, for (200,10,10)
        // against (255,0,0) the distance is 55²+10²+10² = 3225.
        DyeColor best = DyeColor.WHITE;
        long bestDistance = Long.MAX_VALUE;
        for (DyeColor candidate : DyeColor.values()) {
            int candidateRgb = candidate.getTextColor() & 0xFFFFFF;
            int dr = red - ((candidateRgb >>> 16) & 0xFF);
            int dg = green - ((candidateRgb >>> 8) & 0xFF);
            int db = blue - (candidateRgb & 0xFF);
            long distance = (long) dr * dr + (long) dg * dg + (long) db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    private static boolean isPlaqueTile(BlockEntity blockEntity) {
        // An exact name match, so subclasses of the plaque tile do not count.
        return blockEntity != null
                && PLAQUE_TILE.equals(blockEntity.getClass().getName());
    }

    private SignTextDyeCompat() {
    }
}
