/*
 * Keeps painted-face data with portable paint blocks as they are broken, dropped, placed or
 * carried, so the paint comes back when the block is put down again. On a break, paint is captured
 * from PaintedWorldData before the block goes and is keyed by dimension and position. The drop
 * handler then copies it onto the matching item, and the place handler restores it from the stack
 * in hand at the new position and facing. For blocks picked up through CarryOnCompat, a break
 * capture is matched to the player's carried block on the tick handler, stored in the carry data,
 * and restored once the player stops carrying. The shared maps are static, and the entries stored
 * per player expire after CARRY_CAPTURE_TTL ticks of game time.
 */
package com.fenvedor;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "fenvedor")
public final class CeramicPaintPersistenceEvents {
	/**
	 * Measured in game ticks against level.getGameTime(); an age equal to 40 still counts as
	 * fresh, and 41 is expired.
	 */
	private static final long CARRY_CAPTURE_TTL = 40L;
	private static final String TAG_CARRYON_PAINT = "fenvedor_carried_paint";
	/**
	 * Paint captured at break time, keyed by dimension and immutable position, and taken out by
	 * the drop handler or by a carry pickup.
	 */
	private static final Map<CaptureKey, ListTag> CAPTURED = new ConcurrentHashMap<>();
	/**
	 * The latest break capture per player, kept so a carried block seen on a later tick can claim
	 * it.
	 */
	private static final Map<UUID, CarryCapture> CARRY_PENDING = new ConcurrentHashMap<>();
	/**
	 * Paint attached to the block a player is carrying; removed on the first tick the player is no
	 * longer carrying.
	 */
	private static final Map<UUID, CarriedPaint> CARRIED = new ConcurrentHashMap<>();
	/**
	 * The position where a carrying player last placed a block, used to find where the carried
	 * block landed.
	 */
	private static final Map<UUID, PlaceTarget> CARRY_PLACE_TARGETS = new ConcurrentHashMap<>();

