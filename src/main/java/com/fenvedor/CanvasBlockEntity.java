/*
 * Holds the state of one canvas block: a frame block id, its paint as a FacePaint, a facing read
 * back from saved data, and where the block sits inside an artwork of up to 3 by 3 tiles. Frame
 * and artwork setters mark the entity changed and push a block update to clients, while the pixel
 * setters only mark it changed. Saving writes only values that differ from their defaults, and
 * loading resets every field first so absent tags fall back to those defaults. The same custom tag
 * is the client update tag and, without the artwork keys, the item data.
 */
package com.fenvedor;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CanvasBlockEntity extends BlockEntity {
	private static final String TAG_FRAME = "frame";
	private static final String TAG_PIXELS = "pixels";
	private static final String TAG_FACING = "facing";
	private static final String TAG_ARTWORK_ORIGIN_X = "artwork_origin_x";
	private static final String TAG_ARTWORK_ORIGIN_Y = "artwork_origin_y";
	private static final String TAG_ARTWORK_ORIGIN_Z = "artwork_origin_z";
	private static final String TAG_ARTWORK_WIDTH = "artwork_width";
	private static final String TAG_ARTWORK_HEIGHT = "artwork_height";
	private static final String TAG_ARTWORK_TILE_X = "artwork_tile_x";
	private static final String TAG_ARTWORK_TILE_Y = "artwork_tile_y";

	public static final ResourceLocation DEFAULT_FRAME = ResourceLocation.withDefaultNamespace("oak_planks");

	/**
	 * Left out of the saved tag while it equals DEFAULT_FRAME; loading restores the default when
	 * the key is absent.
	 */
	private ResourceLocation frameBlockId = DEFAULT_FRAME;
	private FacePaint paint = new FacePaint();
	/**
	 * Set only by loadAdditional and kept only when horizontal, so it is null for up, down,
	 * unknown names or a missing key.
	 */
	@Nullable
	private Direction savedFacing;
	@Nullable
	private BlockPos artworkOrigin;
	/**
	 * Kept within 1..3, with each tile index inside 0..size-1, by both setArtworkInfo and
	 * loadAdditional.
	 */
	private int artworkWidth = 1;
	private int artworkHeight = 1;
	private int artworkTileX;
	private int artworkTileY;

	public CanvasBlockEntity(BlockPos pos, BlockState state) {
		super(FenveDor.CANVAS_BLOCK_ENTITY.get(), pos, state);
	}

	public ResourceLocation frameBlockId() {
		return frameBlockId;
	}

	/**
	 * An equal id returns false and neither marks the entity changed nor syncs it.
	 */
	public boolean setFrameBlockId(ResourceLocation frameBlockId) {
		if (this.frameBlockId.equals(frameBlockId)) {
			return false;
		}
		this.frameBlockId = frameBlockId;
		setChanged();
		syncToClient();
		return true;
	}

	/**
	 * Marks changed only when FacePaint reports a change, and sends no block update to clients.
	 */
	public boolean setPixel(int index, int argb) {
		boolean changed = paint.setPixel(index, argb);
		if (changed) {
			setChanged();
		}
		return changed;
	}

	public void setPixels(int[] pixels) {
		paint = new FacePaint(pixels);
		setChanged();
	}

	public boolean isPaintEmpty() {
		return paint.isEmpty();
	}

	public int[] copyPixels() {
		return paint.copyPixels();
	}

	public void saveToItem(ItemStack stack, HolderLookup.Provider registries) {
		// Goes through saveAdditional, so the item gets frame, pixels and facing under the same
		// rule of leaving out default values.
		CompoundTag tag = saveCustomOnly(registries);
		// A single canvas item does not carry its position within a multi-tile artwork
		removeArtworkTags(tag);
		BlockItem.setBlockEntityData(stack, FenveDor.CANVAS_BLOCK_ENTITY.get(), tag);
	}

	@Nullable
	public Direction savedFacing() {
		return savedFacing;
	}

	/**
	 * Example: width 2 allows tileX of 0 or 1 only. saveAdditional writes the artwork keys only
	 * when this holds.
	 */
	public boolean hasArtworkInfo() {
		return artworkOrigin != null
				&& artworkWidth >= 1 && artworkWidth <= 3
				&& artworkHeight >= 1 && artworkHeight <= 3
				&& artworkTileX >= 0 && artworkTileX < artworkWidth
				&& artworkTileY >= 0 && artworkTileY < artworkHeight;
	}

	@Nullable
	public BlockPos artworkOrigin() {
		return artworkOrigin == null ? null : artworkOrigin.immutable();
	}

	public int artworkWidth() {
		return artworkWidth;
	}

	public int artworkHeight() {
		return artworkHeight;
	}

	public int artworkTileX() {
		return artworkTileX;
	}

	public int artworkTileY() {
		return artworkTileY;
	}

	/**
	 * Width and height are clamped before the tile indices, so the tile bound uses the clamped
	 * size: width 5 becomes 3 and tileX 4 becomes 2, tileX -1 becomes 0. A null origin makes
	 * hasArtworkInfo false.
	 */
	public void setArtworkInfo(BlockPos origin, int width, int height, int tileX, int tileY) {
		artworkOrigin = origin == null ? null : origin.immutable();
		artworkWidth = Math.max(1, Math.min(3, width));
		artworkHeight = Math.max(1, Math.min(3, height));
		artworkTileX = Math.max(0, Math.min(artworkWidth - 1, tileX));
		artworkTileY = Math.max(0, Math.min(artworkHeight - 1, tileY));
		setChanged();
		syncToClient();
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		// Type 8 is the string tag type; a string that does not parse falls back to DEFAULT_FRAME.
		frameBlockId = tag.contains(TAG_FRAME, 8)
				? Optional.ofNullable(ResourceLocation.tryParse(tag.getString(TAG_FRAME))).orElse(DEFAULT_FRAME)
				: DEFAULT_FRAME;
		int[] pixels = tag.getIntArray(TAG_PIXELS);
		// A missing key yields an empty array, so any length but 4096 loads as blank paint.
		paint = pixels.length == 4096 ? new FacePaint(pixels) : new FacePaint();
		Direction facing = tag.contains(TAG_FACING, 8) ? Direction.byName(tag.getString(TAG_FACING)) : null;
		savedFacing = facing != null && facing.getAxis().isHorizontal() ? facing : null;
		// Resetting first means a tag with no artwork keys clears values left over from an earlier
		// load into the same entity.
		artworkOrigin = null;
		artworkWidth = 1;
		artworkHeight = 1;
		artworkTileX = 0;
		artworkTileY = 0;
		// Type 3 is the int tag type. Once the origin is present, a missing width or tile key
		// reads as 0 and is clamped, so width becomes 1 and tiles become 0.
		if (tag.contains(TAG_ARTWORK_ORIGIN_X, 3)
				&& tag.contains(TAG_ARTWORK_ORIGIN_Y, 3)
				&& tag.contains(TAG_ARTWORK_ORIGIN_Z, 3)) {
			artworkOrigin = new BlockPos(
					tag.getInt(TAG_ARTWORK_ORIGIN_X),
					tag.getInt(TAG_ARTWORK_ORIGIN_Y),
					tag.getInt(TAG_ARTWORK_ORIGIN_Z));
			artworkWidth = Mth.clamp(tag.getInt(TAG_ARTWORK_WIDTH), 1, 3);
			artworkHeight = Mth.clamp(tag.getInt(TAG_ARTWORK_HEIGHT), 1, 3);
			artworkTileX = Mth.clamp(tag.getInt(TAG_ARTWORK_TILE_X), 0, artworkWidth - 1);
			artworkTileY = Mth.clamp(tag.getInt(TAG_ARTWORK_TILE_Y), 0, artworkHeight - 1);
		}
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		if (!DEFAULT_FRAME.equals(frameBlockId)) {
			tag.putString(TAG_FRAME, frameBlockId.toString());
		}
		if (!paint.isEmpty()) {
			tag.putIntArray(TAG_PIXELS, paint.copyPixels());
		}
		// Facing comes from the live block state and is skipped when the state is not a
		// CanvasBlock, where FACING may not exist.
		if (getBlockState().getBlock() instanceof CanvasBlock) {
			tag.putString(TAG_FACING, getBlockState().getValue(CanvasBlock.FACING).getSerializedName());
		}
		if (hasArtworkInfo()) {
			tag.putInt(TAG_ARTWORK_ORIGIN_X, artworkOrigin.getX());
			tag.putInt(TAG_ARTWORK_ORIGIN_Y, artworkOrigin.getY());
			tag.putInt(TAG_ARTWORK_ORIGIN_Z, artworkOrigin.getZ());
			tag.putInt(TAG_ARTWORK_WIDTH, artworkWidth);
			tag.putInt(TAG_ARTWORK_HEIGHT, artworkHeight);
			tag.putInt(TAG_ARTWORK_TILE_X, artworkTileX);
			tag.putInt(TAG_ARTWORK_TILE_Y, artworkTileY);
		}
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// Clients receive the same frame, pixels, facing and artwork data that is saved to disk.
		return saveCustomOnly(registries);
	}

	@Override
	@Nullable
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	private void syncToClient() {
		// Without a level, or on the client, there is nobody to send to.
		if (level == null || level.isClientSide()) {
			return;
		}
		BlockState state = getBlockState();
		// Old and new state are the same; UPDATE_CLIENTS makes the server resend this entity's
		// update packet to clients.
		level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
	}

	private static void removeArtworkTags(CompoundTag tag) {
		tag.remove(TAG_ARTWORK_ORIGIN_X);
		tag.remove(TAG_ARTWORK_ORIGIN_Y);
		tag.remove(TAG_ARTWORK_ORIGIN_Z);
		tag.remove(TAG_ARTWORK_WIDTH);
		tag.remove(TAG_ARTWORK_HEIGHT);
		tag.remove(TAG_ARTWORK_TILE_X);
		tag.remove(TAG_ARTWORK_TILE_Y);
	}
}
