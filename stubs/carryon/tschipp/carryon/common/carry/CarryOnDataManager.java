// Stand-in for Carry On (tschipp.carryon): common.carry.CarryOnDataManager (plain: one carry record per player; a sneaking empty-handed right-click picks a block up, checked by a break event, and the next right-click sets it down).
package tschipp.carryon.common.carry;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class CarryOnDataManager {
    private static final Map<Player, CarryOnData> DATA = Collections.synchronizedMap(new WeakHashMap<>());

    static {
        NeoForge.EVENT_BUS.addListener(CarryOnDataManager::onRightClickBlock);
    }

    public static CarryOnData getCarryData(Player player) {
        return DATA.computeIfAbsent(player, key -> new CarryOnData());
    }

    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        Level level = event.getLevel();
        CarryOnData data = getCarryData(player);
        if (level.isClientSide() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (data.isCarrying(CarryOnData.CarryType.BLOCK)) {
            BlockPos pos = event.getPos().relative(event.getHitVec().getDirection());
            level.setBlock(pos, data.getBlock(), Block.UPDATE_ALL);
            NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, data.getBlock(), player));
            data.clear();
            event.setCanceled(true);
        } else if (player.isShiftKeyDown() && player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty()) {
            BlockState state = level.getBlockState(event.getPos());
            if (!NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, event.getPos(), state, player)).isCanceled()) {
                // Only an empty tag is kept, so block entity data is lost, unlike Carry On, which
                // carries a chest together with its contents.
                data.setBlock(state, new CompoundTag());
                level.setBlock(event.getPos(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                event.setCanceled(true);
            }
        }
    }
}
