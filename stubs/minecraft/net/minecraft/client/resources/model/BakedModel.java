// Stand-in for Minecraft 1.21.1: net.minecraft.client.resources.model.BakedModel (plain, written from the mod's calls).
package net.minecraft.client.resources.model;

import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.item.ItemStack;

public interface BakedModel {
    boolean isGui3d();

    TextureAtlasSprite getParticleIcon();

    default List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
        return List.of(this);
    }

    /**
     * Always cutout on the block atlas here; the real default picks a fallback type per stack.
     */
    default List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) {
        return List.of(RenderType.entityCutout(TextureAtlas.LOCATION_BLOCKS));
    }
}
