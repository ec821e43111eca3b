// Stand-in for Supplementaries Squared (net.mehvahdjukaar.suppsquared): the mod class; initialising it registers the plaque and its tile type, the dyed sacks and the gold candle holders the mod matches by id.
package net.mehvahdjukaar.suppsquared;

import java.util.Set;

import net.mehvahdjukaar.suppsquared.common.PlaqueBlock;
import net.mehvahdjukaar.suppsquared.common.PlaqueBlockTile;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class SuppSquared {
    public static final String MOD_ID = "suppsquared";
    private static final Block PLAQUE = block("plaque", new PlaqueBlock(Properties.of().noOcclusion()));
    public static final BlockEntityType<PlaqueBlockTile> PLAQUE_TILE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath(MOD_ID, "plaque"), new BlockEntityType<>(PlaqueBlockTile::new, Set.of(PLAQUE), null));

    static {
        block("gold_candle_holder", new Block(Properties.of().noOcclusion()));
        for (DyeColor color : DyeColor.values()) {
            block("sack_" + color.getName(), new Block(Properties.of().noOcclusion()));
            block("gold_candle_holder_" + color.getName(), new Block(Properties.of().noOcclusion()));
        }
    }

    private static Block block(String path, Block block) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(Registry.register(BuiltInRegistries.BLOCK, id, block), new Item.Properties()));
        return block;
    }
}
