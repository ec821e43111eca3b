/*
 * Decides, for each mixin in the config, whether it is applied, based on whether classes of an
 * optional mod are on the classpath. shouldApplyMixin matches the mixin class name by suffix,
 * tries the checks in order, and returns the result of classExists for the first one that matches.
 * A mixin whose name matches no suffix is always applied. classExists looks for the class file as
 * a resource, so checking a dependency does not load any class while mixins are being set up. The
 * other callbacks do nothing or return null, so the plugin adds no mixins or refmap of its own.
 */
package com.fenvedor.mixin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class FenveDorMixinPlugin implements IMixinConfigPlugin {
    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Matching uses endsWith, so any mixin name that ends with this suffix takes this branch.
        // The first matching branch decides the result.
        if (mixinClassName.endsWith("SimulatedHoneyGlueOutlineParamsMixin")) {
            return classExists("net.createmod.catnip.outliner.Outline$OutlineParams");
        }
        // Checks the same outline class as the branch above, so both glue outline mixins are
        // applied or skipped together.
        if (mixinClassName.endsWith("CreateGlueOutlineParamsMixin")) {
            return classExists("net.createmod.catnip.outliner.Outline$OutlineParams");
        }
        if (mixinClassName.endsWith("EpicDecorLiteApplyBannerRecipeMixin") || mixinClassName.endsWith("EpicDecorLiteDecorationLayerMixin")) {
            return classExists("com.psxga.epicdecorlite.EpicDecorLite");
        }
        if (mixinClassName.endsWith("SupplementariesFlagFromBannerRecipeMixin") || mixinClassName.endsWith("SupplementariesFlagBlockMixin") || mixinClassName.endsWith("SupplementariesFlagBlockTileRendererMixin")) {
            return classExists("net.mehvahdjukaar.supplementaries.Supplementaries");
        }
        if (mixinClassName.endsWith("AmendmentsHangingSignRendererExtensionMixin")) {
            return classExists("net.mehvahdjukaar.amendments.Amendments");
        }
        if (mixinClassName.endsWith("AmendmentsCeilingBannerRendererMixin")) {
            return classExists("net.mehvahdjukaar.amendments.client.renderers.CeilingBannerBlockTileRenderer");
        }
        // All three bunting mixins need both the tile class and the renderer class. If either
        // class is absent, none of the three is applied.
        if (mixinClassName.endsWith("SupplementariesRopeBuntingTileMixin")
                || mixinClassName.endsWith("SupplementariesRopeBuntingModelMixin")
                || mixinClassName.endsWith("SupplementariesRopeBuntingRendererMixin")) {
            return classExists("net.mehvahdjukaar.supplementaries.common.block.tiles.BuntingBlockTile")
                    && classExists("net.mehvahdjukaar.supplementaries.client.renderers.tiles.BuntingBlockTileRenderer");
        }
        if (mixinClassName.endsWith("SupplementariesRopeBuntingBlockMixin")) {
            return classExists("net.mehvahdjukaar.supplementaries.common.block.blocks.RopeBuntingBlock");
        }
        if (mixinClassName.endsWith("GabesWoolBlockRecipeMixin")) {
            return classExists("com.psxga.hardcoresurvival.WoolBlockRecipe");
        }
        if (mixinClassName.endsWith("CreateSailBlockMixin") || mixinClassName.endsWith("CreateSailPlacementHelperMixin")) {
            return classExists("com.simibubi.create.content.contraptions.bearing.SailBlock");
        }
        if (mixinClassName.endsWith("FieldHangingBannerRendererMixin") || mixinClassName.endsWith("FieldWallHangingBannerRendererMixin")) {
            return classExists("dev.trigam.field.Field");
        }
        if (mixinClassName.endsWith("CreateSuperGlueSelectionHandlerMixin")) {
            return classExists("com.simibubi.create.content.contraptions.glue.SuperGlueSelectionHandler");
        }
        // A mixin that no branch names is applied even when its target mod is absent. A new
        // optional mixin therefore needs its own branch above.
        return true;
    }

    @Override
    public void acceptTargets(Set<String> targetClasses, Set<String> mixinClasses) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    // Looks the class file up as a resource so the class itself is not loaded.
    private static boolean classExists(String className) {
        // Turns the binary class name into a resource path. For example, "a.b.Outer$Inner" becomes
        // "a/b/Outer$Inner.class", and nested classes keep their '$'.
        String resourcePath = className.replace('.', '/') + ".class";
        // Uses the plugin's own class loader, so a class counts as present only if that loader can
        // see it.
        return FenveDorMixinPlugin.class.getClassLoader().getResource(resourcePath) != null;
    }
}
