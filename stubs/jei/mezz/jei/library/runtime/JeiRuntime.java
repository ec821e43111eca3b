// Stand-in for JEI (mezz.jei.library): JeiRuntime, and JEI's start: the @JeiPlugin classes register recipes, then see the runtime.
package mezz.jei.library.runtime;

import host.Loader;
import java.util.ArrayList;
import java.util.List;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.library.ingredients.IngredientManager;
import mezz.jei.library.load.registration.RecipeRegistration;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public record JeiRuntime(RecipeRegistration recipes, IngredientManager getIngredientManager) implements IJeiRuntime {
    // Runs as the client joins a world; the ingredient list holds a stack of every registered item.
    public static JeiRuntime start() {
        List<ItemStack> stacks = new ArrayList<>();
        BuiltInRegistries.ITEM.forEach(item -> stacks.add(new ItemStack(item)));
        stacks.removeIf(ItemStack::isEmpty);
        JeiRuntime runtime = new JeiRuntime(new RecipeRegistration(), new IngredientManager(stacks));
        List<IModPlugin> plugins = Loader.plugins(JeiPlugin.class, IModPlugin.class);
        plugins.forEach(plugin -> plugin.registerRecipes(runtime.recipes()));
        plugins.forEach(plugin -> plugin.onRuntimeAvailable(runtime));
        return runtime;
    }
}
