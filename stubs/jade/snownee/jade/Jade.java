// Stand-in for Jade: the mod's host part (loads the @WailaPlugin classes once, builds the tooltip of the block the client looks at).
package snownee.jade;

import host.Loader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.JadeIds;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.impl.Tooltip;
import snownee.jade.impl.WailaRegistration;

public final class Jade {
    public static final WailaRegistration REGISTRATION = new WailaRegistration();
    private static final IPluginConfig CONFIG = new IPluginConfig() {
    };

    static {
        for (IWailaPlugin plugin : Loader.plugins(WailaPlugin.class, IWailaPlugin.class)) {
            plugin.register(REGISTRATION);
            plugin.registerClient(REGISTRATION);
        }
    }

    private Jade() {
    }

    // The client asks the server (its level given here) for the block's data, then its tooltip, holding the object name, passes the component providers.
    public static Tooltip tooltip(ServerLevel server) {
        Minecraft mc = Minecraft.getInstance();
        BlockPos pos = ((BlockHitResult) mc.hitResult).getBlockPos();
        CompoundTag data = new CompoundTag();
        BlockAccessor client = new BlockAccessor(mc.level, pos, data);
        BlockAccessor onServer = new BlockAccessor(server, pos, data);
        for (IServerDataProvider<BlockAccessor> provider : WailaRegistration.forTarget(REGISTRATION.blockDataProviders, client.getBlockState().getBlock())) {
            if (provider.shouldRequestData(client)) {
                provider.appendServerData(data, onServer);
            }
        }
        Tooltip tooltip = new Tooltip();
        tooltip.add(JadeIds.CORE_OBJECT_NAME, new ItemStack(client.getBlockState().getBlock()).getHoverName());
        for (IBlockComponentProvider provider : WailaRegistration.forTarget(REGISTRATION.blockComponentProviders, client.getBlockState().getBlock())) {
            provider.appendTooltip(tooltip, client, CONFIG);
        }
        return tooltip;
    }
}
