// Stand-in for Jade (snownee.jade.api): ITooltip (plain, written from the mod's calls).
package snownee.jade.api;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public interface ITooltip {
    void replace(ResourceLocation tag, Component component);
}
