// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.block.BlockRenderDispatcher (plain: a block's model uses the sprite block/<id>).
package net.minecraft.client.renderer.block;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    public BakedModel getBlockModel(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // The game returns the model loaded for the state; this stub builds a one-sprite model
        // from block/<id> for any state.
        ResourceLocation sprite = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath());
        return new SimpleBakedModel(Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(sprite), true);
    }
}
