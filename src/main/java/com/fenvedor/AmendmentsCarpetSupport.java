package com.fenvedor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Carpets Amendments lays on stairs and slabs. Amendments turns the clicked block into its
 * carpeted block itself, bypassing block placement, so the dyed carpet in hand is captured before
 * the click and its dye is put back once the carpeted block exists.
 */
public final class AmendmentsCarpetSupport {
    /**
     * A capture not matched by a carpeted block within this many game ticks is dropped.
     */
    private static final long PENDING_TTL = 20L;
    /**
     * Captures keyed by dimension and block position, at most one per block, so a newer click on
     * the same block replaces the older capture.
     */
    private static final Map<PendingKey, Pending> PENDING = new ConcurrentHashMap<>();

    private AmendmentsCarpetSupport() {
    }

    public static boolean isAmendmentsCarpetBlock(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        // Matches by registry id alone: namespace "amendments" and any path containing "carpet".
        return "amendments".equals(id.getNamespace()) && id.getPath().contains("carpet");
    }

    /**
     * A carpet one sixteenth thick lies on the top of each box of the carpeted block's shape, like
     * CarpetDyeSupport's floor carpet; a shape without boxes falls back to that floor carpet, so
     * the array is never empty.
     */
    public static PaintSurface[] amendmentsCarpetSurfaces(BlockState state) {
        List<PaintSurface> surfaces = new ArrayList<>();
        for (AABB box : state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).toAabbs()) {
            // The carpet is one sixteenth thick, so a bottom slab topping out at 0.5 gets a carpet
            // from 0.5 to 0.5625.
            double top = box.maxY + 0.0625D;
            surfaces.add(new PaintSurface(Direction.UP, new AABB(box.minX, box.maxY, box.minZ, box.maxX, top, box.maxZ), top,
                    box.minX, box.maxX, box.minZ, box.maxZ, null, null, null, null, null));
        }
        // Only a shape with no boxes falls back; then the floor carpet's surfaces are returned
        // instead.
        return surfaces.isEmpty() ? CarpetDyeSupport.carpetSurfaces(state) : surfaces.toArray(new PaintSurface[0]);
    }

    public static boolean isCarpetStackForAmendmentsBlock(ItemStack stack, BlockState state) {
        return stack != null && !stack.isEmpty() && isAmendmentsCarpetBlock(state.getBlock())
                && CarpetDyeSupport.isCarpetItem(stack.getItem());
    }

    /**
     * Keeps a one-item copy of a held dyed carpet clicked onto a block that is not carpeted yet.
     */
    public static void captureFromRightClick(PlayerInteractEvent.RightClickBlock event) {
        // Client-side clicks capture nothing; only the server restores dye.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ItemStack stack = event.getEntity().getItemInHand(event.getHand());
        // Plain carpets with no dye data are not captured, and neither is a click on a block that
        // is already carpeted.
        if (stack.isEmpty() || !CarpetDyeSupport.isCarpetItem(stack.getItem())
                || (!CustomDyeObjectData.has(stack) && PortableBlockPaintData.read(stack) == null)
                || isAmendmentsCarpetBlock(level.getBlockState(event.getPos()).getBlock())) {
            return;
        }
        // A one-item copy, so the held stack can be used up by the placement without changing the
        // capture.
        PENDING.put(PendingKey.of(level, event.getPos()), new Pending(level.getGameTime(), stack.copyWithCount(1)));
    }

    public static void restoreFromRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel() instanceof ServerLevel level) {
            PendingKey key = PendingKey.of(level, event.getPos());
            Pending pending = PENDING.get(key);
            // Kept if the carpeted block is not there yet; the level tick then retries until the
            // capture expires.
            if (pending != null && restore(level, key.pos(), pending.stack())) {
                PENDING.remove(key);
            }
        }
    }

    /**
     * Catches a carpeted block that appears after the click, and drops captures that have expired.
     */
    public static void restorePendingOnLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level) || PENDING.isEmpty()) {
            return;
        }
        ResourceLocation dimension = level.dimension().location();
        // Each level only handles its own dimension's captures. An entry goes once restored or
        // once older than PENDING_TTL: captured at game time 100, it is dropped from 121.
        PENDING.entrySet().removeIf(entry -> entry.getKey().dimension().equals(dimension)
                && (restore(level, entry.getKey().pos(), entry.getValue().stack())
                || level.getGameTime() - entry.getValue().gameTime() > PENDING_TTL));
    }

    /**
     * True only when the block at pos is now an Amendments carpet block and its dye has been put
     * back.
     */
    private static boolean restore(ServerLevel level, BlockPos pos, ItemStack stack) {
        BlockState state = level.getBlockState(pos);
        if (!isAmendmentsCarpetBlock(state.getBlock())) {
            return false;
        }
        CustomDyeObjectEvents.restorePlacedDye(level, pos, state, stack, null);
        return true;
    }

    private record PendingKey(ResourceLocation dimension, BlockPos pos) {
        private static PendingKey of(ServerLevel level, BlockPos pos) {
            // Stored immutable so a mutable position passed in cannot later change the key.
            return new PendingKey(level.dimension().location(), pos.immutable());
        }
    }

    private record Pending(long gameTime, ItemStack stack) {
    }
}
