/*
 * Registers one dyed decor item for each furniture family and each decor dye color, and maps items
 * and block states to those families so a chosen paint color can be turned into a matching item
 * stack. bootstrap fills two static collections: a flat registration list, which sets creative tab
 * order, and a per-family map used when looking for the nearest color. Family lookups check the
 * item's own stored family first, then match registry ids against each family's namespace and id
 * patterns. recolor and recolorDrop pick the variant whose RGB is nearest the target, then write
 * variant data and a generated item name that generatedNameColor can later parse back into a paint
 * color.
 */
package com.fenvedor;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.DeferredItem;

public final class DecorVariantItems {
    /**
     * Holds the items in registration order, family by family and then color by color within each
     * family, which is the order addCreativeItems adds them to the tab.
     */
    private static final List<DeferredItem<DecorVariantItem>> REGISTERED_ITEMS = new ArrayList<>();
    /**
     * Looked up by closestStack; holds an entry for a family only once bootstrap has run.
     */
    private static final Map<Family, Map<DecorDyeColor, DeferredItem<DecorVariantItem>>> BY_FAMILY = new EnumMap<>(Family.class);

    /**
     * Makes bootstrap run at most once, so a second call cannot register the same item ids twice.
     */
    private static boolean bootstrapped;

    private DecorVariantItems() {
    }

    /**
     * Must run while DeferredRegister entries are still being collected, before the item registry
     * event fires. Each family and color pair gets the path "<color id>_<family suffix>" in ITEMS,
     * so the SAIL family gives ids ending in "_sail".
     */
    public static void bootstrap() {
        if (bootstrapped) {
            return;
        }

        bootstrapped = true;
        for (Family family : Family.values()) {
            EnumMap<DecorDyeColor, DeferredItem<DecorVariantItem>> variants =
                    new EnumMap<>(DecorDyeColor.class);
            for (DecorDyeColor color : DecorDyeColor.values()) {
                String path = color.id() + "_" + family.pathSuffix();
                DeferredItem<DecorVariantItem> item = FenveDor.ITEMS.register(
                        path,
                        () -> new DecorVariantItem(family, color, new Item.Properties())
                );
                variants.put(color, item);
                REGISTERED_ITEMS.add(item);
            }
            BY_FAMILY.put(family, variants);
        }
    }

    /**
     * Calls get() on each deferred item, so it only works after item registration has finished.
     */
    public static void addCreativeItems(CreativeModeTab.Output output) {
        for (DeferredItem<DecorVariantItem> item : REGISTERED_ITEMS) {
            output.accept(item.get().getDefaultInstance());
        }
    }

    /**
     * Accepts only this mod's variant items. Mod-native family items such as create:red_sail fail
     * this check but still pass supportsTarget.
     */
    public static boolean isVariantItem(ItemStack stack) {
        return stack != null
                && !stack.isEmpty()
                && stack.getItem() instanceof DecorVariantItem;
    }

    public static boolean supportsTarget(ItemStack stack) {
        return familyForItem(stack) != null;
    }

    public static boolean isSailVariant(ItemStack stack) {
        return familyForItem(stack) == Family.SAIL;
    }

    /**
     * True for a sail-family stack that either carries CustomDyeObjectData or is one of the
     * registered sail variants.
     */
    public static boolean isPaintedSailVariant(ItemStack stack) {
        return isSailVariant(stack) && (CustomDyeObjectData.read(stack) != null || stack.getItem() instanceof DecorVariantItem);
    }

    /**
     * Two nulls do not count as a match; the item and the block must both resolve to the same
     * family.
     */
    public static boolean isStackForBlockState(ItemStack stack, BlockState state) {
        Family itemFamily = familyForItem(stack);
        Family blockFamily = familyForBlock(state);
        return itemFamily != null && itemFamily == blockFamily;
    }

    /**
     * Returns EMPTY when the stack belongs to no family or no color is given; otherwise builds a
     * new single-item stack and leaves the input stack unchanged.
     */
    public static ItemStack recolor(ItemStack stack, NamedPaintColor color) {
        Family family = familyForItem(stack);
        if (family == null || color == null) {
            return ItemStack.EMPTY;
        }

        return closestStack(family, color);
    }

    /**
     * Same as recolor, but takes the family from the block, after FenveDorAwningCompat maps the
     * state back to its original state.
     */
    public static ItemStack recolorDrop(BlockState state, NamedPaintColor color) {
        Family family = familyForBlock(state);
        if (family == null || color == null) {
            return ItemStack.EMPTY;
        }

        return closestStack(family, color);
    }

