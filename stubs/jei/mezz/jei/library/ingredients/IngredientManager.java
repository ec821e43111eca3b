// Stand-in for JEI (mezz.jei.library): IngredientManager, the item list a host fills and the ingredients removed at runtime.
package mezz.jei.library.ingredients;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.runtime.IIngredientManager;
import net.minecraft.world.item.ItemStack;

public class IngredientManager implements IIngredientManager {
    private final List<ItemStack> itemStacks;
    private final List<Object> removed = new ArrayList<>();

    public IngredientManager(Collection<ItemStack> itemStacks) {
        this.itemStacks = new ArrayList<>(itemStacks);
    }

    @Override
    public Collection<ItemStack> getAllItemStacks() {
        return List.copyOf(itemStacks);
    }

    @Override
    public <V> void removeIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients) {
        removed.addAll(ingredients);
        // Removes only the very same stack objects (==), whereas JEI matches removed ingredients
        // by their unique id.
        itemStacks.removeIf(stack -> ingredients.stream().anyMatch(gone -> gone == stack));
    }

    public List<Object> getRemoved() {
        return List.copyOf(removed);
    }
}
