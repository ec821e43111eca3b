/*
 * After the bunting tile has added its extra model data, appends the tile's exact bunting colors
 * through RopeBuntingDyeRenderer.addModelData. The rope-bunting model mixin later reads this data
 * back in getBlockQuads.
 */
package com.fenvedor.mixin.client;

import com.fenvedor.client.RopeBuntingDyeRenderer;

import net.mehvahdjukaar.moonlight.api.client.model.ExtraModelData;
import net.mehvahdjukaar.supplementaries.common.block.tiles.BuntingBlockTile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BuntingBlockTile.class, remap = false)
public abstract class SupplementariesRopeBuntingTileMixin {
    @Inject(method = "addExtraModelData(Lnet/mehvahdjukaar/moonlight/api/client/model/ExtraModelData$Builder;)V", at = @At("RETURN"))
    private void fenvedor$addExactColors(ExtraModelData.Builder modelData, CallbackInfo callback) {
        // The cast through Object is needed because, to the compiler, the mixin class is not a
        // BuntingBlockTile; at runtime this is the tile.
        RopeBuntingDyeRenderer.addModelData((BuntingBlockTile) (Object) this, modelData);
    }
}