    public static @Nullable String displayName(ItemStack stack) {
        Family family = familyForItem(stack);
        return family == null ? null : family.displayName();
    }

    /**
     * When the stack is a variant of this family, the item's own decor color is used. Otherwise
     * the decor color nearest the paint color is used.
     */
    public static @Nullable Component customObjectName(ItemStack stack, NamedPaintColor color) {
        Family family = familyForItem(stack);
        if (!usesGenericFamilyName(family) || color == null) {
            return null;
        }

        DecorDyeColor itemColor = stack.getItem() instanceof DecorVariantItem variantItem && variantItem.family() == family
                ? variantItem.color()
                : DecorDyeColor.nearest(color);
        return Component.literal(itemColor.displayName() + " " + family.displayName());
    }

    /**
     * Reverses the naming that applyDisplayName does. It skips stacks with a player-set
     * CUSTOM_NAME or with no ITEM_NAME, so the hover name read here is the generated one. For a
     * SAIL stack named "Teal Sail", the suffix " Sail" is removed, leaving "Teal", which is
     * compared without regard to case against every NamedPaintColor name.
     */
    static @Nullable NamedPaintColor generatedNameColor(ItemStack stack) {
        if (stack == null || stack.isEmpty() || !stack.has(DataComponents.ITEM_NAME) || stack.has(DataComponents.CUSTOM_NAME)) {
            return null;
        }
        Family family = familyForItem(stack);
        if (family == null) {
            return null;
        }

        String suffix = " " + family.displayName();
        String generated = stack.getHoverName().getString();
        if (!generated.endsWith(suffix)) {
            return null;
        }
        String colorName = generated.substring(0, generated.length() - suffix.length()).trim();
        if (colorName.isEmpty()) {
            return null;
        }

        for (NamedPaintColor color : NamedPaintColor.all()) {
            if (color.name().equalsIgnoreCase(colorName)) {
                return color;
            }
        }
        return null;
    }

    static void applyVariantData(ItemStack stack, DecorDyeColor color) {
        applyVariantData(stack, color.paintColor());
    }

    static void applyVariantData(ItemStack stack, NamedPaintColor color) {
        // The family comes from the stack itself, so the stack must already be the target item
        // before this is called.
        DecorVariantItem.writeVariantData(stack, familyForItem(stack), color, 190);
    }

