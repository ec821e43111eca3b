// Stand-in for Minecraft 1.21.1: net.minecraft.sounds.SoundEvents (plain, written from the mod's calls).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent AXE_SCRAPE = create("item.axe.scrape");
    public static final SoundEvent BONE_MEAL_USE = create("item.bone_meal.use");
    public static final SoundEvent BOOK_PAGE_TURN = create("item.book.page_turn");
    public static final SoundEvent BRUSH_GENERIC = create("item.brush.brushing.generic");
    public static final SoundEvent BUCKET_EMPTY = create("item.bucket.empty");
    public static final SoundEvent BUCKET_FILL = create("item.bucket.fill");
    public static final SoundEvent DYE_USE = create("item.dye.use");
    public static final SoundEvent ITEM_FRAME_ADD_ITEM = create("entity.item_frame.add_item");
    public static final SoundEvent SLIME_SQUISH_SMALL = create("entity.slime.squish_small");
    public static final SoundEvent SNOWBALL_THROW = create("entity.snowball.throw");
    public static final SoundEvent SPONGE_ABSORB = create("block.sponge.absorb");
    public static final SoundEvent WOOL_BREAK = create("block.wool.break");
    public static final SoundEvent WOOL_PLACE = create("block.wool.place");

    private static SoundEvent create(String name) {
        // Builds the event without registering it, unlike Minecraft, which registers each sound
        // event in the built-in sound event registry.
        return new SoundEvent(ResourceLocation.withDefaultNamespace(name));
    }
}
