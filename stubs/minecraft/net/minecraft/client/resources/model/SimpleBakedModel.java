// Stand-in for Minecraft 1.21.1: net.minecraft.client.resources.model.SimpleBakedModel (plain: a full cube or a flat item, drawn with one sprite).
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public record SimpleBakedModel(TextureAtlasSprite getParticleIcon, boolean isGui3d) implements BakedModel {
}
