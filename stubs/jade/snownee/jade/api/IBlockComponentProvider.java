// Stand-in for Jade (snownee.jade.api): IBlockComponentProvider (plain, written from the mod's calls).
package snownee.jade.api;

import snownee.jade.api.config.IPluginConfig;

public interface IBlockComponentProvider extends IJadeProvider {
    void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config);
}
