/*
 * Classifies blocks for painting: portable paint blocks (pots, planters, chests, signs and
 * similar), chest-like blocks, and signs split into hanging and wall forms, plus matching a sign
 * item stack against a placed sign. Each test first tries a class check (instanceof, or a walk up
 * the superclass chain comparing class names) and then falls back to patterns on the block's
 * registry path. Because of that fallback, blocks from other namespaces that follow the same
 * naming also count. Some name fallbacks also require the block to have an item form via
 * hasBlockItem. All members are static, and the private constructor prevents instances.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.AbstractChestBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.entity.LidBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

final class PaintedBlockKinds
{
    /**
     * Widens the state-only test with a world lookup: a block whose entity at pos implements
     * LidBlockEntity also counts, but only when the block has an item form.
     */
    static boolean isPortablePaintBlock(final ServerLevel level, final BlockPos pos, final BlockState state)
    {
        return isPortablePaintBlock(state) || level.getBlockEntity(pos) instanceof LidBlockEntity && hasBlockItem(state.getBlock());
    }

    /**
     * Checks in order: the minecraft:decorated_pot registry id, the flower pot class, chest-like,
     * sign-like, the pottery class walk, and finally the name patterns, which apply only to blocks
     * with an item form. The first match returns true.
     */
    static boolean isPortablePaintBlock(final BlockState state)
    {
        final Block block = state.getBlock();
        final ResourceLocation key = BuiltInRegistries.BLOCK.getKey(block);
        return "minecraft".equals(key.getNamespace()) && "decorated_pot".equals(key.getPath())
                || block instanceof FlowerPotBlock
                || isChestLike(state)
                || isSignLike(state)
                || isGabesTweaksPottery(block)
                || hasBlockItem(block) && isNamedPortablePaintBlock(key);
    }

    /**
     * Same lid-entity widening as the level-aware isPortablePaintBlock, applied to the chest test;
     * taking a BlockGetter lets it run on any block view, not only a server level.
     */
    static boolean isChestLike(final BlockGetter level, final BlockPos pos, final BlockState state)
    {
        return isChestLike(state) || level.getBlockEntity(pos) instanceof LidBlockEntity && hasBlockItem(state.getBlock());
    }

    /**
     * Chest name patterns are chest, chest_*, *_chest or *_chest_*. For example, trapped_chest
     * matches while chestnut_planks does not, and a named match also needs an item form.
     */
    static boolean isChestLike(final BlockState state)
    {
        final Block block = state.getBlock();
        return block instanceof AbstractChestBlock
                || hasBlockItem(block) && isNamedChestBlock(BuiltInRegistries.BLOCK.getKey(block));
    }

    /**
     * Unlike the chest test, the sign name fallback does not require the block to have an item
     * form.
     */
    static boolean isSignLike(final BlockState state)
    {
        final Block block = state.getBlock();
        return block instanceof SignBlock
                || isNamedSignBlock(BuiltInRegistries.BLOCK.getKey(block));
    }

    /**
     * Covers both ceiling and wall hanging forms, by class walk or by name; oak_wall_hanging_sign
     * matches because it ends with _hanging_sign.
     */
    static boolean isHangingSignLike(final BlockState state)
    {
        final Block block = state.getBlock();
        return isHangingSignClass(block)
                || isNamedHangingSignBlock(BuiltInRegistries.BLOCK.getKey(block));
    }

    /**
     * Wall hanging signs count too: WallHangingSignBlock is in the class list, and names such as
     * oak_wall_hanging_sign match the pattern set.
     */
    static boolean isWallSignLike(final BlockState state)
    {
        final Block block = state.getBlock();
        return isWallSignClass(block)
                || isNamedWallSignBlock(BuiltInRegistries.BLOCK.getKey(block));
    }

    /**
     * Returns false for a null or empty stack, or for a non-sign state. Otherwise the block id is
     * folded to its item path and compared with the stack's item id, then with the id of the block
     * the item places. Example: state minecraft:oak_wall_sign folds to oak_sign, so a
     * minecraft:oak_sign stack matches, while a spruce_sign stack does not.
     */
    static boolean isSignStackForState(final ItemStack stack, final BlockState state)
    {
        if(stack == null || stack.isEmpty() || !isSignLike(state))
        {
            return false;
        }
        final Item item = stack.getItem();
        final ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        final ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
        return isSignItemIdMatch(blockId, itemId) || item instanceof BlockItem blockItem && isSignItemIdMatch(blockId, BuiltInRegistries.BLOCK.getKey(blockItem.getBlock()));
    }

    /**
     * A block with no item form reports AIR from asItem, so this is the test for having one.
     */
    static boolean hasBlockItem(final Block block)
    {
        return block.asItem() != Items.AIR;
    }

    /**
     * Name fallback for portable blocks: chest and sign patterns plus planter and pot path
     * patterns, e.g. terracotta_planter or clay_pot, while teapot or pottery_table do not match.
     */
    private static boolean isNamedPortablePaintBlock(final ResourceLocation key)
    {
        final String path = key.getPath();
        return isNamedChestBlock(key)
                || isNamedSignBlock(key)
                || path.equals("planter")
                || path.startsWith("planter_")
                || path.endsWith("_planter")
                || path.contains("_planter_")
                || path.equals("flower_pot")
                || path.contains("flower_pot")
                || path.contains("flowerpot")
                || path.equals("pot")
                || path.endsWith("_pot")
                || path.contains("_pot_");
    }

    private static boolean isNamedChestBlock(final ResourceLocation key)
    {
        final String path = key.getPath();
        return path.equals("chest")
                || path.startsWith("chest_")
                || path.endsWith("_chest")
                || path.contains("_chest_");
    }

    /**
     * Paths with a folder segment starting with sign, such as decor/signpost, also match through
     * the /sign check, while design does not because the underscore is required.
     */
    private static boolean isNamedSignBlock(final ResourceLocation key)
    {
        final String path = key.getPath();
        return path.equals("sign")
                || path.endsWith("_sign")
                || path.contains("_sign_")
                || path.contains("/sign")
                || path.equals("hanging_sign")
                || path.endsWith("_hanging_sign")
                || path.contains("_hanging_sign_")
                || path.contains("/hanging_sign");
    }

    private static boolean isNamedHangingSignBlock(final ResourceLocation key)
    {
        final String path = key.getPath();
        return path.equals("hanging_sign")
                || path.endsWith("_hanging_sign")
                || path.contains("_hanging_sign_")
                || path.contains("/hanging_sign");
    }

    /**
     * Only wall forms match: wall_sign, oak_wall_sign or the wall hanging variants; a plain
     * oak_sign does not.
     */
    private static boolean isNamedWallSignBlock(final ResourceLocation key)
    {
        final String path = key.getPath();
        return path.equals("wall_sign")
                || path.endsWith("_wall_sign")
                || path.contains("_wall_sign_")
                || path.contains("/wall_sign")
                || path.equals("wall_hanging_sign")
                || path.endsWith("_wall_hanging_sign")
                || path.contains("_wall_hanging_sign_")
                || path.contains("/wall_hanging_sign");
    }

    /**
     * Requires the same namespace, then compares the item path with the block path after any wall
     * form is folded to its item path.
     */
    private static boolean isSignItemIdMatch(final ResourceLocation blockId, final ResourceLocation itemId)
    {
        return blockId.getNamespace().equals(itemId.getNamespace()) && signItemPathFor(blockId.getPath()).equals(itemId.getPath());
    }

    /**
     * Strips the wall part. For example, oak_wall_hanging_sign becomes oak_hanging_sign,
     * oak_wall_sign becomes oak_sign and wall_sign becomes sign; any other path, standing signs
     * included, is returned unchanged.
     */
    private static String signItemPathFor(final String blockPath)
    {
        if(blockPath.equals("wall_hanging_sign"))
        {
            return "hanging_sign";
        }
        if(blockPath.endsWith("_wall_hanging_sign"))
        {
            return blockPath.substring(0, blockPath.length() - "_wall_hanging_sign".length()) + "_hanging_sign";
        }
        if(blockPath.equals("wall_sign"))
        {
            return "sign";
        }
        if(blockPath.endsWith("_wall_sign"))
        {
            return blockPath.substring(0, blockPath.length() - "_wall_sign".length()) + "_sign";
        }
        return blockPath;
    }

    /**
     * Walks the class and every superclass comparing fully qualified names, so subclasses of the
     * ceiling or wall hanging sign blocks count without a direct type reference.
     */
    private static boolean isHangingSignClass(final Block block)
    {
        for(Class<?> current = block.getClass(); current != null; current = current.getSuperclass())
        {
            final String className = current.getName();
            if("net.minecraft.world.level.block.CeilingHangingSignBlock".equals(className) || "net.minecraft.world.level.block.WallHangingSignBlock".equals(className))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same walk as the hanging check, matching the wall sign and wall hanging sign classes.
     */
    private static boolean isWallSignClass(final Block block)
    {
        for(Class<?> current = block.getClass(); current != null; current = current.getSuperclass())
        {
            final String className = current.getName();
            if("net.minecraft.world.level.block.WallSignBlock".equals(className) || "net.minecraft.world.level.block.WallHangingSignBlock".equals(className))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same superclass walk, matched by name against one external pottery block class, so no
     * compile-time reference to that class is needed.
     */
    private static boolean isGabesTweaksPottery(final Block block)
    {
        for(Class<?> current = block.getClass(); current != null; current = current.getSuperclass())
        {
            if("com.psxga.hardcoresurvival.PotteryBlock".equals(current.getName()))
            {
                return true;
            }
        }
        return false;
    }

    private PaintedBlockKinds()
    {
    }
}
