// Stand-in for Jade (snownee.jade.impl): Tooltip, keeps its lines by id so a host can read what providers put there.
package snownee.jade.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import snownee.jade.api.ITooltip;

public class Tooltip implements ITooltip {
    private final Map<ResourceLocation, Component> lines = new LinkedHashMap<>();

    public void add(ResourceLocation tag, Component component) {
        lines.put(tag, component);
    }

    @Override
    public void replace(ResourceLocation tag, Component component) {
        lines.replace(tag, component);
    }

    public Component get(ResourceLocation tag) {
        return lines.get(tag);
    }
}
