/*
 * Decides whether an item or block may be recoloured by the object dye recipe, and which alpha its
 * tint uses. An item qualifies if it is in the vanilla dyeable tag or is "portable dyeable": a
 * decor or compat variant, or a block item whose block passes the block test. The block test first
 * asks the awning and Compat25 helpers, then looks at the block's registry path. Glass and pane
 * paths need a block item, known opaque compat paths always pass, and other paths need both a
 * block item and a dyeable keyword. objectDyeAlpha walks a similar order to choose 190, 128 or
 * 160.
 */
package com.fenvedor;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

final class CustomDyeTargets {
    /**
     * Fallback alpha from objectDyeAlpha for targets that match none of the opaque or glass cases.
     */
    static final int OBJECT_DYE_ALPHA = 160;
    /**
     * Alpha for awning, Compat25, decor-variant and opaque compat-path targets.
     */
    static final int COMPAT_DYE_ALPHA = 190;

    /**
     * Null and empty stacks are rejected before any tag lookup.
     */
    static boolean isDyeableItem(ItemStack stack) {
        return stack != null
                && !stack.isEmpty()
                && (stack.is(ItemTags.DYEABLE) || isPortableDyeableItem(stack));
    }

    static boolean isPortableDyeableItem(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        // Variant checks come before the BlockItem test, so items that are not block items can
        // still qualify.
        if (DecorVariantItems.supportsTarget(stack)) {
            return true;
        }
        if (CompatVariantBlocks.supportsTarget(stack)) {
            return true;
        }
        return stack.getItem() instanceof BlockItem blockItem
                && isPortableDyeableBlock(blockItem.getBlock());
    }

    static boolean isPortableDyeableBlock(Block block) {
        // Blocks claimed by these two helpers are accepted whatever their registry path.
        if (FenveDorAwningCompat.isOwned(block) || Compat25DyeSupport.isPortableTarget(block)) {
            return true;
        }
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(block);
        // For glass and pane paths the answer depends only on hasBlockItem, so such a block with
        // no item is rejected here even though pathLooksDyeable would match it.
        if (isGlassOrPanePath(key.getPath())) {
            return PaintedBlockKinds.hasBlockItem(block);
        }
        // Known compat paths are accepted without requiring a block item.
        if (knownCompatPath(key.getNamespace(), key.getPath())) {
            return true;
        }
        return PaintedBlockKinds.hasBlockItem(block) && pathLooksDyeable(key.getPath());
    }

    /**
     * Follows the same order as isPortableDyeableBlock. For example, create:white_seat gives 190,
     * because "white_seat" has no glass or pane segment and the seat case returns true. An
     * unclaimed minecraft:glass_pane gives 128.
     */
    static int objectDyeAlpha(Block block) {
        if (FenveDorAwningCompat.isOwned(block) || Compat25DyeSupport.isPortableTarget(block)) {
            return COMPAT_DYE_ALPHA;
        }
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(block);
        if (isGlassOrPanePath(key.getPath())) {
            return 128;
        }
        return usesOpaqueCompatDye(key.getNamespace(), key.getPath())
                ? COMPAT_DYE_ALPHA
                : OBJECT_DYE_ALPHA;
    }

    /**
     * Decor variants get 190 directly; block items defer to the block overload; any other item
     * gets 160.
     */
    static int objectDyeAlpha(ItemStack stack) {
        if (DecorVariantItems.supportsTarget(stack)) {
            return COMPAT_DYE_ALPHA;
        }
        if (stack != null && !stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
            return objectDyeAlpha(blockItem.getBlock());
        }
        return OBJECT_DYE_ALPHA;
    }

