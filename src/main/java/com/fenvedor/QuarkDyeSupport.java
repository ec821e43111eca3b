/*
 * Maps blocks and items in the "quark" namespace onto color variants for a NamedPaintColor,
 * working on registry paths: a known color prefix is stripped from the path, the nearest
 * DecorDyeColor's name is put in front, and the new id is looked up in the block or item registry.
 * Crafting hooks recolor shard-to-glass and terracotta-to-shingles results when every non-empty
 * input agrees on one color. Breaking glass takes two calls in order: captureShardDropColor stores
 * the painted or base color under the block's dimension and position, then
 * recolorCapturedShardDrops removes that entry and recolors shard drops, or adds shards for
 * fenvedor glass. SHARD_DROP_COLORS is the only state shared between these calls.
 */
package com.fenvedor;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

public final class QuarkDyeSupport {
    /**
     * Pending glass colors keyed by dimension and immutable position; captureShardDropColor and
     * clearShardDropColor write to it, and each drops event takes out the entry for its own
     * position.
     */
    private static final Map<ShardDropKey, NamedPaintColor> SHARD_DROP_COLORS = new ConcurrentHashMap<>();

    // Longer prefixes come first so "light_blue_" is not stripped as "blue_".
    private static final String[] COLOR_PREFIXES = {
            "light_blue_", "light_gray_", "white_", "orange_",
            "magenta_", "yellow_", "lime_", "pink_",
            "gray_", "cyan_", "purple_", "blue_",
            "brown_", "green_", "red_", "black_"
    };

    private QuarkDyeSupport() {
    }

    /**
     * Accepts only "quark" blocks whose path contains "framed_glass" or "shingles", or equals
     * "stool" or ends with "_stool"; these are the blocks that baseBlock can remap, e.g.
     * "quark:red_shingles_stairs" matches and "quark:stools" does not.
     */
    public static boolean isTarget(Block block) {
        ResourceLocation key = key(block);
        // An unregistered block gets a null key from key(Block), so it is rejected here.
        if (key == null || !"quark".equals(key.getNamespace())) {
            return false;
        }
        String path = key.getPath();
        return path.contains("framed_glass")
                || path.contains("shingles")
                || path.equals("stool")
                || path.endsWith("_stool");
    }

    /**
     * Uses contains, so panes and color-prefixed paths count as framed glass as well.
     */
    public static boolean isFramedGlass(BlockState state) {
        ResourceLocation key = key(state);
        return key != null && "quark".equals(key.getNamespace()) && key.getPath().contains("framed_glass");
    }

    public static boolean isFramedGlassPane(BlockState state) {
        ResourceLocation key = key(state);
        return key != null && "quark".equals(key.getNamespace()) && key.getPath().contains("framed_glass_pane");
    }

    public static boolean isStool(BlockState state) {
        ResourceLocation key = key(state);
        return key != null
                && "quark".equals(key.getNamespace())
                && (key.getPath().equals("stool") || key.getPath().endsWith("_stool"));
    }

    public static boolean isShingles(Block block) {
        ResourceLocation key = key(block);
        return key != null && "quark".equals(key.getNamespace()) && key.getPath().contains("shingles");
    }

    /**
     * Needs a block item whose block path contains "shingles" and ends with "_stairs", e.g.
     * "quark:red_shingles_stairs".
     */
    public static boolean isShingleStairItem(ItemStack stack) {
        if (stack == null || stack.isEmpty() || !(stack.getItem() instanceof BlockItem blockItem)) {
            return false;
        }
        ResourceLocation key = key(blockItem.getBlock());
        return key != null
                && "quark".equals(key.getNamespace())
                && key.getPath().contains("shingles")
                && key.getPath().endsWith("_stairs");
    }

