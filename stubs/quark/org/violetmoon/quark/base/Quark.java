// Stand-in for Quark (org.violetmoon.quark): the mod class; initialising it registers the shingles, stools, framed glass and dyed shards the mod matches by id, and the Shiba and Foxhound with their renderers.
package org.violetmoon.quark.base;

import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import org.violetmoon.quark.content.mobs.client.render.entity.FoxhoundRenderer;
import org.violetmoon.quark.content.mobs.client.render.entity.ShibaRenderer;
import org.violetmoon.quark.content.mobs.entity.Foxhound;
import org.violetmoon.quark.content.mobs.entity.Shiba;

/**
 * Everything here registers when the class is first initialised, directly into the vanilla
 * registries; Quark itself registers its content through its module system during registry events.
 */
public final class Quark {
    public static final String MOD_ID = "quark";
    public static final EntityType<Shiba> SHIBA = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath(MOD_ID, "shiba"), new EntityType<>(Shiba::new, new EntityDimensions(0.8F, 0.8F, 0.6F)));
    public static final EntityType<Foxhound> FOXHOUND = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath(MOD_ID, "foxhound"), new EntityType<>(Foxhound::new, new EntityDimensions(0.6F, 0.85F, 0.7F)));

    static {
        block("framed_glass", new Block(Properties.of().noOcclusion()));
        block("framed_glass_pane", new IronBarsBlock(Properties.of().noOcclusion()));
        shingles("");
        for (DyeColor color : DyeColor.values()) {
            shingles(color.getName() + "_");
            // Stools here are plain blocks that cannot be sat on, unlike Quark's stools.
            block(color.getName() + "_stool", new Block(Properties.of().noOcclusion()));
            Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath(MOD_ID, color.getName() + "_shard"), new Item(new Item.Properties()));
        }
        EntityRenderers.register(SHIBA, ShibaRenderer::new);
        EntityRenderers.register(FOXHOUND, FoxhoundRenderer::new);
    }

    private static void shingles(String prefix) {
        Block shingles = block(prefix + "shingles", new Block(Properties.of()));
        block(prefix + "shingles_stairs", new StairBlock(shingles.defaultBlockState(), Properties.of()));
        block(prefix + "shingles_slab", new SlabBlock(Properties.of()));
        // Vertical slabs here are plain full blocks, with none of the slab shape or placement of
        // Quark's vertical slabs.
        block(prefix + "shingles_vertical_slab", new Block(Properties.of()));
    }

    private static Block block(String path, Block block) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(Registry.register(BuiltInRegistries.BLOCK, id, block), new Item.Properties()));
        return block;
    }
}
