// Stand-in for Minecraft 1.21.1: net.minecraft.world.inventory.LoomMenu (plain, written from the mod's calls).
package net.minecraft.world.inventory;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.BannerPatternItem;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public class LoomMenu extends AbstractContainerMenu {
    private Runnable slotUpdateListener = () -> {
    };
    private final Container inputContainer = new SimpleContainer(3) {
        @Override
        public void setChanged() {
            slotsChanged(this);
        }
    };
    private final Container outputContainer = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            slotUpdateListener.run();
        }
    };
    private final Slot bannerSlot;
    private final Slot dyeSlot;
    private final Slot patternSlot;
    private final Slot resultSlot;

    public LoomMenu(Inventory playerInventory) {
        bannerSlot = addSlot(new Slot(inputContainer, 0) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof BannerItem;
            }
        });
        dyeSlot = addSlot(new Slot(inputContainer, 1) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof DyeItem;
            }
        });
        patternSlot = addSlot(new Slot(inputContainer, 2) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof BannerPatternItem;
            }
        });
        resultSlot = addSlot(new Slot(outputContainer, 0) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            // Shrinks banner and dye but, unlike Minecraft, plays no sound and keeps the selected
            // pattern.
            @Override
            public void onTake(Player player, ItemStack stack) {
                bannerSlot.getItem().shrink(1);
                dyeSlot.getItem().shrink(1);
                bannerSlot.setChanged();
            }
        });
        for (int slot = 0; slot < 36; slot++) {
            addSlot(new Slot(playerInventory, slot < 27 ? slot + 9 : slot - 27));
        }
    }

    public void registerUpdateListener(Runnable listener) {
        slotUpdateListener = listener;
    }

    /**
     * Only clears the result when banner or dye is missing; Minecraft also rebuilds the selectable
     * pattern list.
     */
    @Override
    public void slotsChanged(Container container) {
        if (!bannerSlot.hasItem() || !dyeSlot.hasItem()) {
            resultSlot.set(ItemStack.EMPTY);
        }
    }

    /**
     * Adds the layer with no cap; Minecraft offers no patterns once a banner has six layers.
     */
    public void setupResultSlot(Holder<BannerPattern> pattern) {
        ItemStack banner = bannerSlot.getItem();
        ItemStack result = ItemStack.EMPTY;
        if (!banner.isEmpty() && dyeSlot.getItem().getItem() instanceof DyeItem dye) {
            result = banner.copyWithCount(1);
            result.update(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY,
                    layers -> new BannerPatternLayers.Builder().addAll(layers).add(pattern, dye.getDyeColor()).build());
        }
        if (!ItemStack.matches(result, resultSlot.getItem())) {
            resultSlot.set(result);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot source = getSlot(index);
        ItemStack stack = source.getItem();
        ItemStack before = stack.copy();
        if (index < 4) {
            player.getInventory().add(stack);
        } else {
            (stack.getItem() instanceof BannerItem ? bannerSlot : stack.getItem() instanceof DyeItem ? dyeSlot : patternSlot).safeInsert(stack);
        }
        if (stack.getCount() == before.getCount()) {
            return ItemStack.EMPTY;
        }
        source.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        source.onTake(player, stack);
        return before;
    }
}