    /**
     * Keyword test used for blocks with no special handling. Each keyword must be a whole
     * underscore segment, so "wool_slab" matches but "woolly" does not.
     */
    static boolean pathLooksDyeable(String path) {
        return ConcreteDyeSupport.isConcreteLikePath(path)
                || TerracottaDyeSupport.isTerracottaPath(path)
                || CandleDyeSupport.isCandlePath(path)
                || CarpetDyeSupport.isCarpetPath(path)
                || hasPathPart(path, "wool")
                || hasPathPart(path, "carpet")
                || hasPathPart(path, "bed")
                || hasPathPart(path, "banner")
                || hasPathPart(path, "flag")
                || hasPathPart(path, "cloth")
                || hasPathPart(path, "fabric")
                || hasPathPart(path, "dyeable")
                || isGlassOrPanePath(path)
                || hasPathPart(path, "sail")
                || hasPathPart(path, "table_cloth")
                || hasPathPart(path, "tablecloth");
    }

    private static boolean isGlassOrPanePath(String path) {
        return hasPathPart(path, "glass") || hasPathPart(path, "pane");
    }

    /**
     * Delegates so that acceptance and the 190 alpha are decided by one shared list.
     */
    private static boolean knownCompatPath(String namespace, String path) {
        return usesOpaqueCompatDye(namespace, path);
    }

    /**
     * The helper and sail/table-cloth checks apply in every namespace; the switch then adds
     * namespace-specific segments. Unknown namespaces fall to false.
     */
    private static boolean usesOpaqueCompatDye(String namespace, String path) {
        if (ConcreteDyeSupport.isConcreteLikePath(path)
                || TerracottaDyeSupport.isTerracottaPath(path)
                || CandleDyeSupport.isCandlePath(path)) {
            return true;
        }
        if (hasPathPart(path, "sail") || hasPathPart(path, "table_cloth") || hasPathPart(path, "tablecloth")) {
            return true;
        }
        return switch (namespace) {
            case "aeronautics" -> hasPathPart(path, "envelope") || hasPathPart(path, "balloon");
            case "create" -> hasPathPart(path, "sail")
                    || hasPathPart(path, "seat")
                    || hasPathPart(path, "table_cloth")
                    || hasPathPart(path, "tablecloth");
            case "supplementaries" -> hasPathPart(path, "awning")
                    || hasPathPart(path, "bunting")
                    || hasPathPart(path, "present")
                    || hasPathPart(path, "trapped_present");
            case "another_furniture" -> hasPathPart(path, "curtain")
                    || hasPathPart(path, "sofa")
                    || hasPathPart(path, "stool")
                    || isColoredLamp(path);
            default -> false;
        };
    }

    /**
     * For example, "red_lamp" and "light_blue_lamp" match, but "lamp" and "red_lamp_post" do not.
     */
    private static boolean isColoredLamp(String name) {
        return endsWithColorPart(name, "_lamp");
    }

    /**
     * The text left after removing the suffix must equal a colour name exactly, so "dark_red_lamp"
     * fails because "dark_red" is not in the list.
     */
    private static boolean endsWithColorPart(String value, String suffix) {
        if (!value.endsWith(suffix)) {
            return false;
        }
        return isVanillaColorName(value.substring(0, value.length() - suffix.length()));
    }

    // Matches the part as a whole underscore-separated segment of the path.
    private static boolean hasPathPart(String path, String part) {
        // For example, "glass" matches "tinted_glass" and "glass_pane" but not "spyglass" or
        // "glassware".
        return path.equals(part)
                || path.endsWith("_" + part)
                || path.startsWith(part + "_")
                || path.contains("_" + part + "_");
    }

    /**
     * Exact match against the sixteen vanilla dye colour names in their lowercase registry form.
     */
    private static boolean isVanillaColorName(String name) {
        return name.equals("white")
                || name.equals("orange")
                || name.equals("magenta")
                || name.equals("light_blue")
                || name.equals("yellow")
                || name.equals("lime")
                || name.equals("pink")
                || name.equals("gray")
                || name.equals("light_gray")
                || name.equals("cyan")
                || name.equals("purple")
                || name.equals("blue")
                || name.equals("brown")
                || name.equals("green")
                || name.equals("red")
                || name.equals("black");
    }

    private CustomDyeTargets() {
    }
}
