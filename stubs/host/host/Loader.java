// Stand-in host: the mod loader (plays the loader's part plainly: finds the mods, fires the registration events, reads the data JSON; once per JVM).
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.WolfCollarLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShieldDecorationRecipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Loader {
    // Stand-in mods: the mod id counts as loaded when its marker class is on the classpath (the mods found by name
    // are there only for the compat tests, see mod/pom.xml).
    private static final Map<String, String> STAND_IN_MODS = Map.ofEntries(
            Map.entry("jei", "mezz.jei.api.IModPlugin"),
            Map.entry("jade", "snownee.jade.api.IWailaPlugin"),
            Map.entry("supplementaries", "net.mehvahdjukaar.supplementaries.Supplementaries"),
            Map.entry("moonlight", "net.mehvahdjukaar.moonlight.api.client.model.ExtraModelData"),
            Map.entry("amendments", "net.mehvahdjukaar.amendments.reg.ModRegistry"),
            Map.entry("create", "com.simibubi.create.Create"),
            Map.entry("field", "dev.trigam.field.Field"),
            Map.entry("epicdecorlite", "com.psxga.epicdecorlite.EpicDecorLite"),
            Map.entry("sable", "dev.ryanhcode.sable.api.sublevel.SubLevelContainer"),
            Map.entry("carryon", "tschipp.carryon.common.carry.CarryOnDataManager"),
            Map.entry("iris", "net.irisshaders.iris.api.v0.IrisApi"),
            Map.entry("quark", "org.violetmoon.quark.base.Quark"),
            Map.entry("smallships", "com.talhanation.smallships.SmallShips"),
            Map.entry("gabes_tweaks", "com.psxga.hardcoresurvival.GabesTweaks"),
            Map.entry("suppsquared", "net.mehvahdjukaar.suppsquared.SuppSquared"),
            Map.entry("another_furniture", "com.starfish_studios.another_furniture.AnotherFurniture"),
            Map.entry("aeronautics", "dev.eriksonn.aeronautics.Aeronautics"),
            Map.entry("simulated", "dev.simulated_team.simulated.Simulated"),
            Map.entry("copycats", "com.copycatsplus.copycats.Copycats"));
    private static final List<String> VANILLA_TABS = List.of("building_blocks", "colored_blocks", "natural_blocks",
            "functional_blocks", "redstone_blocks", "tools_and_utilities", "combat", "food_and_drinks", "ingredients", "spawn_eggs");
    private static final Pattern MOD_ID = Pattern.compile("\\[\\[mods]][^\\[]*?modId\\s*=\\s*\"([^\"]+)\"");
    private static final ClassLoader CLASSES = Loader.class.getClassLoader();
    private static final RegistryAccess REGISTRIES = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);

    public static final EventBus MOD_BUS = new EventBus();
    public static final Map<String, ModContainer> MODS = new LinkedHashMap<>();
    public static final List<Class<?>> SUBSCRIBERS = new ArrayList<>();
    public static final Map<ResourceLocation, Recipe<?>> RECIPES = new LinkedHashMap<>();
    public static final Map<ResourceKey<CreativeModeTab>, BuildCreativeModeTabContentsEvent> TABS = new LinkedHashMap<>();
    public static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();
    public static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> BLOCK_ENTITY_RENDERERS = new HashMap<>();
    private static boolean loaded;

    private Loader() {
    }

    public static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            FMLEnvironment.dist = Dist.CLIENT;
            for (Class<?> bootstrap : List.of(Blocks.class, Fluids.class, Items.class, EntityType.class, BlockEntityType.class, RecipeSerializer.class, DataComponents.class)) {
                MethodHandles.lookup().ensureInitialized(bootstrap);
            }
            // The game's own special recipe; the data recipes of the mods follow.
            RECIPES.put(ResourceLocation.withDefaultNamespace("shield_decoration"), new ShieldDecorationRecipe(CraftingBookCategory.MISC));
            for (Map.Entry<String, String> mod : STAND_IN_MODS.entrySet()) {
                if (CLASSES.getResource(mod.getValue().replace('.', '/') + ".class") != null) {
                    // Initialising the marker registers the stand-in mod's own content, as its mod class would.
                    Class.forName(mod.getValue(), true, CLASSES);
                    ModList.get().addLoaded(mod.getKey());
                }
            }
            Map<Path, List<String>> roots = modRoots();
            roots.values().forEach(ids -> ids.forEach(ModList.get()::addLoaded));
            for (Map.Entry<Path, List<String>> root : roots.entrySet()) {
                loadMods(root.getKey(), root.getValue());
            }
            fireRegistration();
            Map<String, Map<ResourceLocation, JsonArray>> tags = new HashMap<>();
            for (Path root : roots.keySet()) {
                readData(root, tags);
            }
            tags.forEach((registry, files) -> files.keySet().forEach(id -> addTag(BuiltInRegistries.REGISTRY.get(ResourceLocation.withDefaultNamespace(registry)), id, files)));
        } catch (Exception e) {
            throw new IllegalStateException("Loading the mods failed", e);
        }
    }

    // Classpath entries holding META-INF/neoforge.mods.toml, with the mod ids the file declares.
    private static Map<Path, List<String>> modRoots() throws Exception {
        Map<Path, List<String>> roots = new LinkedHashMap<>();
        for (URL url : Collections.list(CLASSES.getResources("META-INF/neoforge.mods.toml"))) {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException alreadyOpen) {
                    // the jar is open already; its paths resolve as they are
                }
            }
            Path toml = Path.of(uri);
            Matcher ids = MOD_ID.matcher(Files.readString(toml, StandardCharsets.UTF_8));
            roots.put(toml.getParent().getParent(), ids.results().map(m -> m.group(1)).toList());
        }
        return roots;
    }

    // Constructs each @Mod class of the root and registers its @EventBusSubscriber classes for this side.
    private static void loadMods(Path root, List<String> ids) throws Exception {
        List<Class<?>> annotated = scan(root, "Lnet/neoforged/fml/common/");
        for (Class<?> type : annotated) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && ids.contains(mod.value())) {
                ModContainer container = new ModContainer() {
                };
                MODS.put(mod.value(), container);
                // This takes the first public constructor and passes the container to every
                // parameter that is not IEventBus or Dist. NeoForge instead refuses to construct a
                // mod whose constructor asks for a parameter type it does not support.
                Constructor<?> constructor = type.getConstructors()[0];
                constructor.newInstance(Arrays.stream(constructor.getParameterTypes())
                        .map(p -> p == IEventBus.class ? MOD_BUS : p == Dist.class ? FMLEnvironment.dist : container).toArray());
            }
        }
        for (Class<?> type : annotated) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && ids.contains(subscriber.modid()) && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? MOD_BUS : NeoForge.EVENT_BUS).register(type);
                SUBSCRIBERS.add(type);
            }
        }
    }

    // The root's classes whose bytes name the marker (an annotation's descriptor), loaded without initialising.
    private static List<Class<?>> scan(Path root, String marker) throws IOException {
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                if (new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(marker)) {
                    String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
                    try {
                        found.add(Class.forName(name.substring(0, name.length() - 6), false, CLASSES));
                    } catch (ClassNotFoundException | LinkageError skipped) {
                        // a class that cannot load here is left out, as the loader leaves out broken classes
                    }
                }
            }
        }
        return found;
    }

    // A new instance of each mod class carrying the annotation, from the loader's scan (Jade and JEI build their plug-ins so).
    public static <T> List<T> plugins(Class<? extends Annotation> annotation, Class<T> type) {
        try {
            List<T> plugins = new ArrayList<>();
            for (Path root : modRoots().keySet()) {
                for (Class<?> found : scan(root, "L" + annotation.getName().replace('.', '/') + ";")) {
                    if (found.isAnnotationPresent(annotation)) {
                        plugins.add(type.cast(found.getConstructor().newInstance()));
                    }
                }
            }
            return plugins;
        } catch (Exception e) {
            throw new IllegalStateException("Loading the " + annotation.getSimpleName() + " plug-ins failed", e);
        }
    }

    private static void fireRegistration() {
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            MOD_BUS.post(new RegisterEvent(registry));
        }
        MOD_BUS.post(new RegisterPayloadHandlersEvent());
        List<ResourceKey<CreativeModeTab>> tabs = new ArrayList<>();
        VANILLA_TABS.forEach(name -> tabs.add(ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace(name))));
        BuiltInRegistries.CREATIVE_MODE_TAB.forEach(tab -> tabs.add(ResourceKey.create(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab))));
        for (ResourceKey<CreativeModeTab> key : tabs) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(key);
            BuiltInRegistries.CREATIVE_MODE_TAB.getOptional(key.location()).ifPresent(tab -> {
                tab.buildContents(new CreativeModeTab.ItemDisplayParameters(REGISTRIES));
                tab.getDisplayItems().forEach(event::accept);
            });
            TABS.put(key, MOD_BUS.post(event));
        }
        Minecraft mc = Minecraft.getInstance();
        MOD_BUS.post(new EntityRenderersEvent.RegisterRenderers());
        BLOCK_ENTITY_RENDERERS.putAll(BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context()));
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        dispatcher.renderers.putAll(EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context()));
        dispatcher.playerRenderers.put(PlayerSkin.Model.WIDE, playerRenderer(false));
        dispatcher.playerRenderers.put(PlayerSkin.Model.SLIM, playerRenderer(true));
        dispatcher.renderers.put(EntityType.ARMOR_STAND, withArmour(living(new HumanoidModel<ArmorStand>(humanoid(4, 0)), "armorstand/wood")));
        ModelPart wolf = new ModelPart(List.of(), Map.of("body", part(18, 14, -3, 11, 0, 6, 6, 9, 0, 0, 0), "head", part(0, 0, -3, 10.5F, -9, 6, 6, 4, 0, 0, 0),
                "leg0", part(0, 18, -2.5F, 16, 7, 2, 8, 2, 0, 0, 0), "leg1", part(0, 18, 0.5F, 16, 7, 2, 8, 2, 0, 0, 0),
                "leg2", part(0, 18, -2.5F, 16, -4, 2, 8, 2, 0, 0, 0), "leg3", part(0, 18, 0.5F, 16, -4, 2, 8, 2, 0, 0, 0)));
        LivingEntityRenderer<Wolf, EntityModel<Wolf>> wolfRenderer = living(new HierarchicalModel<Wolf>() {
            public ModelPart root() {
                return wolf;
            }

            public void setupAnim(Wolf entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
            }
        }, "wolf/wolf");
        wolfRenderer.addLayer(new WolfCollarLayer(wolfRenderer));
        dispatcher.renderers.put(EntityType.WOLF, wolfRenderer);
        MOD_BUS.post(new EntityRenderersEvent.AddLayers(dispatcher.renderers, dispatcher.playerRenderers));
        MOD_BUS.post(new RegisterColorHandlersEvent.Item(mc.getItemColors()));
        MOD_BUS.post(new RegisterColorHandlersEvent.Block(mc.getBlockColors()));
        MOD_BUS.post(new RegisterKeyMappingsEvent(KEY_MAPPINGS));
        MOD_BUS.post(new RegisterClientReloadListenersEvent((ReloadableResourceManager) mc.getResourceManager()));
    }

    private static PlayerRenderer playerRenderer(boolean slim) {
        return withArmour(new PlayerRenderer(new PlayerModel<>(humanoid(slim ? 3 : 4, 0))));
    }

    // The humanoid parts; grow > 0 gives the armour models, whose boxes stand out by that much (0.5 inner, 1.0 outer).
    private static ModelPart humanoid(float arm, float grow) {
        return new ModelPart(List.of(), Map.of(
                "head", part(0, 0, -4, -8, -4, 8, 8, 8, 0, 0, grow),
                "hat", part(32, 0, -4, -8, -4, 8, 8, 8, 0, 0, 0),
                "body", part(16, 16, -4, 0, -2, 8, 12, 4, 0, 0, grow),
                "right_arm", part(40, 16, 1 - arm, -2, -2, arm, 12, 4, -5, 2, grow),
                "left_arm", part(32, 48, -1, -2, -2, arm, 12, 4, 5, 2, grow),
                "right_leg", part(0, 16, -2, 0, -2, 4, 12, 4, -1.9F, 12, grow),
                "left_leg", part(16, 48, -2, 0, -2, 4, 12, 4, 1.9F, 12, grow)));
    }

    private static <T extends LivingEntity, M extends EntityModel<T>> LivingEntityRenderer<T, M> living(M model, String texture) {
        return new LivingEntityRenderer<>(model) {
            public ResourceLocation getTextureLocation(T entity) {
                return ResourceLocation.withDefaultNamespace("textures/entity/" + texture + ".png");
            }
        };
    }

    // The worn armour layer the game gives humanoid renderers.
    private static <T extends LivingEntity, M extends HumanoidModel<T>, R extends LivingEntityRenderer<T, M>> R withArmour(R renderer) {
        renderer.addLayer(new HumanoidArmorLayer<>(renderer, new HumanoidModel<T>(humanoid(4, 0.5F)), new HumanoidModel<T>(humanoid(4, 1.0F))));
        return renderer;
    }

    private static ModelPart part(int u, int v, float x, float y, float z, float width, float height, float depth, float pivotX, float pivotY, float grow) {
        ModelPart part = new ModelPart(List.of(new ModelPart.Cube(u, v, x - grow, y - grow, z - grow, width + 2 * grow, height + 2 * grow, depth + 2 * grow, 64, 64)), Map.of());
        part.x = pivotX;
        part.y = pivotY;
        return part;
    }

    // data/<ns>/tags/<registry>/<path>.json are gathered by registry; data/<ns>/recipe/<name>.json are parsed at once.
    private static void readData(Path root, Map<String, Map<ResourceLocation, JsonArray>> tags) throws IOException {
        // The client's language: each mod's assets/<ns>/lang/en_us.json.
        try (Stream<Path> namespaces = Files.isDirectory(root.resolve("assets")) ? Files.list(root.resolve("assets")) : Stream.empty()) {
            for (Path lang : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                Map<String, String> entries = new HashMap<>();
                JsonParser.parseString(Files.readString(lang, StandardCharsets.UTF_8)).getAsJsonObject()
                        .entrySet().forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
                Language.load(entries);
            }
        }
        Path data = root.resolve("data");
        if (!Files.isDirectory(data)) {
            return;
        }
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                String[] parts = data.relativize(file).toString().replace('\\', '/').replaceAll("\\.json$", "").split("/", 4);
                JsonObject json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                if (parts.length == 4 && parts[1].equals("tags")) {
                    // A later root's file for the same tag id replaces the earlier one here. The
                    // game merges same-named tag files from all data packs unless a file sets
                    // replace, and this stub never reads that field.
                    tags.computeIfAbsent(parts[2], r -> new HashMap<>()).put(ResourceLocation.fromNamespaceAndPath(parts[0], parts[3]), json.getAsJsonArray("values"));
                } else if (parts.length == 3 && parts[1].equals("recipe")) {
                    ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
                    RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.getOptional(type)
                            .orElseThrow(() -> new IllegalStateException("Unknown recipe type " + type + " in " + file));
                    RECIPES.put(ResourceLocation.fromNamespaceAndPath(parts[0], parts[2]), serializer.fromJson(json));
                }
            }
        }
    }

    // Adds the tag file's members to the registry's tag; "#ns:path" brings in the members of another tag.
    private static <T> void addTag(Registry<T> registry, ResourceLocation id, Map<ResourceLocation, JsonArray> files) {
        if (registry == null) {
            return;
        }
        TagKey<T> tag = TagKey.create(registry.key(), id);
        for (JsonElement entry : files.get(id)) {
            String value = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
            // Unknown ids and references to tags that have no file are silently left out below,
            // and the "required" field is never read. The game instead refuses to load a tag that
            // names a missing required entry.
            if (value.startsWith("#")) {
                ResourceLocation other = ResourceLocation.parse(value.substring(1));
                if (files.containsKey(other)) {
                    addTag(registry, other, files);
                }
                TagKey<T> otherTag = TagKey.create(registry.key(), other);
                for (T member : registry) {
                    if (registry.isInTag(otherTag, member)) {
                        registry.addToTag(tag, member);
                    }
                }
            } else {
                registry.getOptional(ResourceLocation.parse(value)).ifPresent(member -> registry.addToTag(tag, member));
            }
        }
    }
}
