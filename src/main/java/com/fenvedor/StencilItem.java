/*
 * Implements a stencil item that copies the paint recorded for one block face into the stack's
 * custom data and later pastes it onto another face. On the server, useOn copies when the stack
 * holds no valid pixel array or the player sneaks, and pastes otherwise. Both paths read or write
 * the level's PaintedWorldData. Pasting reorients the stored pixels for the target face, updates a
 * canvas block entity when one is present, and sends a PaintFacePayload to players tracking the
 * chunk. The tooltip text and the enchantment glint both depend on whether a valid pixel array is
 * stored.
 */
package com.fenvedor;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

public class StencilItem extends Item {
    /**
     * Custom-data keys: the pixel array and the source face's 3D data value, which copy always
     * writes together.
     */
    private static final String TAG_PIXELS = "fenvedor_stencil_pixels";
    private static final String TAG_FACE = "fenvedor_stencil_face";

    public StencilItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null) {
            return InteractionResult.PASS;
        }

        Level level = context.getLevel();
        // The client only reports success; all reading and writing of paint happens on the server
        // below.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!player.mayBuild()) {
            return InteractionResult.FAIL;
        }

        ServerLevel serverLevel = (ServerLevel) level;
        ItemStack stack = context.getItemInHand();
        BlockPos pos = context.getClickedPos();
        Direction face = context.getClickedFace();
        int[] storedPixels = storedPixels(stack);
        // Sneaking always recopies, so a loaded stencil can be overwritten, while an empty or
        // malformed stack can only copy.
        if (storedPixels == null || player.isShiftKeyDown()) {
            copy(serverLevel, pos, face, stack, player);
        } else {
            paste(serverLevel, pos, face, stack, storedPixels, storedFace(stack), player);
        }
        // CONSUME is returned even when copy or paste stopped early and only showed a message.
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return storedPixels(stack) != null || super.isFoil(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable(storedPixels(stack) == null
                ? "tooltip.fenvedor.stencil.empty"
                : "tooltip.fenvedor.stencil.loaded").withStyle(ChatFormatting.GRAY));
    }

    private static void copy(ServerLevel level, BlockPos pos, Direction face, ItemStack stack, Player player) {
        int[] pixels = PaintedWorldData.get(level).copyFace(pos, face);
        // When copyFace returns null, the stack keeps whatever stencil it already held.
        if (pixels == null) {
            player.displayClientMessage(Component.translatable("message.fenvedor.stencil_no_paint"), true);
            return;
        }

        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putIntArray(TAG_PIXELS, pixels);
            tag.putByte(TAG_FACE, (byte) face.get3DDataValue());
        });
        player.displayClientMessage(Component.translatable("message.fenvedor.stencil_copied"), true);
        level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.6f, 1.35f);
    }

    private static void paste(ServerLevel level, BlockPos pos, Direction face, ItemStack stack, int[] storedPixels, @Nullable Direction storedFace, Player player) {
        int[] pixels = orientPixels(storedPixels, storedFace, face);
        // An identical paste stops here, so no block entity update, packet or sound happens.
        boolean changed = PaintedWorldData.get(level).setFace(pos, face, pixels);
        if (!changed) {
            player.displayClientMessage(Component.translatable("message.fenvedor.stencil_unchanged"), true);
            return;
        }

        BlockState state = level.getBlockState(pos);
        // The canvas block entity gets the pixels only when the clicked face is its paintable
        // face.
        if (state.getBlock() instanceof CanvasBlock && CanvasBlock.isPaintableFace(state, face) && level.getBlockEntity(pos) instanceof CanvasBlockEntity canvas) {
            canvas.setPixels(pixels);
        }
        // Every player tracking the chunk containing pos receives the same oriented array that was
        // written to the world data.
        PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), new PaintFacePayload(pos, face, pixels), new CustomPacketPayload[0]);
        player.displayClientMessage(Component.translatable("message.fenvedor.stencil_pasted"), true);
        level.playSound(null, pos, SoundEvents.DYE_USE, SoundSource.PLAYERS, 0.75f, 0.8f);
    }

    // Only a full 64x64 pixel array counts as a loaded stencil.
    @Nullable
    private static int[] storedPixels(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains(TAG_PIXELS, Tag.TAG_INT_ARRAY)) {
            return null;
        }

        int[] pixels = tag.getIntArray(TAG_PIXELS);
        // An array of any other length counts as no stencil, so useOn copies instead of pasting.
        return pixels.length == 4096 ? pixels : null;
    }

    @Nullable
    private static Direction storedFace(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains(TAG_FACE, Tag.TAG_BYTE)) {
            return null;
        }
        return Direction.from3DDataValue(tag.getByte(TAG_FACE));
    }

    private static int[] orientPixels(int[] pixels, @Nullable Direction sourceFace, Direction targetFace) {
        // A stencil with no stored face is pasted unmirrored. Both branches return a new array
        // rather than the one read from the stack.
        if (sourceFace != null && shouldMirrorPixels(sourceFace, targetFace)) {
            return mirrorPixelsHorizontally(pixels);
        }
        return Arrays.copyOf(pixels, 4096);
    }

    private static boolean shouldMirrorPixels(Direction oldFace, Direction newFace) {
        // Example: NORTH (false) to SOUTH (true) mirrors, and NORTH to EAST (both false) does not.
        // Any paste involving UP or DOWN never mirrors.
        return oldFace.getAxis().isHorizontal()
                && newFace.getAxis().isHorizontal()
                && xIncreasesTowardViewerRight(oldFace) != xIncreasesTowardViewerRight(newFace);
    }

    private static boolean xIncreasesTowardViewerRight(Direction face) {
        return face == Direction.SOUTH || face == Direction.WEST;
    }

    private static int[] mirrorPixelsHorizontally(int[] pixels) {
        int[] mirrored = new int[4096];
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                // Column x moves to 63 - x within the same row, so x = 0 lands at 63 and x = 10 at
                // 53.
                mirrored[FacePaint.index(63 - x, y)] = pixels[FacePaint.index(x, y)];
            }
        }
        return mirrored;
    }
}
