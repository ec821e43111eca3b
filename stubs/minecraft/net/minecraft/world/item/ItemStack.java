// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.ItemStack (plain, written from the mod's calls).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = new LinkedHashMap<>(this.item == null ? Map.of() : this.item.components);
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void consume(int amount, LivingEntity entity) {
        if (entity == null || !entity.hasInfiniteMaterials()) {
            shrink(amount);
        }
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    /**
     * This reads the item's field, so a max stack size component set on this stack has no effect,
     * unlike Minecraft, where the stack's own component decides.
     */
    public int getMaxStackSize() {
        return getItem().getMaxStackSize();
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.isInTag(tag, getItem());
    }

    public Stream<TagKey<Item>> getTags() {
        return BuiltInRegistries.ITEM.getTags(getItem());
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    public ItemStack transmuteCopy(ItemLike newItem, int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(newItem, count);
        copy.applyComponents(getComponentsPatch());
        return copy;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        return (T) components.getOrDefault(type, defaultValue);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public <T> T update(DataComponentType<T> type, T defaultValue, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, defaultValue)));
    }

    public DataComponentPatch getComponentsPatch() {
        DataComponentPatch.Builder patch = DataComponentPatch.builder();
        Map<DataComponentType<?>, Object> prototype = getItem().components;
        prototype.keySet().stream().filter(type -> !components.containsKey(type)).forEach(patch::remove);
        components.forEach((type, value) -> {
            if (!Objects.equals(prototype.get(type), value)) {
                patch.set(rawType(type), value);
            }
        });
        return patch.build();
    }

    public void applyComponents(DataComponentPatch patch) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.entrySet()) {
            set(rawType(entry.getKey()), entry.getValue().orElse(null));
        }
    }

    @SuppressWarnings("unchecked")
    private static DataComponentType<Object> rawType(DataComponentType<?> type) {
        return (DataComponentType<Object>) type;
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name == null) {
            name = get(DataComponents.ITEM_NAME);
        }
        return name != null ? name : getItem().getName(this);
    }

    public boolean hasFoil() {
        Boolean glint = get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        return glint != null ? glint : getItem().isFoil(this);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.is(b.getItem()) && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    /**
     * Minecraft encodes every component through its codec, but here only the types below are
     * written, any other type is dropped without notice, and text keeps only its plain string,
     * losing style and translation keys.
     */
    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag saved = new CompoundTag();
        getComponentsPatch().entrySet().forEach(entry -> {
            String key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey()).toString();
            Object value = entry.getValue().orElse(null);
            if (value == null) {
                saved.put("!" + key, new CompoundTag());
            } else if (value instanceof CustomData data) {
                saved.put(key, data.copyTag());
            } else if (value instanceof DyedItemColor dyed) {
                CompoundTag color = new CompoundTag();
                color.putInt("rgb", dyed.rgb());
                color.putByte("show_in_tooltip", (byte) (dyed.showInTooltip() ? 1 : 0));
                saved.put(key, color);
            } else if (value instanceof CustomModelData data) {
                saved.putInt(key, data.value());
            } else if (value instanceof Component text) {
                saved.putString(key, text.getString());
            } else if (value instanceof ItemLore lore) {
                saved.putString(key, String.join("\n", lore.lines().stream().map(Component::getString).toList()));
            } else if (value instanceof Rarity rarity) {
                // Minecraft writes rarity by its lower-case serialized name, but this upper-case
                // enum name round-trips only through the valueOf below.
                saved.putString(key, rarity.name());
            } else if (value instanceof BannerPatternLayers patterns) {
                ListTag layers = new ListTag();
                for (BannerPatternLayers.Layer layer : patterns.layers()) {
                    CompoundTag layerTag = new CompoundTag();
                    layerTag.putString("pattern", ((Holder.Reference<BannerPattern>) layer.pattern()).key().location().toString());
                    layerTag.putString("color", layer.color().getName());
                    layers.add(layerTag);
                }
                saved.put(key, layers);
            } else if (value instanceof Boolean flag) {
                saved.putByte(key, (byte) (flag ? 1 : 0));
            }
        });
        if (!saved.isEmpty()) {
            tag.put("components", saved);
        }
        return tag;
    }

    public CompoundTag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    /**
     * Keys for types with no branch below are skipped, whereas Minecraft's codec decodes every
     * component type.
     */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        Item item = tag.isEmpty() ? null : BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id")));
        if (item == null || item == Items.AIR) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag saved = tag.getCompound("components");
        for (String key : saved.getAllKeys()) {
            boolean removed = key.startsWith("!");
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(removed ? key.substring(1) : key));
            if (type == null) {
                continue;
            }
            Object value = null;
            if (type == DataComponents.CUSTOM_DATA || type == DataComponents.BLOCK_ENTITY_DATA) {
                value = CustomData.of(saved.getCompound(key));
            } else if (type == DataComponents.DYED_COLOR) {
                value = new DyedItemColor(saved.getCompound(key).getInt("rgb"), saved.getCompound(key).getByte("show_in_tooltip") != 0);
            } else if (type == DataComponents.CUSTOM_MODEL_DATA) {
                value = new CustomModelData(saved.getInt(key));
            } else if (type == DataComponents.CUSTOM_NAME || type == DataComponents.ITEM_NAME) {
                value = Component.literal(saved.getString(key));
            } else if (type == DataComponents.LORE) {
                // An empty lore list was saved as an empty string, which split turns into one
                // blank line, so it does not round-trip as it does in Minecraft.
                value = new ItemLore(Stream.of(saved.getString(key).split("\n")).map(line -> (Component) Component.literal(line)).toList());
            } else if (type == DataComponents.RARITY) {
                value = Rarity.valueOf(saved.getString(key));
            } else if (type == DataComponents.BANNER_PATTERNS) {
                BannerPatternLayers.Builder patterns = new BannerPatternLayers.Builder();
                ListTag layers = saved.getList(key, Tag.TAG_COMPOUND);
                for (int i = 0; i < layers.size(); i++) {
                    ResourceLocation pattern = ResourceLocation.parse(layers.getCompound(i).getString("pattern"));
                    patterns.add(registries.lookupOrThrow(Registries.BANNER_PATTERN).getOrThrow(ResourceKey.create(Registries.BANNER_PATTERN, pattern)),
                            DyeColor.byName(layers.getCompound(i).getString("color"), DyeColor.WHITE));
                }
                value = patterns.build();
            } else if (type == DataComponents.ENCHANTMENT_GLINT_OVERRIDE) {
                value = saved.getByte(key) != 0;
            }
            if (removed || value != null) {
                stack.set(rawType(type), value);
            }
        }
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