    /**
     * True only when the two differ in slab orientation: once the color prefixes are stripped, one
     * is "shingles_slab" and the other "shingles_vertical_slab", in either order. Color is
     * ignored, so a "red_shingles_slab" stack against a "blue_shingles_vertical_slab" state also
     * returns true.
     */
    public static boolean isShingleSlabPlacementVariant(ItemStack stack, BlockState state) {
        if (stack == null || stack.isEmpty() || state == null || !(stack.getItem() instanceof BlockItem blockItem)) {
            return false;
        }
        ResourceLocation stackKey = key(blockItem.getBlock());
        ResourceLocation stateKey = key(state);
        if (stackKey == null || stateKey == null
                || !"quark".equals(stackKey.getNamespace())
                || !"quark".equals(stateKey.getNamespace())) {
            return false;
        }
        String stackName = stripColorPrefix(stackKey.getPath());
        String stateName = stripColorPrefix(stateKey.getPath());
        // && binds tighter than ||, so this reads as two paired orientation checks.
        return stackName.equals("shingles_slab") && stateName.equals("shingles_vertical_slab")
                || stackName.equals("shingles_vertical_slab") && stateName.equals("shingles_slab");
    }

    public static boolean isShardItem(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        ResourceLocation key = key(stack.getItem());
        return key != null && "quark".equals(key.getNamespace()) && key.getPath().endsWith("_shard");
    }

    /**
     * Gives a single white stair of the same shingle kind, e.g. "quark:red_shingles_stairs" loses
     * "red_" and becomes "quark:white_shingles_stairs"; an unprefixed path just gets "white_"
     * added. Returns EMPTY when the input is not a shingle stair or the white block is not
     * registered.
     */
    public static ItemStack neutralShingleStairItem(ItemStack stack) {
        // The instanceof repeats a check from isShingleStairItem only to bind blockItem.
        if (!isShingleStairItem(stack) || !(stack.getItem() instanceof BlockItem blockItem)) {
            return ItemStack.EMPTY;
        }
        ResourceLocation key = key(blockItem.getBlock());
        if (key == null) {
            return ItemStack.EMPTY;
        }

        String whitePath = "white_" + stripColorPrefix(key.getPath());
        return BuiltInRegistries.BLOCK.getOptional(ResourceLocation.fromNamespaceAndPath("quark", whitePath))
                .map(block -> new ItemStack(block.asItem(), 1))
                .orElse(ItemStack.EMPTY);
    }

    /**
     * Writes with UPDATE_ALL only when the state actually changes, and returns the resulting state
     * in both cases so the caller need not read the level again.
     */
    public static BlockState applyBase(ServerLevel level, BlockPos pos, BlockState original, NamedPaintColor color) {
        BlockState updated = baseState(original, color);
        // The identity test lets the common case, where baseState returned the original unchanged,
        // skip equals.
        if (updated != original && !updated.equals(original)) {
            level.setBlock(pos, updated, Block.UPDATE_ALL);
        }
        return updated;
    }

    /**
     * Shards go through recolorShardItem; other target block items are mapped through baseBlock to
     * a new stack of count 1 with the original's component patch. Non-targets return EMPTY so
     * callers can fall back, and callers that need the stack size restore it themselves, as
     * recolorShingleCraftingResult does.
     */
    public static ItemStack recolorItem(ItemStack original, NamedPaintColor color) {
        if (original == null || original.isEmpty() || color == null) {
            return ItemStack.EMPTY;
        }

        if (isShardItem(original)) {
            return recolorShardItem(original, color);
        }

        if (!(original.getItem() instanceof BlockItem blockItem) || !isTarget(blockItem.getBlock())) {
            return ItemStack.EMPTY;
        }

        Block baseBlock = baseBlock(blockItem.getBlock(), color);
        // baseBlock falls back to the source block, so a framed glass item with no variant still
        // yields a dyed copy of itself.
        if (baseBlock == null || baseBlock.asItem() == null) {
            return ItemStack.EMPTY;
        }

        ItemStack result = new ItemStack(baseBlock.asItem(), 1);
        // The patch is copied before dyeObjectItem runs, so the dye write comes last and the
        // copied patch is not applied over it.
        result.applyComponents(original.getComponentsPatch());
        CustomDyeObjectEvents.dyeObjectItem(result, color);
        return result;
    }