	private CeramicPaintPersistenceEvents() {
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onBlockBreakCapture(BlockEvent.BreakEvent event) {
		// Runs at HIGHEST priority so the paint is read while the block and its world paint still
		// exist.
		if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) {
			return;
		}
		if (!PaintedBlockKinds.isPortablePaintBlock(level, event.getPos(), event.getState())) {
			return;
		}
		Player player = event.getPlayer();
		// Creative breaks capture nothing; only the stored facing is dropped.
		if (player != null && player.getAbilities().instabuild) {
			PortableBlockPaintOrientationData.get(level).removeFacing(event.getPos());
			return;
		}
		Direction facing = storedFacing(level, event.getPos(), event.getState());
		ListTag paint = PortableBlockPaintData.capture(PaintedWorldData.get(level), event.getPos(), event.getState(), facing);
		CaptureKey key = CaptureKey.of(level, event.getPos());
		// An empty capture removes any old entry at this position so a later drop event cannot
		// reuse it.
		if (paint.isEmpty()) {
			CAPTURED.remove(key);
		} else {
			CAPTURED.put(key, paint);
			if (player != null) {
				// Holds a second copy for the carry path, because the drop handler removes the
				// CAPTURED entry on its own.
				CARRY_PENDING.put(player.getUUID(), new CarryCapture(level.dimension().location(), event.getPos(), event.getState(), paint.copy(), level.getGameTime()));
			}
		}
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onBlockBreakCanceledCleanup(BlockEvent.BreakEvent event) {
		// LOWEST priority sees the final cancel state after every other handler, and undoes both
		// captures for a break that did not happen.
		if (!event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) {
			return;
		}
		CAPTURED.remove(CaptureKey.of(level, event.getPos()));
		removePendingCapture(level, event.getPos());
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onBlockDrops(BlockDropsEvent event) {
		BlockState state = event.getState();
		ServerLevel level = event.getLevel();
		if (!PaintedBlockKinds.isPortablePaintBlock(level, event.getPos(), state)) {
			return;
		}
		CaptureKey key = CaptureKey.of(level, event.getPos());
		// Removing the entry consumes it, so one capture is written onto at most one drop.
		ListTag paint = CAPTURED.remove(key);
		removePendingCapture(level, event.getPos());
		if (paint == null || paint.isEmpty()) {
			// Without a stored capture, the paint is read from the world now, using the recorded
			// facing or SOUTH.
			paint = PortableBlockPaintData.capture(PaintedWorldData.get(level), event.getPos(), state, storedFacing(level, event.getPos(), state));
		}
		PortableBlockPaintOrientationData.get(level).removeFacing(event.getPos());
		if (paint == null || paint.isEmpty()) {
			return;
		}
		// A block with no matching drop loses its paint, since the facing record is already gone.
		ItemStack drop = matchingDropStack(event.getDrops(), state);
		if (drop != null) {
			PortableBlockPaintData.write(drop, paint);
		}
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
		if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) {
			return;
		}
		// Recorded before the portable-block check, so any placement by a carrying player can mark
		// where the carried block went.
		recordCarryOnPlaceTarget(level, event);
		if (!PaintedBlockKinds.isPortablePaintBlock(level, event.getPos(), event.getPlacedBlock())) {
			return;
		}
		// The facing is stored even when the stack holds no paint, so a later break can capture
		// with the right orientation.
		Direction facing = PortableBlockPaintData.persistentFacing(event.getPlacedBlock(), placementFacing(event.getEntity()));
		PortableBlockPaintOrientationData.get(level).setFacing(event.getPos(), facing);
		ListTag paint = PortableBlockPaintData.read(placedPaintStack(event.getEntity(), event.getPlacedBlock()));
		if (paint == null || paint.isEmpty()) {
			return;
		}
		// Old world paint at the position is cleared first, so the restored faces are not mixed
		// with earlier data.
		clearPaintBlock(level, event.getPos());
		PortableBlockPaintData.restore(level, event.getPos(), event.getPlacedBlock(), paint, facing);
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		ServerLevel level = player.serverLevel();
		long gameTime = level.getGameTime();
		// Each player tick prunes the expired pending captures and place targets of all players,
		// not only this one.
		pruneExpiredCarryState(gameTime);
		BlockState carried = CarryOnCompat.carriedBlock(player);
		UUID uuid = player.getUUID();
		if (carried != null) {
			attachCarryOnPaint(level, player, uuid, carried, gameTime);
			return;
		}
		// remove() means one restore attempt: if no placed block is found, the carried paint is
		// discarded.
		CarriedPaint restored = CARRIED.remove(uuid);
		if (restored != null) {
			restoreCarryOnPaint(level, player, uuid, restored, gameTime);
		}
	}

	private static void attachCarryOnPaint(ServerLevel level, ServerPlayer player, UUID uuid, BlockState state, long gameTime) {
		CarriedPaint existing = CARRIED.get(uuid);
		// Already tracked paint is written back into the carry data on every carrying tick.
		if (existing != null) {
			CarryOnCompat.writePaint(player, existing.paint());
			return;
		}
		ListTag payloadPaint = CarryOnCompat.readPaint(player);
		// Paint found in the carry data but not tracked here is adopted with no origin position.
		if (payloadPaint != null && !payloadPaint.isEmpty()) {
			CARRIED.put(uuid, new CarriedPaint(level.dimension().location(), null, state, payloadPaint.copy(), gameTime));
			return;
		}
		CarryCapture capture = CARRY_PENDING.get(uuid);
		// Worked case: captured at tick 100, a carried block seen at tick 140 is accepted and one
		// seen at tick 141 is not; dimension and block type must also match.
		if (capture == null || gameTime - capture.gameTime() > CARRY_CAPTURE_TTL || !capture.dimension().equals(level.dimension().location()) || capture.state().getBlock() != state.getBlock()) {
			return;
		}
		CARRY_PENDING.remove(uuid);
		// The CAPTURED entry is removed so the drop handler cannot also give this paint to an
		// item.
		CAPTURED.remove(CaptureKey.of(level, capture.pos()));
		CARRIED.put(uuid, new CarriedPaint(capture.dimension(), capture.pos(), capture.state(), capture.paint().copy(), gameTime));
		CarryOnCompat.writePaint(player, capture.paint());
		PortableBlockPaintOrientationData.get(level).removeFacing(capture.pos());
		// The paint now travels with the player, so the world copy and its facing at the old
		// position are cleared.
		clearPaintBlock(level, capture.pos());
	}

	private static void restoreCarryOnPaint(ServerLevel level, ServerPlayer player, UUID uuid, CarriedPaint paint, long gameTime) {
		BlockPos placePos = carryPlacementPos(level, player, uuid, paint, gameTime);
		// The target is cleared whether or not a position is found.
		CARRY_PLACE_TARGETS.remove(uuid);
		if (placePos == null) {
			return;
		}
		BlockState placedState = level.getBlockState(placePos);
		// The block at the chosen position must still be the carried block's type, or nothing is
		// restored.
		if (placedState.isAir() || placedState.getBlock() != paint.state().getBlock()) {
			return;
		}
		Direction facing = PortableBlockPaintData.persistentFacing(placedState, placementFacing(player));
		PortableBlockPaintOrientationData.get(level).setFacing(placePos, facing);
		clearPaintBlock(level, placePos);
		PortableBlockPaintData.restore(level, placePos, placedState, paint.paint().copy(), facing);
	}

	// Prefers the recorded place target; otherwise picks the nearest matching block around the player.
	private static BlockPos carryPlacementPos(ServerLevel level, ServerPlayer player, UUID uuid, CarriedPaint paint, long gameTime) {
		PlaceTarget target = CARRY_PLACE_TARGETS.get(uuid);
		// The target is used only if it is in the same dimension, at most 40 ticks old and still
		// holds a matching portable block.
		if (target != null && target.dimension().equals(level.dimension().location()) && gameTime - target.gameTime() <= CARRY_CAPTURE_TTL && isPlacedCarryBlock(level, target.pos(), paint)) {
			return target.pos();
		}
		BlockPos center = player.blockPosition();
		BlockPos best = null;
		double bestDistance = Double.MAX_VALUE;
		// The scan covers 11 by 8 by 11 positions, three below to four above the player.
		for (BlockPos pos : BlockPos.betweenClosed(center.offset(-5, -3, -5), center.offset(5, 4, 5))) {
			BlockPos immutable = pos.immutable();
			if (!isPlacedCarryBlock(level, immutable, paint)) {
				continue;
			}
			// Worked case: a block offset by (3,1,0) scores 10 and one at (0,0,2) scores 4, so the
			// second wins; on equal scores the first one scanned is kept.
			double distance = immutable.distSqr(center);
			if (distance < bestDistance) {
				best = immutable;
				bestDistance = distance;
			}
		}
		return best;
	}

	private static boolean isPlacedCarryBlock(ServerLevel level, BlockPos pos, CarriedPaint paint) {
		BlockState state = level.getBlockState(pos);
		return !state.isAir() && state.getBlock() == paint.state().getBlock() && PaintedBlockKinds.isPortablePaintBlock(level, pos, state);
	}

	private static void recordCarryOnPlaceTarget(ServerLevel level, BlockEvent.EntityPlaceEvent event) {
		// Only players with tracked carried paint, who are still carrying on the place event,
		// record a target.
		if (!(event.getEntity() instanceof ServerPlayer player) || !CARRIED.containsKey(player.getUUID())) {
			return;
		}
		if (CarryOnCompat.carriedBlock(player) == null) {
			return;
		}
		CARRY_PLACE_TARGETS.put(player.getUUID(), new PlaceTarget(level.dimension().location(), event.getPos(), level.getGameTime()));
	}

	private static void pruneExpiredCarryState(long gameTime) {
		// Entries older than CARRY_CAPTURE_TTL ticks are dropped; CARRIED entries are not aged out
		// here.
		CARRY_PENDING.entrySet().removeIf(entry -> gameTime - entry.getValue().gameTime() > CARRY_CAPTURE_TTL);
		CARRY_PLACE_TARGETS.entrySet().removeIf(entry -> gameTime - entry.getValue().gameTime() > CARRY_CAPTURE_TTL);
	}

	private static void removePendingCapture(ServerLevel level, BlockPos pos) {
		ResourceLocation dimension = level.dimension().location();
		// Clears the pending capture of any player at this dimension and position, not just the
		// player who broke it.
		CARRY_PENDING.entrySet().removeIf(entry -> entry.getValue().dimension().equals(dimension) && entry.getValue().pos().equals(pos));
	}

	// Sends blank faces to tracking clients when the block actually held paint.
	private static void clearPaintBlock(ServerLevel level, BlockPos pos) {
		// clearBlock returning false means there was nothing to clear, so no packets are sent.
		if (!PaintedWorldData.get(level).clearBlock(pos)) {
			return;
		}
		// One zero-filled array is shared by the packets for all six faces.
		int[] empty = new int[4096];
		for (Direction face : Direction.values()) {
			PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), new PaintFacePayload(pos, face, empty));
		}
	}

	private static Direction storedFacing(ServerLevel level, BlockPos pos, BlockState state) {
		Direction stored = PortableBlockPaintOrientationData.get(level).getFacing(pos);
		// Falls back to SOUTH when no facing was recorded for the position.
		return PortableBlockPaintData.persistentFacing(state, stored == null ? Direction.SOUTH : stored);
	}

	private static Direction placementFacing(Entity entity) {
		if (entity == null) {
			return Direction.SOUTH;
		}
		Direction facing = entity.getDirection();
		// Uses the opposite of the entity's horizontal direction, so a player facing north gives
		// SOUTH; other cases give SOUTH.
		return facing.getAxis().isHorizontal() ? facing.getOpposite() : Direction.SOUTH;
	}

	private static ItemStack matchingDropStack(Iterable<ItemEntity> drops, BlockState state) {
		Block block = state.getBlock();
		// Preference order: the block's own item, then a flower pot item for pot blocks, then a
		// sign item for sign-like states; the first match in drop order wins.
		for (ItemEntity drop : drops) {
			ItemStack stack = drop.getItem();
			if (isStackForBlock(stack, block)) {
				// Returns the stack held by the drop entity, so writing paint to it changes the
				// item that drops.
				return stack;
			}
		}
		if (block instanceof FlowerPotBlock) {
			for (ItemEntity drop : drops) {
				ItemStack stack = drop.getItem();
				if (stack.is(Items.FLOWER_POT)) {
					return stack;
				}
			}
		}
		if (PaintedBlockKinds.isSignLike(state)) {
			for (ItemEntity drop : drops) {
				ItemStack stack = drop.getItem();
				if (PaintedBlockKinds.isSignStackForState(stack, state)) {
					return stack;
				}
			}
		}
		return null;
	}

	private static ItemStack placedPaintStack(Entity entity, BlockState state) {
		if (!(entity instanceof Player player)) {
			return null;
		}
		ItemStack main = player.getMainHandItem();
		ItemStack off = player.getOffhandItem();
		// The main hand is checked before the off hand, and a stack must carry readable paint to
		// be chosen.
		if (isStackForBlockState(main, state) && PortableBlockPaintData.read(main) != null) {
			return main;
		}
		if (isStackForBlockState(off, state) && PortableBlockPaintData.read(off) != null) {
			return off;
		}
		return null;
	}

	private static boolean isStackForBlockState(ItemStack stack, BlockState state) {
		// A stack matches through its block item, a flower pot item for pot blocks, or a sign item
		// for the state.
		return isStackForBlock(stack, state.getBlock())
				|| (state.getBlock() instanceof FlowerPotBlock && stack != null && stack.is(Items.FLOWER_POT))
				|| PaintedBlockKinds.isSignStackForState(stack, state);
	}

	private static boolean isStackForBlock(ItemStack stack, Block block) {
		// Null, empty or non-block items never match.
		return stack != null && !stack.isEmpty() && stack.getItem() instanceof BlockItem item && item.getBlock() == block;
	}

	private record CaptureKey(ResourceLocation dimension, BlockPos pos) {
		/**
		 * The position is stored immutable so a mutable BlockPos changed later cannot alter a map
		 * key.
		 */
		static CaptureKey of(ServerLevel level, BlockPos pos) {
			return new CaptureKey(level.dimension().location(), pos.immutable());
		}
	}

	private record CarryCapture(ResourceLocation dimension, BlockPos pos, BlockState state, ListTag paint, long gameTime) {
		private CarryCapture(ResourceLocation dimension, BlockPos pos, BlockState state, ListTag paint, long gameTime) {
			this.dimension = dimension;
			this.pos = pos.immutable();
			this.state = state;
			// Copied so later edits to the caller's tag do not reach the stored capture.
			this.paint = paint.copy();
			this.gameTime = gameTime;
		}
	}

	private record CarriedPaint(ResourceLocation dimension, BlockPos originalPos, BlockState state, ListTag paint, long gameTime) {
		private CarriedPaint(ResourceLocation dimension, BlockPos originalPos, BlockState state, ListTag paint, long gameTime) {
			this.dimension = dimension;
			// The origin is null when the paint was adopted from the carry data, not from a break
			// capture.
			this.originalPos = originalPos == null ? null : originalPos.immutable();
			this.state = state;
			this.paint = paint.copy();
			this.gameTime = gameTime;
		}
	}

	private record PlaceTarget(ResourceLocation dimension, BlockPos pos, long gameTime) {
		private PlaceTarget(ResourceLocation dimension, BlockPos pos, long gameTime) {
			this.dimension = dimension;
			this.pos = pos.immutable();
			this.gameTime = gameTime;
		}
	}

	// Reflective bridge to the Carry On mod; inactive when it is not installed.
	private static final class CarryOnCompat {
		/**
		 * init() runs its lookup once; after a failed lookup every accessor returns null and
		 * writes do nothing.
		 */
		private static boolean initialized;
		private static boolean available;
		private static Method getCarryData;
		private static Method isCarrying;
		private static Method getBlock;
		private static Method getNbt;
		private static Object blockCarryType;

		static BlockState carriedBlock(Player player) {
			Object carryData = carryData(player);
			if (carryData == null) {
				return null;
			}
			try {
				// Returns the carried state only for the BLOCK carry type; any reflective failure
				// counts as not carrying.
				return (boolean) isCarrying.invoke(carryData, blockCarryType) ? (BlockState) getBlock.invoke(carryData) : null;
			} catch (ReflectiveOperationException | RuntimeException ignored) {
				return null;
			}
		}

		static void writePaint(Player player, ListTag paint) {
			CompoundTag nbt = carryNbt(player);
			// Empty or null paint is never written, so an existing tag is left as it is.
			if (nbt != null && paint != null && !paint.isEmpty()) {
				nbt.put(TAG_CARRYON_PAINT, paint.copy());
			}
		}

		static ListTag readPaint(Player player) {
			CompoundTag nbt = carryNbt(player);
			// The tag must exist as a list; its entries are read as compounds.
			return nbt != null && nbt.contains(TAG_CARRYON_PAINT, net.minecraft.nbt.Tag.TAG_LIST) ? nbt.getList(TAG_CARRYON_PAINT, net.minecraft.nbt.Tag.TAG_COMPOUND) : null;
		}

		private static CompoundTag carryNbt(Player player) {
			Object carryData = carryData(player);
			if (carryData == null) {
				return null;
			}
			try {
				return (CompoundTag) getNbt.invoke(carryData);
			} catch (ReflectiveOperationException | RuntimeException ignored) {
				return null;
			}
		}

		private static Object carryData(Player player) {
			if (!init()) {
				return null;
			}
			try {
				// A null target is passed because getCarryData is called as a static method.
				return getCarryData.invoke(null, player);
			} catch (ReflectiveOperationException | RuntimeException ignored) {
				return null;
			}
		}

		private static boolean init() {
			if (initialized) {
				return available;
			}
			initialized = true;
			try {
				Class<?> dataManagerClass = Class.forName("tschipp.carryon.common.carry.CarryOnDataManager");
				Class<?> carryDataClass = Class.forName("tschipp.carryon.common.carry.CarryOnData");
				Class<?> carryTypeClass = Class.forName("tschipp.carryon.common.carry.CarryOnData$CarryType");
				getCarryData = dataManagerClass.getMethod("getCarryData", Player.class);
				isCarrying = carryDataClass.getMethod("isCarrying", carryTypeClass);
				getBlock = carryDataClass.getMethod("getBlock");
				getNbt = carryDataClass.getMethod("getNbt");
				// Looks up the BLOCK constant by name from the enum loaded at runtime.
				blockCarryType = Enum.valueOf(carryTypeClass.asSubclass(Enum.class), "BLOCK");
				available = true;
			} catch (ReflectiveOperationException | RuntimeException ignored) {
				available = false;
			}
			return available;
		}
	}
}
