/*
 * Hides four items from creative tabs by calling the tab-contents event's remove method through
 * reflection, passing the PARENT_AND_SEARCH_TABS visibility constant. The Method and the enum
 * constant are each looked up once when the class initializes. If either lookup fails, remove does
 * nothing instead of throwing, and the items stay listed.
 */
package com.fenvedor;

import java.lang.reflect.Method;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

@EventBusSubscriber(modid = "fenvedor", bus = EventBusSubscriber.Bus.MOD)
public final class RetiredItemCreativeTabEvents {
    /**
     * Null when the visibility class or a public remove(ItemStack, TabVisibility) method cannot be
     * found.
     */
    private static final Method REMOVE_METHOD = findRemoveMethod();
    private static final Object PARENT_AND_SEARCH_TABS = findParentAndSearchVisibility();

    private RetiredItemCreativeTabEvents() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void removeRetiredItems(BuildCreativeModeTabContentsEvent event) {
        remove(event, FenveDor.PAINTBRUSH.get());
        remove(event, FenveDor.LARGE_PAINTBRUSH.get());
        remove(event, FenveDor.HORSEHAIR.get());
        remove(event, FenveDor.GOLD_LEAF.get());
    }

    private static void remove(BuildCreativeModeTabContentsEvent event, ItemLike item) {
        // Returns silently when either reflective lookup failed, so tab building still completes.
        if (REMOVE_METHOD == null || PARENT_AND_SEARCH_TABS == null) {
            return;
        }

        // Any exception from the call is swallowed, so a failure for one item does not stop
        // removal of the items after it.
        try {
            REMOVE_METHOD.invoke(event, new ItemStack(item), PARENT_AND_SEARCH_TABS);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    private static Method findRemoveMethod() {
        try {
            Class<?> visibility = Class.forName("net.minecraft.world.item.CreativeModeTab$TabVisibility");
            return BuildCreativeModeTabContentsEvent.class.getMethod("remove", ItemStack.class, visibility);
        } catch (ClassNotFoundException | NoSuchMethodException ignored) {
            return null;
        }
    }

    /**
     * Resolves the visibility constant by name; Enum.valueOf throws IllegalArgumentException when
     * no constant has that name, and that case yields null.
     */
    private static Object findParentAndSearchVisibility() {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Enum> visibility = Class.forName("net.minecraft.world.item.CreativeModeTab$TabVisibility").asSubclass(Enum.class);
            return Enum.valueOf(visibility, "PARENT_AND_SEARCH_TABS");
        } catch (ClassNotFoundException | IllegalArgumentException ignored) {
            return null;
        }
    }
}