    /**
     * Only a vanilla stained glass result made from exactly four non-empty ingredients is changed,
     * and only when every input is a quark shard with the same stored color. A non-shard, a shard
     * with no stored color or two different colors returns the result untouched, as does an EMPTY
     * answer from CompatVariantBlocks.recolor.
     */
    public static ItemStack recolorShardCraftingResult(CraftingInput inputs, ItemStack result) {
        if (inputs == null || result == null || result.isEmpty() || inputs.ingredientCount() != 4 || !isVanillaStainedGlassItem(result)) {
            return result;
        }

        NamedPaintColor color = null;
        for (ItemStack input : inputs.items()) {
            if (input.isEmpty()) {
                continue;
            }
            if (!isShardItem(input)) {
                return result;
            }

            NamedPaintColor inputColor = CustomDyeObjectData.read(input);
            if (inputColor == null) {
                return result;
            }
            if (color == null) {
                color = inputColor;
            } else if (!color.equals(inputColor)) {
                return result;
            }
        }

        if (color == null) {
            return result;
        }

        ItemStack recolored = CompatVariantBlocks.recolor(result, color);
        return recolored.isEmpty() ? result : recolored;
    }

    /**
     * Changes a full shingles result from exactly two ingredients when both are fenvedor
     * terracotta of one color. For example, two inputs reading the same color go through
     * recolorItem, and because that returns count 1, the result's own count is copied back.
     */
    public static ItemStack recolorShingleCraftingResult(CraftingInput inputs, ItemStack result) {
        if (inputs == null || result == null || result.isEmpty()
                || inputs.ingredientCount() != 2 || !isFullShinglesItem(result)) {
            return result;
        }

        NamedPaintColor color = null;
        for (ItemStack input : inputs.items()) {
            if (input.isEmpty()) {
                continue;
            }
            NamedPaintColor inputColor = fenveDorTerracottaColor(input);
            if (inputColor == null) {
                return result;
            }
            if (color == null) {
                color = inputColor;
            } else if (!color.equals(inputColor)) {
                return result;
            }
        }

        if (color == null) {
            return result;
        }

        ItemStack recolored = recolorItem(result, color);
        if (recolored.isEmpty()) {
            return result;
        }
        recolored.setCount(result.getCount());
        return recolored;
    }

    /**
     * Returns false as soon as any input is not fenvedor terracotta, so it only rejects grids made
     * wholly of terracotta. Unlike recolorShingleCraftingResult it does not check the ingredient
     * count, so two different colors among any number of inputs return true.
     */
    public static boolean rejectsMismatchedTerracottaShingles(CraftingInput inputs, ItemStack result) {
        if (inputs == null || result == null || result.isEmpty() || !isFullShinglesItem(result)) {
            return false;
        }

        NamedPaintColor color = null;
        int seen = 0;
        for (ItemStack input : inputs.items()) {
            if (input.isEmpty()) {
                continue;
            }
            NamedPaintColor inputColor = fenveDorTerracottaColor(input);
            if (inputColor == null) {
                return false;
            }
            seen++;
            if (color == null) {
                color = inputColor;
            } else if (!color.equals(inputColor)) {
                return true;
            }
        }
        return seen == 2 && color == null;
    }

    /**
     * Handles vanilla and fenvedor stained glass. The visible paint at the position wins, and
     * fenvedor glass falls back to the color in its path. Vanilla glass with no paint has no
     * color, and its old entry is removed so an earlier capture at the same spot is not used
     * again.
     */
    public static void captureShardDropColor(ServerLevel level, BlockPos pos, BlockState state) {
        if (level == null || pos == null || !isStainedGlass(state)) {
            return;
        }

        ShardDropKey key = ShardDropKey.of(level, pos);
        NamedPaintColor color = CustomDyeObjectEvents.visiblePaintColor(level, pos);
        if (color == null) {
            color = stainedGlassBaseColor(state);
        }
        if (color == null) {
            SHARD_DROP_COLORS.remove(key);
        } else {
            SHARD_DROP_COLORS.put(key, color);
        }
    }

