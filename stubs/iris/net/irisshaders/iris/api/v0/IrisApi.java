// Stand-in for Iris (net.irisshaders.iris): api.v0.IrisApi (plain: whether a shader pack is in use and whether the shadow pass is drawing).
package net.irisshaders.iris.api.v0;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    /**
     * Plain settable fields, unlike Iris.
     */
    public boolean shaderPackInUse;
    public boolean renderingShadowPass;

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }

    public boolean isRenderingShadowPass() {
        return renderingShadowPass;
    }
}
