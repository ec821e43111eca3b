// Stand-in for Sable (dev.ryanhcode.sable): api.sublevel.SubLevelContainer (plain: a level's sub-levels; observers told of additions, removals and each level tick).
package dev.ryanhcode.sable.api.sublevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public abstract class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = Collections.synchronizedMap(new WeakHashMap<>());
    private final Map<UUID, SubLevel> subLevels = new LinkedHashMap<>();
    private final List<SubLevelObserver> observers = new ArrayList<>();

    protected SubLevelContainer(Level level) {
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LevelTickEvent.Post.class, event -> {
            if (event.getLevel() == level) tick();
        });
    }

    public static SubLevelContainer getContainer(Level level) {
        if (level instanceof ServerLevel server) return getContainer(server);
        return level instanceof ClientLevel client ? getContainer(client) : null;
    }

    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        return (ServerSubLevelContainer) CONTAINERS.computeIfAbsent(level, key -> new ServerSubLevelContainer(level));
    }

    public static ClientSubLevelContainer getContainer(ClientLevel level) {
        return (ClientSubLevelContainer) CONTAINERS.computeIfAbsent(level, key -> new ClientSubLevelContainer(level));
    }

    public void addObserver(SubLevelObserver observer) {
        observers.add(observer);
    }

    public List<SubLevel> getAllSubLevels() {
        return new ArrayList<>(subLevels.values());
    }

    public SubLevel getSubLevel(UUID id) {
        return subLevels.get(id);
    }

    public void addSubLevel(SubLevel subLevel) {
        subLevels.put(subLevel.getUniqueId(), subLevel);
        List.copyOf(observers).forEach(observer -> observer.onSubLevelAdded(subLevel));
    }

    public void removeSubLevel(SubLevel subLevel, SubLevelRemovalReason reason) {
        subLevels.remove(subLevel.getUniqueId());
        List.copyOf(observers).forEach(observer -> observer.onSubLevelRemoved(subLevel, reason));
    }

    public void tick() {
        List.copyOf(observers).forEach(SubLevelObserver::tick);
    }
}
