/*
 * Supplies the copycat paint render type, which is the vanilla debug-quads type.
 */
package com.fenvedor.client;

import net.minecraft.client.renderer.RenderType;

public final class FenveDorRenderTypes {
    private FenveDorRenderTypes() {
    }

    public static RenderType copycatPaint() {
        return RenderType.debugQuads();
    }
}
