// Stand-in for Minecraft 1.21.1: net.minecraft.tags.BlockTags (plain, written from the mod's calls).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> WOOL = create("wool");
    public static final TagKey<Block> WOOL_CARPETS = create("wool_carpets");
    public static final TagKey<Block> BEDS = create("beds");
    public static final TagKey<Block> BANNERS = create("banners");
    public static final TagKey<Block> SHULKER_BOXES = create("shulker_boxes");

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
    }
}
