package com.fenvedor;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * One colour of one decor family, such as a dark red sail. The exact colour of a dyed stack lives
 * in its object dye data; the item itself names the nearest decor shade.
 */
public class DecorVariantItem extends Item {
    private final DecorVariantItems.Family family;
    private final DecorDyeColor color;

    public DecorVariantItem(DecorVariantItems.Family family, DecorDyeColor color, Item.Properties properties) {
        super(properties);
        this.family = family;
        this.color = color;
    }

    public DecorVariantItems.Family family() {
        return family;
    }

    public DecorDyeColor color() {
        return color;
    }

    public String variantDisplayName() {
        return color.displayName() + " " + family.displayName();
    }

    /**
     * Stores the colour as object dye data plus the paint its placed block gets: buntings dye only
     * their top face, sails and seats take the opaque sail dye, and the rest a full-block dye.
     */
    public static void writeVariantData(ItemStack stack, @Nullable DecorVariantItems.Family family, NamedPaintColor color, int alpha) {
        // A null family falls through to the full-block dye.
        CustomDyeObjectData.write(stack, color);
        ListTag paint = family == DecorVariantItems.Family.BUNTING
                ? PortableBlockPaintData.buntingDye(color, alpha)
                : family == DecorVariantItems.Family.SAIL || family == DecorVariantItems.Family.SEAT
                ? PortableBlockPaintData.createSailDye(color)
                : PortableBlockPaintData.fullBlockDye(color, alpha);
        PortableBlockPaintData.write(stack, paint);
    }

    /**
     * Places the painted sail beside the clicked Create sail, in the sail's plane on the free side
     * nearest the hit, the way Create extends a sail. The client only reports whether a spot
     * exists; the server places the sail, dyes it and spends the item.
     */
    public static boolean tryPlaceCreateSailBeside(ItemStack stack, Level level, BlockPos pos, BlockState state, Player player, BlockHitResult hit) {
        NamedPaintColor color = CustomDyeObjectData.read(stack);
        // With no exact colour stored, the item's own decor shade is used.
        if (color == null && stack.getItem() instanceof DecorVariantItem variant) {
            color = variant.color().paintColor();
        }
        // Fails when the colour has no placeable sail block.
        if (color == null || !(DecorVariantItems.placementItem(DecorVariantItems.Family.SAIL, color) instanceof BlockItem sailItem)) {
            return false;
        }
        Direction.Axis sailAxis = null;
        // The facing is found by property name, so any block with a Direction "facing" works.
        // Without one, sailAxis stays null and all six sides are candidates.
        for (Property<?> property : state.getProperties()) {
            if (property.getName().equals("facing") && state.getValue(property) instanceof Direction facing) {
                sailAxis = facing.getAxis();
            }
        }
        BlockPos target = null;
        double bestDistance = Double.MAX_VALUE;
        for (Direction direction : Direction.values()) {
            BlockPos candidate = pos.relative(direction);
            double distance = hit.getLocation().distanceToSqr(Vec3.atCenterOf(candidate));
            // Sides along the sail's facing axis are skipped, so the new sail stays in the sail's
            // plane. Of the replaceable sides left, the one whose centre is nearest the hit wins.
            if (direction.getAxis() != sailAxis && distance < bestDistance && level.getBlockState(candidate).canBeReplaced()) {
                target = candidate;
                bestDistance = distance;
            }
        }
        // The client only reports whether a spot exists and leaves the world unchanged.
        if (target == null || level.isClientSide()) {
            return target != null;
        }

        BlockState placed = sailItem.getBlock().defaultBlockState();
        // Properties both blocks share, such as facing, are copied so the new sail lines up with
        // the clicked one.
        for (Property<?> property : state.getProperties()) {
            if (placed.hasProperty(property)) {
                placed = copyProperty(placed, state, property);
            }
        }
        level.setBlock(target, placed, Block.UPDATE_ALL);
        // A copy carrying the exact colour dyes the new sail, even when the held stack has no
        // dye data of its own.
        ItemStack source = stack.copyWithCount(1);
        DecorVariantItems.applyVariantData(source, color);
        // Reached only when the level is not client side.
        CustomDyeObjectEvents.restorePlacedDye((ServerLevel) level, target, placed, source, player instanceof ServerPlayer serverPlayer ? serverPlayer : null);
        // Creative players keep the item.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        level.playSound(null, target, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 1.0F, 1.0F);
        return true;
    }

    /**
     * The type parameter binds the property's value type so setValue accepts it.
     */
    private static <T extends Comparable<T>> BlockState copyProperty(BlockState target, BlockState source, Property<T> property) {
        return target.setValue(property, source.getValue(property));
    }
}