    /**
     * Variant items report their family directly. Any other item is matched by its registry id, so
     * a Create sail or an Another Furniture sofa also resolves.
     */
    private static @Nullable Family familyForItem(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        if (stack.getItem() instanceof DecorVariantItem variantItem) {
            return variantItem.family();
        }
        return familyForId(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    private static @Nullable Family familyForBlock(BlockState state) {
        BlockState originalState = FenveDorAwningCompat.originalState(state);
        if (originalState == null) {
            return null;
        }
        return familyForId(BuiltInRegistries.BLOCK.getKey(originalState.getBlock()));
    }

    /**
     * Families are tried in declaration order and the first one that matches wins.
     */
    private static @Nullable Family familyForId(ResourceLocation id) {
        if (id == null) {
            return null;
        }
        for (Family family : Family.values()) {
            if (family.matches(id)) {
                return family;
            }
        }
        return null;
    }

    /**
     * Alpha is masked off on both sides, so only RGB affects distance. This method uses registered
     * decor variants first. Vanilla dye items from the family's own namespace are tried only when
     * no decor variant exists for the family, as happens before bootstrap has run, and only for
     * the four families that usesVanillaColorCandidates allows.
     */
    private static ItemStack closestStack(Family family, NamedPaintColor color) {
        int targetRgb = color.argb() & 0x00FFFFFF;
        Candidate best = null;

        Map<DecorDyeColor, DeferredItem<DecorVariantItem>> familyVariants = BY_FAMILY.get(family);
        if (familyVariants != null) {
            for (DecorDyeColor variantColor : DecorDyeColor.values()) {
                DeferredItem<DecorVariantItem> variantItem = familyVariants.get(variantColor);
                if (variantItem == null) {
                    continue;
                }
                Candidate candidate = new Candidate(
                        variantItem.get(),
                        variantColor.argb() & 0x00FFFFFF,
                        true,
                        variantColor
                );
                best = Candidate.best(best, candidate, targetRgb);
            }
        }

        if (best == null && usesVanillaColorCandidates(family)) {
            for (DyeColor dyeColor : DyeColor.values()) {
                // Builds an id in the family's namespace. If the item is not registered, because
                // that mod is absent or lacks the color, it is skipped.
                ResourceLocation vanillaId = family.vanillaItemId(dyeColor.getName());
                Item item = BuiltInRegistries.ITEM.getOptional(vanillaId).orElse(null);
                if (item == null) {
                    continue;
                }
                Candidate candidate = new Candidate(
                        item,
                        FacePaint.visibleArgb(dyeColor.getTextureDiffuseColor()) & 0x00FFFFFF,
                        false,
                        null
                );
                best = Candidate.best(best, candidate, targetRgb);
            }
        }

        // Reached only when neither pass found a registered item.
        if (best == null) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = new ItemStack(best.item(), 1);
        if (best.decor()) {
            applyVariantData(stack, color);
        } else if (usesVanillaColorCandidates(family)) {
            applyVariantData(stack, color);
        }
        // Written on every result, so generatedNameColor can recover the paint color later.
        applyDisplayName(stack, family, color);
        return stack;
    }

    /**
     * Picks the item used for placement, which can differ from the painted item. For AWNING it
     * returns the red awning if registered, whatever the color. The four dyeable families try a
     * vanilla base dye item next. Every family then falls back to its white item, and the result
     * is null if none of these is registered.
     */
    static @Nullable Item placementItem(Family family, NamedPaintColor color) {
        if (family == null) {
            return null;
        }
        if (family == Family.AWNING) {
            Item awning = BuiltInRegistries.ITEM.getOptional(family.vanillaItemId("red")).orElse(null);
            if (awning != null) {
                return awning;
            }
        }
        if (family == Family.SAIL || family == Family.ENVELOPE || family == Family.SEAT || family == Family.HOT_AIR_ENVELOPE) {
            Item baseItem = baseDyeItem(family, color);
            if (baseItem != null) {
                return baseItem;
            }
        }
        return BuiltInRegistries.ITEM.getOptional(family.whiteItemId()).orElse(null);
    }

    /**
     * Tries the exact item for the mapped base dye first, then the registered vanilla item whose
     * visible color is nearest.
     */
    private static @Nullable Item baseDyeItem(Family family, NamedPaintColor color) {
        if (color == null) {
            return null;
        }
        Item exact = BuiltInRegistries.ITEM.getOptional(family.vanillaItemId(sailBaseDye(color).getName())).orElse(null);
        return exact != null ? exact : closestVanillaItem(family, color);
    }

    private static @Nullable Item closestVanillaItem(Family family, NamedPaintColor color) {
        int targetRgb = color.argb() & 0x00FFFFFF;
        Item best = null;
        // Uses strict less-than, so on equal distances the earlier DyeColor in enum order is kept.
        int bestDistance = Integer.MAX_VALUE;
        for (DyeColor dyeColor : DyeColor.values()) {
            ResourceLocation vanillaId = family.vanillaItemId(dyeColor.getName());
            Item item = BuiltInRegistries.ITEM.getOptional(vanillaId).orElse(null);
            if (item == null) {
                continue;
            }
            int distance = colorDistance(targetRgb, FacePaint.visibleArgb(dyeColor.getTextureDiffuseColor()) & 0x00FFFFFF);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = item;
            }
        }
        return best;
    }

    /**
     * The fallback name is the paint color's name, a space, and the family display name, for
     * example "Teal Sail" for SAIL.
     */
    private static void applyDisplayName(ItemStack stack, Family family, NamedPaintColor color) {
        Component name = usesGenericFamilyName(family) ? customObjectName(stack, color) : null;
        stack.set(DataComponents.ITEM_NAME, name == null
                ? Component.literal(color.name() + " " + family.displayName())
                : name);
    }

    private static boolean usesVanillaColorCandidates(Family family) {
        return family == Family.SAIL
                || family == Family.ENVELOPE
                || family == Family.SEAT
                || family == Family.HOT_AIR_ENVELOPE;
    }

    private static boolean usesGenericFamilyName(Family family) {
        return false;
    }

    /**
     * Takes the nearest decor shade and collapses it to a vanilla dye. Light and dark shades share
     * one dye except green (LIME/GREEN), blue (LIGHT_BLUE/BLUE) and pink (PINK/MAGENTA). DARK_GRAY
     * maps to GRAY, and any other shade falls back to WHITE.
     */
    private static DyeColor sailBaseDye(NamedPaintColor color) {
        DecorDyeColor decorColor = DecorDyeColor.nearest(color);
        if (decorColor == DecorDyeColor.LIGHT_RED || decorColor == DecorDyeColor.DARK_RED) {
            return DyeColor.RED;
        }
        if (decorColor == DecorDyeColor.LIGHT_ORANGE || decorColor == DecorDyeColor.DARK_ORANGE) {
            return DyeColor.ORANGE;
        }
        if (decorColor == DecorDyeColor.LIGHT_YELLOW || decorColor == DecorDyeColor.DARK_YELLOW) {
            return DyeColor.YELLOW;
        }
        if (decorColor == DecorDyeColor.LIGHT_GREEN) {
            return DyeColor.LIME;
        }
        if (decorColor == DecorDyeColor.DARK_GREEN) {
            return DyeColor.GREEN;
        }
        if (decorColor == DecorDyeColor.LIGHT_CYAN || decorColor == DecorDyeColor.DARK_CYAN) {
            return DyeColor.CYAN;
        }
        if (decorColor == DecorDyeColor.LIGHT_BLUE) {
            return DyeColor.LIGHT_BLUE;
        }
        if (decorColor == DecorDyeColor.DARK_BLUE) {
            return DyeColor.BLUE;
        }
        if (decorColor == DecorDyeColor.LIGHT_PURPLE || decorColor == DecorDyeColor.DARK_PURPLE) {
            return DyeColor.PURPLE;
        }
        if (decorColor == DecorDyeColor.LIGHT_PINK) {
            return DyeColor.PINK;
        }
        if (decorColor == DecorDyeColor.DARK_PINK) {
            return DyeColor.MAGENTA;
        }
        if (decorColor == DecorDyeColor.LIGHT_BROWN || decorColor == DecorDyeColor.DARK_BROWN) {
            return DyeColor.BROWN;
        }
        if (decorColor == DecorDyeColor.DARK_GRAY) {
            return DyeColor.GRAY;
        }
        return DyeColor.WHITE;
    }

    // Squared RGB distance between two colors.
    private static int colorDistance(int rgb, int otherRgb) {
        // The largest result is 3 × 255² = 195075, well inside int range. Comparing 0xFF0000 with
        // 0x800000 gives dr = 127 and a distance of 16129.
        int r1 = (rgb >> 16) & 0xFF;
        int g1 = (rgb >> 8) & 0xFF;
        int b1 = rgb & 0xFF;
        int r2 = (otherRgb >> 16) & 0xFF;
        int g2 = (otherRgb >> 8) & 0xFF;
        int b2 = otherRgb & 0xFF;
        int dr = r1 - r2;
        int dg = g1 - g2;
        int db = b1 - b2;
        return dr * dr + dg * dg + db * db;
    }

    /**
     * Each constant gives its registration suffix, the owning mod's namespace, the id path of its
     * white item, an item id pattern with a {color} placeholder, and optional extra id patterns.
     */
    public enum Family {
        STOOL(
                "stool",
                "another_furniture",
                "white_stool",
                "{color}_stool"
        ),
        TALL_STOOL(
                "tall_stool",
                "another_furniture",
                "white_tall_stool",
                "{color}_tall_stool"
        ),
        SOFA(
                "sofa",
                "another_furniture",
                "white_sofa",
                "{color}_sofa"
        ),
        CURTAIN(
                "curtain",
                "another_furniture",
                "white_curtain",
                "{color}_curtain"
        ),
        /**
         * The extra pattern also lets wall-mounted bunting ids such as bunting_wall_red resolve to
         * this family.
         */
        BUNTING(
                "bunting",
                "supplementaries",
                "bunting_white",
                "bunting_{color}",
                "bunting_wall_{color}"
        ),
        AWNING(
                "awning",
                "supplementaries",
                "awning_white",
                "awning_{color}"
        ),
        SAIL(
                "sail",
                "create",
                "white_sail",
                "{color}_sail"
        ),
        SEAT(
                "seat",
                "create",
                "white_seat",
                "{color}_seat"
        ),
        HOT_AIR_ENVELOPE(
                "hot_air_envelope",
                "aeronautics",
                "white_envelope",
                "{color}_envelope"
        ),
        ENVELOPE(
                "envelope",
                "simulated",
                "white_symmetric_sail",
                "{color}_symmetric_sail"
        ),
        ENVELOPE_ENCASED_SHAFT(
                "envelope_encased_shaft",
                "aeronautics",
                "white_envelope_encased_shaft",
                "{color}_envelope_encased_shaft"
        );

        /**
         * Used in ids registered under this mod and in matches for the "fenvedor" namespace.
         */
        private final String pathSuffix;
        private final String namespace;
        private final String whiteItemPath;
        private final String itemPattern;
        /**
         * Checked only by matches, for ids that do not fit itemPattern.
         */
        private final String[] extraBlockPatterns;

        Family(String pathSuffix, String namespace, String whiteItemPath, String itemPattern, String... extraBlockPatterns) {
            this.pathSuffix = pathSuffix;
            this.namespace = namespace;
            this.whiteItemPath = whiteItemPath;
            this.itemPattern = itemPattern;
            this.extraBlockPatterns = extraBlockPatterns;
        }

        public String pathSuffix() {
            return pathSuffix;
        }

        /**
         * The switch covers every constant, so adding a constant without a case here fails to
         * compile.
         */
        String displayName() {
            return switch (this) {
                case STOOL -> "Stool";
                case TALL_STOOL -> "Tall Stool";
                case SOFA -> "Sofa";
                case CURTAIN -> "Curtain";
                case BUNTING -> "Bunting";
                case AWNING -> "Awning";
                case SAIL -> "Sail";
                case SEAT -> "Seat";
                case HOT_AIR_ENVELOPE -> "Hot Air Envelope";
                case ENVELOPE -> "Symmetric Sail";
                case ENVELOPE_ENCASED_SHAFT -> "Hot Air Envelope Encased Shaft";
            };
        }

        ResourceLocation whiteItemId() {
            return ResourceLocation.fromNamespaceAndPath(namespace, whiteItemPath);
        }

        /**
         * Fills the item pattern with the given dye name, so SAIL with "red" gives
         * create:red_sail.
         */
        ResourceLocation vanillaItemId(String colorName) {
            return ResourceLocation.fromNamespaceAndPath(namespace, pathForColor(itemPattern, colorName));
        }

        /**
         * Ids in the "fenvedor" namespace match only the "<color id>_<suffix>" form created in
         * bootstrap; ids in the family's own namespace match the item pattern or any extra block
         * pattern for each vanilla dye name.
         */
        boolean matches(ResourceLocation id) {
            // Ids from any namespace other than the family's own or "fenvedor" are rejected at
            // once.
            if (!namespace.equals(id.getNamespace()) && !"fenvedor".equals(id.getNamespace())) {
                return false;
            }
            String path = id.getPath();
            if ("fenvedor".equals(id.getNamespace())) {
                for (DecorDyeColor color : DecorDyeColor.values()) {
                    if (path.equals(color.id() + "_" + pathSuffix)) {
                        return true;
                    }
                }
                return false;
            }

            for (DyeColor color : DyeColor.values()) {
                // Fills each pattern with every vanilla dye name, lower-cased with Locale.ROOT.
                // For example, supplementaries:bunting_wall_red matches BUNTING through its extra
                // pattern.
                String colorName = color.getName().toLowerCase(Locale.ROOT);
                if (path.equals(pathForColor(itemPattern, colorName))) {
                    return true;
                }
                for (String pattern : extraBlockPatterns) {
                    if (path.equals(pathForColor(pattern, colorName))) {
                        return true;
                    }
                }
            }
            return false;
        }

        private String pathForColor(String pattern, String colorName) {
            return pattern.replace("{color}", colorName);
        }
    }

    /**
     * decorColor is null for vanilla candidates. closestStack branches on decor rather than on
     * this field.
     */
    private record Candidate(Item item, int rgb, boolean decor, @Nullable DecorDyeColor decorColor) {
        /**
         * The first challenger becomes the best, and a later one replaces it only when strictly
         * closer, so ties keep the earlier candidate.
         */
        private static Candidate best(@Nullable Candidate current, Candidate challenger, int targetRgb) {
            if (current == null) {
                return challenger;
            }
            return colorDistance(challenger.rgb(), targetRgb) < colorDistance(current.rgb(), targetRgb)
                    ? challenger
                    : current;
        }
    }
}
