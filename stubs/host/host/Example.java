// Stand-in host: the start example (plays the loader's and engine's part plainly: loads the mods, starts a world with one player, prints what loaded).
package host;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) {
        Game game = new Game();
        ServerPlayer player = game.join(0.5, 64.0, 0.5);
        for (String modId : Loader.MODS.keySet()) {
            System.out.println("mod " + modId);
            System.out.println("  blocks: " + count(BuiltInRegistries.BLOCK, modId));
            System.out.println("  items: " + count(BuiltInRegistries.ITEM, modId));
            System.out.println("  block entity types: " + count(BuiltInRegistries.BLOCK_ENTITY_TYPE, modId));
            System.out.println("  recipe serializers: " + count(BuiltInRegistries.RECIPE_SERIALIZER, modId));
        }
        System.out.println("payloads: " + PayloadRegistrar.TO_CLIENT.size() + " to client, " + PayloadRegistrar.TO_SERVER.size() + " to server");
        System.out.println("recipes: " + Loader.RECIPES.keySet());
        System.out.println("subscribers (" + Loader.SUBSCRIBERS.size() + "):");
        Loader.SUBSCRIBERS.forEach(type -> System.out.println("  " + type.getName()));
        System.out.println("world: " + game.level.dimension().location() + ", player " + player.getUUID() + " at " + player.position()
                + ", client player " + (game.mc.player != null));
    }

    private static <T> long count(Registry<T> registry, String namespace) {
        long count = 0;
        for (T value : registry) {
            if (registry.getKey(value).getNamespace().equals(namespace)) {
                count++;
            }
        }
        return count;
    }
}