    public static void clearShardDropColor(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) {
            return;
        }
        SHARD_DROP_COLORS.remove(ShardDropKey.of(level, pos));
    }

    /**
     * remove both reads and clears the entry, so one capture applies to a single drops event. Each
     * shard drop is swapped for the recolored shard with the same count. When recolorShardItem
     * returns EMPTY, the original stack is kept.
     */
    public static void recolorCapturedShardDrops(BlockDropsEvent event) {
        if (event == null) {
            return;
        }

        NamedPaintColor color = SHARD_DROP_COLORS.remove(ShardDropKey.of(event.getLevel(), event.getPos()));
        if (color == null) {
            return;
        }

        boolean sawShard = false;
        for (ItemEntity itemEntity : event.getDrops()) {
            ItemStack stack = itemEntity.getItem();
            if (!isShardItem(stack)) {
                continue;
            }

            sawShard = true;
            ItemStack recolored = recolorShardItem(stack, color);
            if (!recolored.isEmpty()) {
                recolored.setCount(stack.getCount());
                itemEntity.setItem(recolored);
            }
        }

        // Only fenvedor glass broken without silk touch and dropping no shards gets shards added;
        // vanilla glass never reaches this branch.
        if (!sawShard
                && isFenveDorStainedGlass(event.getState())
                && enchantmentLevel(event.getLevel(), event.getTool(), Enchantments.SILK_TOUCH) == 0) {
            addFenveDorGlassShards(event, color);
        }
    }

    /**
     * The base count is 2 to 4, because nextInt(3) gives 0 to 2. Fortune adds 0 up to its level,
     * and the total is capped at 4: for example, base 3 with fortune 3 rolling 2 gives 5, which
     * becomes 4. The glass block's own item drop is removed, so the shards replace it and appear
     * at the block's center.
     */
    private static void addFenveDorGlassShards(BlockDropsEvent event, NamedPaintColor color) {
        // white_shard is only a template, because recolorShardItem switches to the nearest dye's
        // shard. If it is not registered, nothing changes and the block drop stays.
        var shardOptional = BuiltInRegistries.ITEM.getOptional(
                ResourceLocation.fromNamespaceAndPath("quark", "white_shard"));
        if (shardOptional.isEmpty()) {
            return;
        }

        ItemStack shard = recolorShardItem(new ItemStack(shardOptional.get()), color);
        if (shard.isEmpty()) {
            return;
        }

        int count = 2 + event.getLevel().getRandom().nextInt(3);
        int fortune = enchantmentLevel(event.getLevel(), event.getTool(), Enchantments.FORTUNE);
        if (fortune > 0) {
            count += event.getLevel().getRandom().nextInt(fortune + 1);
        }
        shard.setCount(Math.min(4, count));

        Block block = event.getState().getBlock();
        event.getDrops().removeIf(itemEntity -> itemEntity.getItem().getItem() instanceof BlockItem blockItem
                && blockItem.getBlock() == block);

        BlockPos pos = event.getPos();
        event.getDrops().add(new ItemEntity(event.getLevel(), pos.getX() + 0.5D, pos.getY() + 0.5D,
                pos.getZ() + 0.5D, shard));
    }

    /**
     * Looks up the enchantment through the level's registry access; lookupOrThrow and getOrThrow
     * throw when the registry or the key is missing.
     */
    private static int enchantmentLevel(
            ServerLevel level,
            ItemStack stack,
            ResourceKey<Enchantment> enchantment) {
        return EnchantmentHelper.getItemEnchantmentLevel(
                level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(enchantment),
                stack);
    }

    /**
     * Picks the quark shard for the nearest dye, e.g. DARK_BLUE gives "quark:blue_shard", then
     * copies the original patch and records the exact color through dyeObjectItem. Returns EMPTY
     * when that shard is not registered.
     */
    private static ItemStack recolorShardItem(ItemStack original, NamedPaintColor color) {
        DecorDyeColor dye = DecorDyeColor.nearest(color);
        String shardPath = quarkDyeName(dye) + "_shard";
        var item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.fromNamespaceAndPath("quark", shardPath));
        if (item.isEmpty()) {
            return ItemStack.EMPTY;
        }

        ItemStack result = new ItemStack(item.get(), 1);
        result.applyComponents(original.getComponentsPatch());
        CustomDyeObjectEvents.dyeObjectItem(result, color);
        return result;
    }

    /**
     * Matches "shingles" or paths ending in "_shingles" only, so stairs and slabs such as
     * "red_shingles_slab" are excluded.
     */
    private static boolean isFullShinglesItem(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        ResourceLocation key = key(stack.getItem());
        if (key == null || !"quark".equals(key.getNamespace())) {
            return false;
        }
        String path = key.getPath();
        return path.equals("shingles") || path.endsWith("_shingles");
    }

    /**
     * Only fenvedor items ending in "_terracotta" count. A stored color takes priority, and
     * otherwise the path before the suffix must equal some DecorDyeColor id. Returns null when
     * nothing matches.
     */
    private static NamedPaintColor fenveDorTerracottaColor(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        ResourceLocation key = key(stack.getItem());
        if (key == null || !"fenvedor".equals(key.getNamespace())) {
            return null;
        }

        String suffix = "_terracotta";
        String path = key.getPath();
        if (!path.endsWith(suffix)) {
            return null;
        }

        NamedPaintColor stored = CustomDyeObjectData.read(stack);
        if (stored != null) {
            return stored;
        }

        String colorId = path.substring(0, path.length() - suffix.length());
        for (DecorDyeColor color : DecorDyeColor.values()) {
            if (color.id().equals(colorId)) {
                return color.paintColor();
            }
        }
        return null;
    }

    private static boolean isStainedGlass(BlockState state) {
        ResourceLocation key = key(state);
        return key != null
                && ("minecraft".equals(key.getNamespace()) || "fenvedor".equals(key.getNamespace()))
                && key.getPath().endsWith("_stained_glass");
    }

    /**
     * Checks the item registry and the vanilla namespace only; it is the gate for shard crafting
     * results.
     */
    private static boolean isVanillaStainedGlassItem(ItemStack stack) {
        ResourceLocation key = key(stack.getItem());
        return key != null && "minecraft".equals(key.getNamespace()) && key.getPath().endsWith("_stained_glass");
    }

    private static boolean isFenveDorStainedGlass(BlockState state) {
        ResourceLocation key = key(state);
        return key != null
                && "fenvedor".equals(key.getNamespace())
                && key.getPath().endsWith("_stained_glass");
    }

    /**
     * Returns a color only for fenvedor glass whose path prefix equals a DecorDyeColor id; vanilla
     * glass always gets null here.
     */
    private static NamedPaintColor stainedGlassBaseColor(BlockState state) {
        ResourceLocation key = key(state);
        if (key == null || !"fenvedor".equals(key.getNamespace())) {
            return null;
        }

        String suffix = "_stained_glass";
        String path = key.getPath();
        if (!path.endsWith(suffix)) {
            return null;
        }

        String colorId = path.substring(0, path.length() - suffix.length());
        for (DecorDyeColor color : DecorDyeColor.values()) {
            if (color.id().equals(colorId)) {
                return color.paintColor();
            }
        }
        return null;
    }

    /**
     * Keeps the original unless the block is a target and baseBlock finds a different block. The
     * new block's default state then receives the original's same-named properties, so values such
     * as facing carry over.
     */
    private static BlockState baseState(BlockState original, NamedPaintColor color) {
        if (original == null || color == null || !isTarget(original.getBlock())) {
            return original;
        }

        Block baseBlock = baseBlock(original.getBlock(), color);
        if (baseBlock == null || baseBlock == original.getBlock()) {
            return original;
        }
        BlockState updated = baseBlock.defaultBlockState();
        return copySharedProperties(original, updated);
    }

    /**
     * Framed glass keeps its path with the color prefix stripped, so only other targets get a dye
     * name. For example, "quark:red_shingles" with DARK_BLUE as the nearest dye becomes
     * "quark:blue_shingles". An unregistered target id returns the source block.
     */
    private static Block baseBlock(Block source, NamedPaintColor color) {
        ResourceLocation key = key(source);
        if (key == null || !"quark".equals(key.getNamespace())) {
            return source;
        }

        String path = stripColorPrefix(key.getPath());
        String targetPath = path.contains("framed_glass")
                ? path
                : quarkDyeName(DecorDyeColor.nearest(color)) + "_" + path;
        ResourceLocation baseKey = ResourceLocation.fromNamespaceAndPath("quark", targetPath);
        return BuiltInRegistries.BLOCK.getOptional(baseKey).orElse(source);
    }

    private static String quarkDyeName(DecorDyeColor color) {
        // A switch expression on an enum has to cover every constant. Light and dark pairs often
        // share one name, e.g. LIGHT_RED and DARK_RED both give "red", while LIGHT_GREEN gives
        // "lime" and DARK_GREEN "green".
        return switch (color) {
            case LIGHT_RED, DARK_RED -> "red";
            case LIGHT_ORANGE, DARK_ORANGE -> "orange";
            case LIGHT_YELLOW, DARK_YELLOW -> "yellow";
            case LIGHT_GREEN -> "lime";
            case DARK_GREEN -> "green";
            case LIGHT_CYAN, DARK_CYAN -> "cyan";
            case LIGHT_BLUE -> "light_blue";
            case DARK_BLUE -> "blue";
            case LIGHT_PURPLE -> "magenta";
            case DARK_PURPLE -> "purple";
            case LIGHT_PINK, DARK_PINK -> "pink";
            case LIGHT_BROWN, DARK_BROWN -> "brown";
            case OFF_WHITE -> "white";
            case DARK_GRAY -> "gray";
        };
    }

    /**
     * Strips at most one prefix, the first one in COLOR_PREFIXES that matches; a path with no
     * prefix is returned unchanged.
     */
    private static String stripColorPrefix(String path) {
        for (String prefix : COLOR_PREFIXES) {
            if (path.startsWith(prefix)) {
                return path.substring(prefix.length());
            }
        }
        return path;
    }

    /**
     * Matches properties by name because the two blocks own separate Property objects. Each value
     * goes through its string name, so facing=north on the source is parsed as the target's north.
     * Values that the target cannot parse are skipped and keep the target's default.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static BlockState copySharedProperties(BlockState source, BlockState target) {
        BlockState updated = target;
        for (Property sourceProperty : source.getProperties()) {
            Property targetProperty = null;
            for (Property property : updated.getProperties()) {
                if (property.getName().equals(sourceProperty.getName())) {
                    targetProperty = property;
                    break;
                }
            }
            if (targetProperty == null) {
                continue;
            }
            Optional<?> value = targetProperty.getValue(sourceProperty.getName(source.getValue(sourceProperty)));
            if (value.isPresent()) {
                updated = updated.setValue(targetProperty, (Comparable) value.get());
            }
        }
        return updated;
    }

    private static ResourceLocation key(BlockState state) {
        return state == null ? null : key(state.getBlock());
    }

    /**
     * Checks containsValue first, so a block missing from the registry gives null and every
     * caller's null check rejects it.
     */
    private static ResourceLocation key(Block block) {
        return block == null || !BuiltInRegistries.BLOCK.containsValue(block)
                ? null
                : BuiltInRegistries.BLOCK.getKey(block);
    }

    private static ResourceLocation key(Item item) {
        return item == null || !BuiltInRegistries.ITEM.containsValue(item)
                ? null
                : BuiltInRegistries.ITEM.getKey(item);
    }

    /**
     * The dimension keeps equal positions in different levels apart. immutable() stops a mutable
     * position passed in from changing after it becomes a map key.
     */
    private record ShardDropKey(ResourceLocation dimension, BlockPos pos) {
        private static ShardDropKey of(ServerLevel level, BlockPos pos) {
            return new ShardDropKey(level.dimension().location(), pos.immutable());
        }
    }
}
