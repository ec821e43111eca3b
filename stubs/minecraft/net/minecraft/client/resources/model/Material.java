// Stand-in for Minecraft 1.21.1: net.minecraft.client.resources.model.Material (plain, written from the mod's calls).
package net.minecraft.client.resources.model;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public record Material(ResourceLocation atlasLocation, ResourceLocation texture) {
    public TextureAtlasSprite sprite() {
        return Minecraft.getInstance().getTextureAtlas(atlasLocation).apply(texture);
    }

    public RenderType renderType(Function<ResourceLocation, RenderType> renderType) {
        return renderType.apply(atlasLocation);
    }

    public VertexConsumer buffer(MultiBufferSource buffers, Function<ResourceLocation, RenderType> renderType) {
        return sprite().wrap(buffers.getBuffer(renderType(renderType)));
    }
}
