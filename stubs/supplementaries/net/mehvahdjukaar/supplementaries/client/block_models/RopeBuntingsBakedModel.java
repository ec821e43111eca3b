// Stand-in for Supplementaries (net.mehvahdjukaar.supplementaries): client.block_models.RopeBuntingsBakedModel, bakes the buntings named in the model data (plain).
package net.mehvahdjukaar.supplementaries.client.block_models;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.mehvahdjukaar.moonlight.api.client.model.ExtraModelData;
import net.mehvahdjukaar.supplementaries.client.renderers.tiles.BuntingBlockTileRenderer;
import net.mehvahdjukaar.supplementaries.common.block.tiles.BuntingBlockTile;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockState;

public class RopeBuntingsBakedModel {
    /** The still buntings of each side, drawn through BuntingBlockTileRenderer.renderBunting; the baked vertices come back. */
    public List<BufferBuilder.Vertex> getBlockQuads(BlockState state, Direction side, RandomSource rand, RenderType renderType,
            ExtraModelData data) {
        BufferBuilder baked = new BufferBuilder();
        if (side == null) {
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                DyeColor dye = data.get(BuntingBlockTile.DYES.get(direction));
                if (dye != null) {
                    BuntingBlockTileRenderer.renderBunting(dye, direction, 0, new PoseStack(), baked, null, 0, OverlayTexture.NO_OVERLAY,
                            BlockPos.ZERO, 0);
                }
            }
        }
        return baked.vertices;
    }
}
