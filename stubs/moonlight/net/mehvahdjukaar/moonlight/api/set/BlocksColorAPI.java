// Stand-in for Moonlight (net.mehvahdjukaar.moonlight): api.set.BlocksColorAPI (plain: the block whose id has the other dye name in place of the source's, or the dye added to an uncoloured id).
package net.mehvahdjukaar.moonlight.api.set;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;

public final class BlocksColorAPI {
    public static Block changeColor(Block block, DyeColor color) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        String path = id.getPath();
        String dye = color.getName();
        String old = "";
        for (DyeColor candidate : DyeColor.values()) {
            String name = candidate.getName();
            if (name.length() > old.length() && (path.startsWith(name + "_") || path.endsWith("_" + name))) old = name;
        }
        List<String> paths = old.isEmpty() ? List.of(dye + "_" + path, path + "_" + dye)
                : List.of(path.startsWith(old + "_") ? dye + path.substring(old.length()) : path.substring(0, path.length() - old.length()) + dye);
        for (String target : paths) {
            ResourceLocation targetId = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), target);
            if (BuiltInRegistries.BLOCK.containsKey(targetId)) return BuiltInRegistries.BLOCK.get(targetId);
        }
        return null;
    }
}
