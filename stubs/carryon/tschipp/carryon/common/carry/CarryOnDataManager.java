// Stand-in for Carry On (tschipp.carryon): common.carry.CarryOnDataManager (plain: one carry record per player).
package tschipp.carryon.common.carry;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;

public final class CarryOnDataManager {
    private static final Map<Player, CarryOnData> DATA = Collections.synchronizedMap(new WeakHashMap<>());

    public static CarryOnData getCarryData(Player player) {
        return DATA.computeIfAbsent(player, key -> new CarryOnData());
    }
}
