/*
 * Stores an artwork of up to 3 by 3 canvas tiles in an item's custom data under one root compound,
 * with each tile saved alongside its x and y. read rejects bad sizes and fills missing tiles with
 * blanks, while write writes out every cell. Using the item on a horizontal side of a block first
 * checks every target cell on both sides. Then, on the server only, it places canvas blocks and
 * copies each tile's frame, pixels and artwork position into them. Non-blank paint is also
 * recorded in PaintedWorldData and sent to players tracking the chunk. Tiles are mirrored when the
 * target face runs its horizontal axis opposite to the facing stored in the bundle.
 */
package com.fenvedor;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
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
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;

public class CanvasBundleItem extends Item {
	private static final String TAG_ROOT = "fenvedor_canvas_bundle";
	private static final String TAG_WIDTH = "width";
	private static final String TAG_HEIGHT = "height";
	private static final String TAG_FACING = "facing";
	private static final String TAG_TILES = "tiles";
	private static final String TAG_X = "x";
	private static final String TAG_Y = "y";
	private static final String TAG_FRAME = "frame";
	private static final String TAG_PIXELS = "pixels";

	public CanvasBundleItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Direction face = context.getClickedFace();
		Player player = context.getPlayer();
		// Clicks on a top or bottom face pass, so the item never places on floors or ceilings.
		if (face.getAxis().isVertical()) {
			return InteractionResult.PASS;
		}

		ItemStack stack = context.getItemInHand();
		BundleData bundle = read(stack);
		if (bundle == null) {
			return InteractionResult.PASS;
		}

