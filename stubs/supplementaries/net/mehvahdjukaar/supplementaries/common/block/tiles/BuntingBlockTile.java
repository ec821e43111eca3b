// Stand-in for Supplementaries (net.mehvahdjukaar.supplementaries): common.block.tiles.BuntingBlockTile, one bunting per horizontal side (plain).
package net.mehvahdjukaar.supplementaries.common.block.tiles;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.mehvahdjukaar.moonlight.api.client.model.ExtraModelData;
import net.mehvahdjukaar.moonlight.api.client.model.ModelDataKey;
import net.mehvahdjukaar.supplementaries.Supplementaries;
import net.mehvahdjukaar.supplementaries.common.block.blocks.RopeBuntingBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BuntingBlockTile extends BlockEntity {
    public static final BlockEntityType<BuntingBlockTile> TYPE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath(Supplementaries.MOD_ID, "bunting"), new BlockEntityType<>(BuntingBlockTile::new, Set.of(), null));
    public static final Map<Direction, ModelDataKey<DyeColor>> DYES = new EnumMap<>(Direction.class);
    private NonNullList<ItemStack> items = NonNullList.withSize(4, ItemStack.EMPTY);

    static {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            DYES.put(direction, new ModelDataKey<>(DyeColor.class));
        }
    }

    public BuntingBlockTile(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    public int getContainerSize() {
        return items.size();
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    public void setItems(NonNullList<ItemStack> items) {
        this.items = items;
        setChanged();
    }

    /** The slot shown on a side: a flipped tile shows each side the bunting stored for the opposite one. */
    public int slotForSide(Direction side) {
        boolean flip = getBlockState().hasProperty(RopeBuntingBlock.FLIP_TILE) && getBlockState().getValue(RopeBuntingBlock.FLIP_TILE);
        return (flip ? side.getOpposite() : side).get2DDataValue();
    }

    public ExtraModelData getExtraModelData() {
        ExtraModelData.Builder builder = ExtraModelData.builder();
        addExtraModelData(builder);
        return builder.build();
    }

    public void addExtraModelData(ExtraModelData.Builder builder) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            DyeColor dye = dyeOf(getItem(slotForSide(side)));
            if (dye != null) {
                builder.with(DYES.get(side), dye);
            }
        }
    }

    /** The dye of a bunting item (supplementaries:bunting_<dye>), or null for any other stack. */
    public static @Nullable DyeColor dyeOf(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        for (DyeColor color : DyeColor.values()) {
            if (id.getNamespace().equals(Supplementaries.MOD_ID) && id.getPath().equals("bunting_" + color.getName())) {
                return color;
            }
        }
        return null;
    }
}
