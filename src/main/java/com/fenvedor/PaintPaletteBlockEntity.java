/*
 * Holds one optional color per palette well in a ten-slot array addressed by the slot numbers
 * PaintPaletteBlock computes; null means the well is empty. mix and setColor change a slot, mark
 * the entity changed and, on the server, send a block update so clients receive the update packet.
 * The update packet carries the same custom tag that saving writes. Saving lists only non-empty
 * wells as slot/color pairs, and loading clears every slot before refilling them from that list.
 */
package com.fenvedor;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PaintPaletteBlockEntity extends BlockEntity {
    /**
     * This must equal the length of the block's COLOR_WELLS, because colorSlot indices address
     * this array.
     */
    public static final int WELL_COUNT = 10;

    private static final String TAG_WELLS = "wells";
    private static final String TAG_SLOT = "slot";
    private static final String TAG_COLOR = "color";

    private final NamedPaintColor[] wells = new NamedPaintColor[WELL_COUNT];

    public PaintPaletteBlockEntity(BlockPos pos, BlockState blockState) {
        super(FenveDor.PAINT_PALETTE_BLOCK_ENTITY.get(), pos, blockState);
    }

    @Nullable
    public NamedPaintColor color(int slot) {
        // Out-of-range slots, including the -1 from colorSlot, read as empty.
        return slot >= 0 && slot < WELL_COUNT ? wells[slot] : null;
    }

    public boolean hasAnyColor() {
        for (NamedPaintColor color : wells) {
            if (color != null) return true;
        }
        return false;
    }

    @Nullable
    public NamedPaintColor mix(int slot, int dye) {
        if (slot < 0 || slot >= WELL_COUNT) return null;
        // An empty well passes null as the base color. The result is stored even when it is null,
        // which leaves the well empty.
        NamedPaintColor mixed = NamedPaintColor.mix(wells[slot], dye);
        wells[slot] = mixed;
        setChanged();
        syncToClient();
        return mixed;
    }

    public boolean setColor(int slot, @Nullable NamedPaintColor color) {
        // The comparison is by reference, so only the same instance (or null over null) is
        // skipped; an equal but distinct color is still written and synced.
        if (slot < 0 || slot >= WELL_COUNT || wells[slot] == color) return false;
        wells[slot] = color;
        setChanged();
        syncToClient();
        return true;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Slots are cleared first so that wells absent from the tag end up empty instead of
        // keeping earlier values.
        for (int i = 0; i < WELL_COUNT; i++) wells[i] = null;

        ListTag list = tag.getList(TAG_WELLS, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag well = list.getCompound(i);
            // A missing slot key reads as 0. Entries with a slot outside 0–9, or without a color
            // compound, are skipped.
            int slot = well.getInt(TAG_SLOT);
            if (slot >= 0 && slot < WELL_COUNT && well.contains(TAG_COLOR, Tag.TAG_COMPOUND)) {
                wells[slot] = NamedPaintColor.fromTag(well.getCompound(TAG_COLOR));
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (int i = 0; i < WELL_COUNT; i++) {
            NamedPaintColor color = wells[i];
            if (color == null) continue;
            CompoundTag well = new CompoundTag();
            well.putInt(TAG_SLOT, i);
            well.put(TAG_COLOR, color.save());
            list.add(well);
        }
        tag.put(TAG_WELLS, list);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients get exactly the well list that saveAdditional writes.
        return saveCustomOnly(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    private void syncToClient() {
        // Only the server sends the update; the resulting packet comes from getUpdatePacket.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
}
