// Stand-in for NeoForge 21.1: net.neoforged.neoforge.network.handling.IPayloadContext (plain, written from the mod's calls).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