		Level level = context.getLevel();
		// The anchor is the cell in front of the clicked face and holds tile (0,0): x grows along
		// uPlusDirection and y grows upward.
		BlockPos anchor = context.getClickedPos().relative(face);
		// The space check runs on both sides so the client also reports failure, but only the
		// server sends the message.
		if (!canPlace(level, anchor, face, bundle)) {
			if (!level.isClientSide() && player != null) {
				player.displayClientMessage(Component.translatable("message.fenvedor.not_enough_space"), true);
			}
			return InteractionResult.FAIL;
		}
		// The client stops here; blocks, world data and packets are only produced on the server.
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}

		place((ServerLevel) level, anchor, face, bundle);
		// Players with instabuild keep the item; a use with no player still consumes one.
		if (player == null || !player.getAbilities().instabuild) {
			stack.shrink(1);
		}
		level.playSound(null, anchor, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.85F, 1.0F);
		return InteractionResult.CONSUME;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		BundleData bundle = read(stack);
		if (bundle != null) {
			tooltip.add(Component.translatable("tooltip.fenvedor.canvas_bundle.size", bundle.width(), bundle.height()));
		}
	}

	public static ItemStack createStack(BundleData bundle) {
		ItemStack stack = new ItemStack(FenveDor.CANVAS_BUNDLE.get());
		write(stack, bundle);
		return stack;
	}

	@Nullable
	public static BundleData read(ItemStack stack) {
		// copyTag gives a copy, so reading never alters the stack's stored data.
		CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		if (!data.contains(TAG_ROOT, Tag.TAG_COMPOUND)) {
			return null;
		}
		CompoundTag bundleTag = data.getCompound(TAG_ROOT);
		int width = bundleTag.getInt(TAG_WIDTH);
		int height = bundleTag.getInt(TAG_HEIGHT);
		Direction facing = Direction.NORTH;
		if (bundleTag.contains(TAG_FACING, Tag.TAG_STRING)) {
			Direction parsed = Direction.byName(bundleTag.getString(TAG_FACING));
			if (parsed != null && parsed.getAxis().isHorizontal()) {
				facing = parsed;
			}
		}
		// A size outside 1..3 rejects the whole bundle instead of clamping it, unlike the
		// BundleData constructor.
		if (width < 1 || width > 3 || height < 1 || height > 3) {
			return null;
		}

		// Row-major slots: in a 3-wide bundle tile (1,2) lands at 2*3+1 = 7. Entries with
		// coordinates out of range are dropped, and for duplicate coordinates the later entry
		// wins.
		TileData[] tiles = new TileData[width * height];
		ListTag tileList = bundleTag.getList(TAG_TILES, Tag.TAG_COMPOUND);
		for (int index = 0; index < tileList.size(); index++) {
			CompoundTag tagTile = tileList.getCompound(index);
			int tileX = tagTile.getInt(TAG_X);
			int tileY = tagTile.getInt(TAG_Y);
			if (tileX >= 0 && tileX < width && tileY >= 0 && tileY < height) {
				tiles[tileY * width + tileX] = TileData.fromTag(tagTile);
			}
		}
		for (int index = 0; index < tiles.length; index++) {
			if (tiles[index] == null) {
				tiles[index] = TileData.blank();
			}
		}
		return new BundleData(width, height, facing, tiles);
	}

	/**
	 * Coordinates are written into each tile, so read does not depend on list order. Only the root
	 * key is replaced, and other custom data on the stack is kept.
	 */
	public static void write(ItemStack stack, BundleData bundle) {
		CompoundTag bundleTag = new CompoundTag();
		bundleTag.putInt(TAG_WIDTH, bundle.width());
		bundleTag.putInt(TAG_HEIGHT, bundle.height());
		bundleTag.putString(TAG_FACING, bundle.facing().getSerializedName());
		ListTag tileList = new ListTag();
		for (int y = 0; y < bundle.height(); y++) {
			for (int x = 0; x < bundle.width(); x++) {
				TileData tile = bundle.tile(x, y);
				if (tile == null) {
					continue;
				}
				CompoundTag tagTile = tile.save();
				tagTile.putInt(TAG_X, x);
				tagTile.putInt(TAG_Y, y);
				tileList.add(tagTile);
			}
		}
		bundleTag.put(TAG_TILES, tileList);
		CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> data.put(TAG_ROOT, bundleTag));
	}

	/**
	 * Every cell must be replaceable and must have a block behind it whose face toward the canvas
	 * is sturdy; one failing cell rejects the whole placement.
	 */
	private static boolean canPlace(Level level, BlockPos anchor, Direction face, BundleData bundle) {
		Direction uPlus = uPlusDirection(face);
		for (int y = 0; y < bundle.height(); y++) {
			for (int x = 0; x < bundle.width(); x++) {
				BlockPos pos = anchor.relative(uPlus, x).above(y);
				if (!level.getBlockState(pos).canBeReplaced()) {
					return false;
				}
				BlockPos support = pos.relative(face.getOpposite());
				if (!level.getBlockState(support).isFaceSturdy(level, support, face)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * For each cell it writes the canvas block before touching its block entity, because the
	 * entity only exists after setBlock.
	 */
	private static void place(ServerLevel level, BlockPos anchor, Direction face, BundleData bundle) {
		Direction uPlus = uPlusDirection(face);
		PaintedWorldData worldData = PaintedWorldData.get(level);
		for (int y = 0; y < bundle.height(); y++) {
			for (int x = 0; x < bundle.width(); x++) {
				TileData tile = bundle.tileForFacing(x, y, face);
				BlockPos pos = anchor.relative(uPlus, x).above(y);
				level.setBlock(pos, FenveDor.CANVAS.get().defaultBlockState().setValue(CanvasBlock.FACING, face), Block.UPDATE_ALL);
				if (level.getBlockEntity(pos) instanceof CanvasBlockEntity canvas) {
					canvas.setFrameBlockId(tile.frameBlockId());
					canvas.setPixels(tile.copyPixels());
					// Every tile records the same anchor as its origin plus its own x and y, so
					// the pieces can find each other later.
					canvas.setArtworkInfo(anchor, bundle.width(), bundle.height(), x, y);
				}
				// A separate copy goes to world data and the packet; blank tiles are not recorded
				// or sent.
				int[] pixels = tile.copyPixels();
				if (new FacePaint(pixels).isEmpty()) {
					continue;
				}
				worldData.setFace(pos, face, pixels);
				PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), new PaintFacePayload(pos, face, pixels));
			}
		}
	}

	/**
	 * Walls facing north or south lay x out toward east, and walls facing east or west lay it out
	 * toward south, whichever side faces out.
	 */
	private static Direction uPlusDirection(Direction face) {
		return face.getAxis() == Direction.Axis.Z ? Direction.EAST : Direction.SOUTH;
	}

	/**
	 * On south and west faces x runs to the viewer's right, and on north and east faces to the
	 * left. So a bundle stored facing north and placed on a south face is mirrored.
	 */
	private static boolean shouldMirror(Direction bundleFacing, Direction placingFace) {
		return xIncreasesTowardViewerRight(bundleFacing) != xIncreasesTowardViewerRight(placingFace);
	}

	private static boolean xIncreasesTowardViewerRight(Direction face) {
		return face == Direction.SOUTH || face == Direction.WEST;
	}

	/**
	 * Sizes are clamped to 1..3 and a non-horizontal facing becomes north. A null tiles array
	 * becomes a full-size array of empty slots, and a given array is kept as passed.
	 */
	public static final class BundleData {
		private final int width;
		private final int height;
		private final Direction facing;
		private final TileData[] tiles;

		public BundleData(int width, int height, Direction facing, TileData[] tiles) {
			this.width = Math.max(1, Math.min(3, width));
			this.height = Math.max(1, Math.min(3, height));
			this.facing = facing != null && facing.getAxis().isHorizontal() ? facing : Direction.NORTH;
			this.tiles = tiles == null ? new TileData[this.width * this.height] : tiles;
		}

		public int width() {
			return width;
		}

		public int height() {
			return height;
		}

		public Direction facing() {
			return facing;
		}

		@Nullable
		public TileData tile(int x, int y) {
			if (x < 0 || x >= width || y < 0 || y >= height) {
				return null;
			}
			TileData tile = tiles[y * width + x];
			// Empty slots read as blank tiles, so in-range coordinates never return null.
			return tile == null ? TileData.blank() : tile;
		}

		// Flips the tile order and pixels when the target face runs its x axis the other way
		@Nullable
		public TileData tileForFacing(int displayX, int displayY, Direction facing) {
			if (!shouldMirror(this.facing, facing)) {
				return tile(displayX, displayY);
			}
			// Columns are reversed: in a 3-wide bundle, display column 0 reads source column 2.
			TileData source = tile(width - 1 - displayX, displayY);
			return source == null ? null : source.mirrorHorizontally();
		}
	}

	public static final class TileData {
		private final ResourceLocation frameBlockId;
		private final int[] pixels;

		/**
		 * Pixels are cloned, so later changes to the caller's array do not reach the tile; a null
		 * or wrong-length array becomes all zeros.
		 */
		public TileData(ResourceLocation frameBlockId, int[] pixels) {
			this.frameBlockId = frameBlockId == null ? CanvasBlockEntity.DEFAULT_FRAME : frameBlockId;
			this.pixels = pixels == null || pixels.length != 4096
					? new int[4096]
					: pixels.clone();
		}

		public ResourceLocation frameBlockId() {
			return frameBlockId;
		}

		public int[] copyPixels() {
			return pixels.clone();
		}

		/**
		 * Each row is reversed by sending u to 63 - u while v stays the same, and the result is a
		 * new tile, leaving this one unchanged.
		 */
		public TileData mirrorHorizontally() {
			int[] mirrored = new int[4096];
			for (int v = 0; v < 64; v++) {
				for (int u = 0; u < 64; u++) {
					mirrored[FacePaint.index(63 - u, v)] = pixels[FacePaint.index(u, v)];
				}
			}
			return new TileData(frameBlockId, mirrored);
		}

		/**
		 * Default frame and blank paint are left out, so a blank tile saves as an empty compound
		 * apart from the x and y that write adds.
		 */
		public CompoundTag save() {
			CompoundTag tag = new CompoundTag();
			if (!CanvasBlockEntity.DEFAULT_FRAME.equals(frameBlockId)) {
				tag.putString(TAG_FRAME, frameBlockId.toString());
			}
			if (!new FacePaint(pixels).isEmpty()) {
				tag.putIntArray(TAG_PIXELS, pixels);
			}
			return tag;
		}

		public static TileData blank() {
			return new TileData(CanvasBlockEntity.DEFAULT_FRAME, new int[4096]);
		}

		/**
		 * An unparsable frame falls back to DEFAULT_FRAME, and a pixel array of any length but
		 * 4096 becomes blank.
		 */
		public static TileData fromTag(CompoundTag tag) {
			ResourceLocation frameBlockId = CanvasBlockEntity.DEFAULT_FRAME;
			if (tag.contains(TAG_FRAME, Tag.TAG_STRING)) {
				ResourceLocation parsed = ResourceLocation.tryParse(tag.getString(TAG_FRAME));
				if (parsed != null) {
					frameBlockId = parsed;
				}
			}
			int[] pixels = tag.getIntArray(TAG_PIXELS);
			return new TileData(frameBlockId, pixels.length == 4096 ? pixels : new int[4096]);
		}
	}
}
