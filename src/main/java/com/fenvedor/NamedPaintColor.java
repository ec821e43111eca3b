/*
 * Defines a fixed paint palette, a nearest-colour snap onto it, and a plan of dye sequences that
 * reach its entries by repeated mixing. At class load the palette is laid out as base dye colours,
 * then a generated hue × saturation × value grid, then listed extras, and an id index and the mix
 * plan are derived from it in that order. Mixing averages the current entry with the visible
 * source colour and snaps to the nearest entry, except where the plan's override map sends that
 * exact (entry, source) pair to another entry. The plan starts from a breadth-first search over
 * plain averaging, keeps only sequences that replay to their own colour, and gives further colours
 * a sequence by claiming an unused step as an override. Entries are saved to NBT by id and RGB and
 * loaded by id, with the RGB as fallback.
 */
package com.fenvedor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.DyeColor;

/**
 * A fixed paint palette. Mixing a palette colour with a source colour averages the two and picks the
 * nearest palette entry, unless a precomputed mix override names a different result.
 */
public record NamedPaintColor(String id, String name, int argb) {
  /**
   * NBT keys written by save; fromTag reads back only id and rgb, so the stored name is written
   * but never used when loading.
   */
  private static final String TAG_ID = "id";
  private static final String TAG_NAME = "name";
  private static final String TAG_RGB = "rgb";

  /**
   * Grid axes: hue, saturation and value are 0–1 fractions passed to Mth.hsvToRgb, and each axis
   * id becomes one underscore-separated part of a grid entry's id.
   */
  private record Hue(String id, String name, float hue) {}
  private record Variant(String id, String name, float saturation) {}
  private record Tone(String id, String name, float value) {}

  /**
   * Order fixes each hue's row in COLOR_NAMES and its block of 20 grid entries in COLORS; these
   * ids are also what familyName and isHue match against. The amber entry is named Marigold, so
   * familyName reports Marigold for ids ending in _amber.
   */
  private static final Hue[] HUES = {
      new Hue("red", "Red", 0.000F),
      new Hue("vermilion", "Vermilion", 0.035F),
      new Hue("orange", "Orange", 0.075F),
      new Hue("amber", "Marigold", 0.115F),
      new Hue("yellow", "Yellow", 0.155F),
      new Hue("chartreuse", "Chartreuse", 0.210F),
      new Hue("lime", "Lime", 0.265F),
      new Hue("spring", "Spring", 0.320F),
      new Hue("green", "Green", 0.370F),
      new Hue("mint", "Mint", 0.425F),
      new Hue("teal", "Teal", 0.480F),
      new Hue("cyan", "Cyan", 0.520F),
      new Hue("sky", "Sky", 0.565F),
      new Hue("blue", "Blue", 0.610F),
      new Hue("ultramarine", "Ultramarine", 0.665F),
      new Hue("violet", "Violet", 0.720F),
      new Hue("purple", "Purple", 0.770F),
      new Hue("magenta", "Magenta", 0.825F),
      new Hue("rose", "Rose", 0.880F),
      new Hue("crimson", "Crimson", 0.940F)
  };

  /**
   * Order is the outer index inside a hue's block: a variant's five tones sit at COLOR_NAMES
   * columns variantIndex*5 through variantIndex*5+4.
   */
  private static final Variant[] VARIANTS = {
      new Variant("muted", "Muted", 0.45F),
      new Variant("soft", "Soft", 0.65F),
      new Variant("pure", "Pure", 0.85F),
      new Variant("vivid", "Vivid", 1.00F)
  };

  /**
   * Tone value is the HSV value; order is the inner loop index, so column = variantIndex *
   * TONES.length + toneIndex. Example: soft (1) with true (2) gives column 7.
   */
  private static final Tone[] TONES = {
      new Tone("deep", "Deep", 0.35F),
      new Tone("dark", "Dark", 0.50F),
      new Tone("true", "", 0.68F),
      new Tone("light", "Light", 0.82F),
      new Tone("pale", "Pale", 0.94F)
  };

  /**
   * Order matters in several places: the first entry becomes COLORS[0], the starting candidate in
   * nearest; it is the seed order and the per-step dye order of the recipe search; and baseDyeFor
   * keeps the earliest dye on distance ties.
   */
  private static final DyeColor[] BASE_DYES = {
      DyeColor.WHITE,
      DyeColor.LIGHT_GRAY,
      DyeColor.GRAY,
      DyeColor.BLACK,
      DyeColor.BROWN,
      DyeColor.RED,
      DyeColor.ORANGE,
      DyeColor.YELLOW,
      DyeColor.LIME,
      DyeColor.GREEN,
      DyeColor.CYAN,
      DyeColor.LIGHT_BLUE,
      DyeColor.BLUE,
      DyeColor.PURPLE,
      DyeColor.MAGENTA,
      DyeColor.PINK
  };

  /**
   * One row per HUES entry, each needing VARIANTS.length * TONES.length names (20) in
   * variant-major order; a missing or short row makes buildColors throw
   * ArrayIndexOutOfBoundsException during class initialisation. Example: row 0, column 0 is the
   * deep muted red entry, named Oxide.
   */
  private static final String[][] COLOR_NAMES = {
      {
          "Oxide", "Garnet", "Brickdust", "Cranberry", "Coral",
          "Sangria", "Merlot", "Rosehip", "Cinnabar", "Poppy",
          "Emberglow", "Ruby", "Raspberry", "Watermelon", "Carnation",
          "Wine", "Petal", "Peony", "Candyfloss", "Rougepetal"
      },
      {
          "Mahogany", "Terracotta", "Sequoia", "Copperleaf", "Paprika",
          "Persimmon", "Ember", "Foxfire", "Flamecrest", "Mandarin",
          "Spice", "Sienna", "Rust", "Salmon", "Apricot Peel",
          "Desert Clay", "Torchlight", "Hot Pepper", "Campfire", "Sunbaked"
      },
      {
          "Umberglow", "Russet", "Tangerine", "Peach", "Desert Peach",
          "Tawny", "Molasses", "Amberjack", "Maple", "Butterscotch",
          "Caramel", "Candlewick", "Harvest", "Cantaloupe", "Sorbet",
          "Rawhide", "Cinnamon", "Nectar", "Daybreak", "Lantern"
      },
      {
          "Bronzewood", "Ochre", "Topaz", "Resin", "Sunwheat",
          "Dijon", "Wheatfield", "Haystack", "Cork", "Biscuit",
          "Toffee", "Sandbar", "Buckwheat", "Parchment", "Ecru",
          "Chamois", "Champagne", "Custard", "Buttercream", "Glowstone"
      },
      {
          "Briar", "Olive", "Dune", "Dry Moss", "Saffron",
          "Old Gold", "Fennel", "Millet", "Buttercup", "Cornsilk",
          "Cornhusk", "Flax", "Amber", "Sulfur", "Lemon",
          "Bracken", "Pollen", "Suncrest", "Banana", "Firefly"
      },
      {
          "Olivebud", "Lichen", "Wasabi", "Pistachio", "Mosslight",
          "Citron", "Pear", "Sprout", "Kiwi", "Fernbud",
          "Celery", "Juniperbud", "Bittermelon", "Pickle", "Herbal",
          "Seedling", "Glowleaf", "Cloverdew", "Springwax", "Budburst"
      },
      {
          "Avocado", "Mantis", "Keylime", "Limeade", "Shamrock",
          "Grasshopper", "Mojito", "Leaflet", "Bamboo", "Youngleaf",
          "Parakeet", "Kelpbud", "Meadowfoam", "Greengage", "Sapling",
          "Cress", "Fiddlehead", "Chlorophyll", "Mintleaf", "Applepeel"
      },
      {
          "Seafoam", "Jadeite", "Malachite", "Amazonite", "Verdigris",
          "Aquifer", "Lagoonwash", "Tidepool", "Rainforest", "Emeraldmist",
          "Patina", "Glassleaf", "Hummingbird", "Fountain", "Aloe",
          "Myrtle", "Beryl", "Gemleaf", "Turquoiseleaf", "Harborfoam"
      },
      {
          "Pine", "Evergreen", "Forest", "Ivy", "Basil",
          "Laurel", "Cedar", "Moss", "Juniper", "Sagebrush",
          "Fern", "Cucumber", "Viridian", "Cypress", "Pepperleaf",
          "Gardenstem", "Woodland", "Holly", "Spruce", "Grove"
      },
      {
          "Spearmint", "Peppermint", "Wintermint", "Frostleaf", "Melonmint",
          "Glacierleaf", "Aquafoam", "Mintcream", "Eucalyptus", "Breezeleaf",
          "Soapstone", "Coolwater", "Sea Glass", "Snowmelt", "Icicle Fern",
          "Jade Mist", "Meringue Mint", "Poolside", "Freshwater", "Cucumber Ice"
      },
      {
          "Abyssal", "Petrol", "Peacock", "Kingfisher", "Duskwater",
          "Stormglass", "Tidewater", "Harbor", "Kelpwater", "Tarn",
          "Seabottle", "Reef", "Rainpool", "Bayberry", "Caspian",
          "Mariner", "Opalwater", "Dragonfly", "Stillwater", "Northsea"
      },
      {
          "Prismarine", "Aqua", "Capri", "Lagoon", "Glacier",
          "Borealis", "Poolwater", "Skylake", "Clearwater", "Surf",
          "Icecap", "Robin Egg", "Aquamarine", "Frostbite", "Tropical",
          "Riptide", "Splash", "Riverglass", "Cloudbreak", "Polar"
      },
      {
          "Morning", "Azure", "Cerulean", "Cornflower", "Forgetmenot",
          "Bluebell", "Horizon", "Daylight", "Cloudless", "Raincloud",
          "Periwinkle", "Wisp", "Airglow", "Breeze", "Lakelet",
          "Nimbus", "Heron", "Zephyr", "Silverlake", "Fairweather"
      },
      {
          "Midnight", "Navy", "Sapphire", "Cobalt", "Denim",
          "Lapis", "Royal", "Indigo", "Ravenwing", "Inkcap",
          "Ocean", "Harborlight", "Stormveil", "Comet", "Moonpool",
          "Bluejay", "Aster", "Hyacinth", "Cornflower Ink", "Starling"
      },
      {
          "Aegean", "Atlantean", "Twilight", "Astral", "Cosmos",
          "Starfall", "Nebula", "Orchid Night", "Eventide", "Iris",
          "Amethystine", "Gloaming", "Celestial", "Vesper", "Galaxy",
          "Plumshadow", "Eclipse", "Nightshade", "Wisteria", "Mystic"
      },
      {
          "Aubergine", "Mulberry", "Amethyst", "Heather", "Lilac",
          "Lavender", "Irisbloom", "Grape", "Thistle", "Mauve",
          "Orchid", "Wisteria Vine", "Foxglove", "Bellflower", "Crocus",
          "Plum", "Damson", "Lupine", "Bruiseberry", "Moonflower"
      },
      {
          "Eggplant", "Byzantium", "Royalty", "Grapejam", "Wineberry",
          "Damask", "Velour", "Velvet", "Regalia", "Cloak",
          "Imperial", "Mulberry Wine", "Fig", "Elderberry", "Passionfruit",
          "Plumcake", "Mothwing", "Duskbloom", "Potion", "Arcane"
      },
      {
          "Fuchsia", "Dragonfruit", "Hibiscus", "Bougainvillea", "Azalea",
          "Beetroot", "Berrywine", "Jamjar", "Carnival", "Flamingo",
          "Taffy", "Bubblegum", "Cosmosblush", "Jazzberry", "Punch",
          "Orchidpop", "Razzle", "Lipstick", "Geranium", "Festival"
      },
      {
          "Rosette", "Tea Rose", "Camellia", "Begonia", "Strawberry",
          "Guava", "Lychee", "Shell", "Quartz", "Macaron",
          "Fondant", "Cherryblossom", "Tulip", "Lacewing", "Blush",
          "Sorrel", "Rhubarb", "Cottonrose", "Peachskin", "Sweetpea"
      },
      {
          "Bloodstone", "Claret", "Bordeaux", "Pomegranate", "Cherrywood",
          "Currant", "Beet", "Rook", "Blackcherry", "Winepress",
          "Dragonblood", "Velvetrope", "Raisin", "Plumwine", "Moltenheart",
          "Carmine", "Cranapple", "Mulledwine", "Redwood", "Rouge"
      }
  };

  /**
   * Fixed palette entries appended after the generated hue/variant/tone grid.
   */
  private static final NamedPaintColor[] EXTRA_COLORS = {
      // Extra oranges.
      new NamedPaintColor("extra_pumpkin_orange", "Pumpkin", 0xFFFF7A00),
      new NamedPaintColor("extra_marmalade_orange", "Marmalade", 0xFFFF9300),
      new NamedPaintColor("extra_creamsicle_orange", "Creamsicle", 0xFFFFA65C),
      // Extra honey/amber.
      new NamedPaintColor("extra_honeycomb_amber", "Honeycomb", 0xFFF5C542),
      new NamedPaintColor("extra_citrus_chartreuse", "Citrus", 0xFFD7FF00),
      // Extra yellows.
      new NamedPaintColor("extra_daffodil_yellow", "Daffodil", 0xFFFFDF38),
      new NamedPaintColor("extra_dandelion_yellow", "Dandelion", 0xFFFFC928),
      new NamedPaintColor("extra_vanilla_yellow", "Vanilla", 0xFFFBE77A),
      // Neutral grey ramp from black to white.
      new NamedPaintColor("neutral_pitch_black", "Pitch", 0xFF070707),
      new NamedPaintColor("neutral_obsidian_black", "Obsidian", 0xFF141414),
      new NamedPaintColor("neutral_soot_black", "Soot", 0xFF222222),
      new NamedPaintColor("neutral_charcoal_black", "Charcoal", 0xFF303030),
      new NamedPaintColor("neutral_graphite_gray", "Graphite", 0xFF3E3E3E),
      new NamedPaintColor("neutral_iron_gray", "Iron", 0xFF4C4C4C),
      new NamedPaintColor("neutral_slate_gray", "Slate", 0xFF5A5A5A),
      new NamedPaintColor("neutral_flint_gray", "Flint", 0xFF686868),
      new NamedPaintColor("neutral_pewter_gray", "Pewter", 0xFF767676),
      new NamedPaintColor("neutral_smoke_gray", "Smoke", 0xFF848484),
      new NamedPaintColor("neutral_ash_gray", "Ash", 0xFF929292),
      new NamedPaintColor("neutral_silver_gray", "Silver", 0xFFA0A0A0),
      new NamedPaintColor("neutral_nickel_gray", "Nickel", 0xFFAEAEAE),
      new NamedPaintColor("neutral_mist_gray", "Mist", 0xFFBCBCBC),
      new NamedPaintColor("neutral_cloud_gray", "Cloud", 0xFFCACACA),
      new NamedPaintColor("neutral_pearl_white", "Pearl", 0xFFD8D8D8),
      new NamedPaintColor("neutral_chalk_white", "Chalk", 0xFFE2E2E2),
      new NamedPaintColor("neutral_frost_white", "Frost", 0xFFEAEAEA),
      new NamedPaintColor("neutral_alabaster_white", "Alabaster", 0xFFF2F2F2),
      new NamedPaintColor("neutral_snow_white", "Snow", 0xFFFAFAFA),
      // Common artists' paint colours.
      new NamedPaintColor("artist_alizarin_crimson", "Alizarin Crimson", 0xFFA3264A),
      new NamedPaintColor("artist_light_red", "Light Red", 0xFFDC003F),
      new NamedPaintColor("artist_cadmium_yellow", "Cadmium Yellow", 0xFFF5FF48),
      new NamedPaintColor("artist_dark_sienna", "Dark Sienna", 0xFF733A36),
      new NamedPaintColor("artist_indian_yellow", "Indian Yellow", 0xFFF6B500),
      new NamedPaintColor("artist_midnight_black", "Midnight Black", 0xFF000000),
      new NamedPaintColor("artist_mountain_mix", "Mountain Mix", 0xFF202631),
      new NamedPaintColor("artist_phthalo_blue", "Phthalo Blue", 0xFF085B96),
      new NamedPaintColor("artist_phthalo_green", "Phthalo Green", 0xFF087C62),
      new NamedPaintColor("artist_prussian_blue", "Prussian Blue", 0xFF075675),
      new NamedPaintColor("artist_sap_green", "Sap Green", 0xFF48642A),
      new NamedPaintColor("artist_vandyke_brown", "Vandyke Brown", 0xFF593035),
      new NamedPaintColor("artist_yellow_ochre", "Yellow Ochre", 0xFFC06400),
      new NamedPaintColor("artist_titanium_white", "Titanium White", 0xFFF1F3F2),
      new NamedPaintColor("artist_quinacridone_rose", "Quinacridone Rose", 0xFFC02F68),
      new NamedPaintColor("artist_quinacridone_magenta", "Quinacridone Magenta", 0xFFB12376),
      new NamedPaintColor("artist_quinacridone_violet", "Quinacridone Violet", 0xFF6D3C8F),
      new NamedPaintColor("artist_permanent_rose", "Permanent Rose", 0xFFD2376A),
      new NamedPaintColor("artist_rose_madder", "Rose Madder", 0xFFA92D4D),
      new NamedPaintColor("artist_opera_pink", "Opera Pink", 0xFFF45DA2),
      new NamedPaintColor("artist_vermilion_lake", "Vermillion", 0xFFD74221),
      new NamedPaintColor("artist_cadmium_red", "Cadmium Red", 0xFFD7261E),
      new NamedPaintColor("artist_cadmium_red_deep", "Cadmium Red Deep", 0xFFA8181C),
      new NamedPaintColor("artist_cadmium_orange", "Cadmium Orange", 0xFFF05A1A),
      new NamedPaintColor("artist_pyrrole_red", "Pyrrole Red", 0xFFCA1F1F),
      new NamedPaintColor("artist_naphthol_red", "Naphthol Red", 0xFFC91C2E),
      new NamedPaintColor("artist_scarlet_lake", "Scarlet Lake", 0xFFE02B24),
      new NamedPaintColor("artist_venetian_red", "Venetian Red", 0xFF8A3A2D),
      new NamedPaintColor("artist_english_red", "English Red", 0xFF7A2E26),
      new NamedPaintColor("artist_mars_red", "Mars Red", 0xFF8F2D25),
      new NamedPaintColor("artist_indian_red", "Indian Red", 0xFF8C3531),
      new NamedPaintColor("artist_perylene_maroon", "Maroon", 0xFF5C1724),
      new NamedPaintColor("artist_burgundy_lake", "Burgundy", 0xFF6E1630),
      new NamedPaintColor("artist_burnt_sienna", "Burnt Sienna", 0xFF8A4526),
      new NamedPaintColor("artist_raw_sienna", "Raw Sienna", 0xFFB87935),
      new NamedPaintColor("artist_burnt_umber", "Burnt Umber", 0xFF5B3725),
      new NamedPaintColor("artist_raw_umber", "Raw Umber", 0xFF6E5334),
      new NamedPaintColor("artist_sepia", "Sepia", 0xFF4E3424),
      new NamedPaintColor("artist_mars_brown", "Mars Brown", 0xFF71442D),
      new NamedPaintColor("artist_asphaltum", "Asphaltum", 0xFF36251C),
      new NamedPaintColor("artist_naples_yellow", "Naples Yellow", 0xFFF2D879),
      new NamedPaintColor("artist_lemon_yellow", "Zest", 0xFFFFFF4F),
      new NamedPaintColor("artist_hansa_yellow", "Hansa Yellow", 0xFFF8D92C),
      new NamedPaintColor("artist_aureolin", "Aureolin", 0xFFF2C94C),
      new NamedPaintColor("artist_nickel_azo_yellow", "Nickel Azo Yellow", 0xFFD6A91E),
      new NamedPaintColor("artist_green_gold", "Green Gold", 0xFFA8A329),
      new NamedPaintColor("artist_olive_green", "Loden", 0xFF6B7C29),
      new NamedPaintColor("artist_hookers_green", "Hookers Green", 0xFF2E5F2E),
      new NamedPaintColor("artist_cobalt_green", "Cobalt Green", 0xFF3BAA75),
      new NamedPaintColor("artist_chromium_oxide_green", "Chromium Oxide Green", 0xFF4C6B35),
      new NamedPaintColor("artist_terre_verte", "Terre Verte", 0xFF5D7755),
      new NamedPaintColor("artist_cobalt_turquoise", "Cobalt Turquoise", 0xFF38B7A7),
      new NamedPaintColor("artist_cerulean_blue", "Cerulean Blue", 0xFF2A8FC9),
      new NamedPaintColor("artist_cobalt_blue", "Cobalt Blue", 0xFF2457B3),
      new NamedPaintColor("artist_french_ultramarine", "French Ultramarine", 0xFF253D9F),
      new NamedPaintColor("artist_indanthrone_blue", "Indanthrone Blue", 0xFF18306C),
      new NamedPaintColor("artist_manganese_blue", "Manganese Blue", 0xFF4AA9D8),
      new NamedPaintColor("artist_paynes_gray", "Paynes Gray", 0xFF3E4856),
      new NamedPaintColor("artist_davys_gray", "Davys Gray", 0xFF6F716A),
      new NamedPaintColor("artist_lamp_black", "Lamp Black", 0xFF050505),
      new NamedPaintColor("artist_mars_black", "Mars Black", 0xFF101010),
      new NamedPaintColor("artist_zinc_white", "Zinc", 0xFFF6F6F0),
      new NamedPaintColor("artist_warm_white", "Warm White", 0xFFFFF7E6),
      new NamedPaintColor("artist_buff_titanium", "Buff Titanium", 0xFFE8D7B0),
      new NamedPaintColor("artist_parchment_white", "Parchment White", 0xFFEFE4CB),
      new NamedPaintColor("artist_linen_white", "Linen White", 0xFFF4EAD8),
      new NamedPaintColor("artist_flake_white_hue", "Flake White Hue", 0xFFFFFDF1),
      new NamedPaintColor("artist_neutral_tint", "Neutral Tint", 0xFF4C4B50),
      new NamedPaintColor("artist_slate_black", "Slate Black", 0xFF171C22),
      new NamedPaintColor("artist_indigo_deep", "Indigo Deep", 0xFF202D5B),
      new NamedPaintColor("artist_cobalt_violet", "Cobalt Violet", 0xFF7654A6),
      new NamedPaintColor("artist_dioxazine_purple", "Dioxazine Purple", 0xFF4B176E),
      new NamedPaintColor("artist_mineral_violet", "Mineral Violet", 0xFF6E4B7A),
      new NamedPaintColor("artist_lavender_gray", "Lavender Gray", 0xFF9A93B5),
      new NamedPaintColor("artist_amethyst_dust", "Amethyst Dust", 0xFF7B5AA6),
      new NamedPaintColor("artist_caput_mortuum", "Caput Mortuum", 0xFF5B2634),
      new NamedPaintColor("artist_dragon_violet", "Dragon Violet", 0xFF5F1F55),
      new NamedPaintColor("artist_peach_blush", "Peach Blush", 0xFFF1A58B),
      new NamedPaintColor("artist_shell_pink", "Shell Pink", 0xFFF5C1B2),
      new NamedPaintColor("artist_naples_yellow_red", "Adobe", 0xFFE0A070),
      new NamedPaintColor("artist_salmon_pink", "Salmon Pink", 0xFFF28A7B),
      new NamedPaintColor("artist_raw_ochre", "Raw Ochre", 0xFFB07A2A),
      new NamedPaintColor("artist_golden_ochre", "Golden Ochre", 0xFFD39224),
      new NamedPaintColor("artist_brown_ochre", "Brown Ochre", 0xFF8B5A24),
      new NamedPaintColor("artist_red_ochre", "Red Ochre", 0xFF9E3F2E),
      new NamedPaintColor("artist_green_earth", "Green Earth", 0xFF6F7B4E),
      new NamedPaintColor("artist_blue_ridge", "Blue Ridge", 0xFF506C8A),
      new NamedPaintColor("artist_storm_cloud", "Storm Cloud", 0xFF5B626B),
      new NamedPaintColor("artist_river_rock", "River Rock", 0xFF706C5D),
      new NamedPaintColor("artist_pine_shadow", "Pine Shadow", 0xFF274427),
      new NamedPaintColor("artist_moss_bank", "Moss Bank", 0xFF63713A),
      new NamedPaintColor("artist_lichen_green", "Lichen Green", 0xFF9FAE6A),
      new NamedPaintColor("artist_fern_green", "Fern Green", 0xFF4D7A32),
      new NamedPaintColor("artist_willow_green", "Willow Green", 0xFF7F9B4A),
      new NamedPaintColor("artist_deep_teal", "Deep Teal", 0xFF0E5D5F),
      new NamedPaintColor("artist_lagoon_blue", "Lagoon Blue", 0xFF188FA1),
      new NamedPaintColor("artist_glacier_blue", "Glacier Blue", 0xFF9EDBEA),
      new NamedPaintColor("artist_arctic_blue", "Arctic Blue", 0xFFC7E9F1),
      new NamedPaintColor("artist_sky_wash", "Sky Wash", 0xFFB7DDF5),
      new NamedPaintColor("artist_moon_white", "Moon White", 0xFFE8ECF0),
      new NamedPaintColor("artist_sunlit_sand", "Sunlit Sand", 0xFFD8B873),
      new NamedPaintColor("artist_desert_rose", "Desert Rose", 0xFFC98778),

      // Historical pigments, minerals, stones and other named colours.
      new NamedPaintColor("extra_bistre", "Bistre", 0xFF3D2B1F),
      new NamedPaintColor("extra_smalt", "Smalt", 0xFF003399),
      new NamedPaintColor("extra_orpiment", "Orpiment", 0xFFFCD12A),
      new NamedPaintColor("extra_realgar", "Realgar", 0xFFD84A1B),
      new NamedPaintColor("extra_azurite", "Azurite", 0xFF26619C),
      new NamedPaintColor("extra_celadon", "Celadon", 0xFFACE1AF),
      new NamedPaintColor("extra_mummy_brown", "Mummy Brown", 0xFF59443A),
      new NamedPaintColor("extra_sinopia", "Sinopia", 0xFFCB410B),
      new NamedPaintColor("extra_cochineal", "Cochineal", 0xFF9D2933),
      new NamedPaintColor("extra_heliotrope", "Heliotrope", 0xFFDF73FF),
      new NamedPaintColor("extra_puce", "Puce", 0xFF722F37),
      new NamedPaintColor("extra_woad", "Woad", 0xFF2B4C7E),
      new NamedPaintColor("extra_sodalite", "Sodalite", 0xFF253668),
      new NamedPaintColor("extra_chrysocolla", "Chrysocolla", 0xFF00A6A6),
      new NamedPaintColor("extra_aventurine", "Aventurine", 0xFF568203),
      new NamedPaintColor("extra_labradorite", "Labradorite", 0xFF536872),
      new NamedPaintColor("extra_basalt", "Basalt", 0xFF4B4B4B),
      new NamedPaintColor("extra_travertine", "Travertine", 0xFFC9B18A),
      new NamedPaintColor("extra_tufa", "Tufa", 0xFFB8A38A),
      new NamedPaintColor("extra_porphyry", "Porphyry", 0xFF5B3256),
      new NamedPaintColor("extra_gabbro", "Gabbro", 0xFF2E3A43),
      new NamedPaintColor("extra_schist", "Schist", 0xFF6D6A66),
      new NamedPaintColor("extra_shale", "Shale", 0xFF3F4852),
      new NamedPaintColor("extra_silt", "Silt", 0xFF8C8374),
      new NamedPaintColor("extra_peat", "Peat", 0xFF3A2F22),
      new NamedPaintColor("extra_gunmetal", "Gunmetal", 0xFF2A3439),
      new NamedPaintColor("extra_absinthe", "Absinthe", 0xFFB7D11A),
      new NamedPaintColor("extra_matcha", "Matcha", 0xFF76923C),
      new NamedPaintColor("extra_electrum", "Electrum", 0xFFD8C77A),
      new NamedPaintColor("extra_brass", "Brass", 0xFFB5A642),
      new NamedPaintColor("extra_antique_bronze", "Antique Bronze", 0xFF665D1E),
      new NamedPaintColor("extra_cordovan", "Cordovan", 0xFF893F45),
      new NamedPaintColor("extra_chestnut", "Chestnut", 0xFF954535),
      new NamedPaintColor("extra_walnut", "Walnut", 0xFF5C4033),
      new NamedPaintColor("extra_tobacco", "Tobacco", 0xFF71513A),
      new NamedPaintColor("extra_burnt_sugar", "Burnt Sugar", 0xFF8A4B08),
      new NamedPaintColor("extra_licorice", "Licorice", 0xFF1A1110),
      new NamedPaintColor("extra_safflower", "Safflower", 0xFFF4A000),
      new NamedPaintColor("extra_papyrus", "Papyrus", 0xFFE6D7B9),
      new NamedPaintColor("extra_vellum", "Vellum", 0xFFF2E8C9),
      // Skin tones, light to dark.
      new NamedPaintColor("skin_01_porcelain", "Pale Porcelain", 0xFFFFE8DC),
      new NamedPaintColor("skin_02_pearl", "Rose Pearl", 0xFFF7D9C9),
      new NamedPaintColor("skin_03_blush_ivory", "Blush Ivory", 0xFFEFC8B5),
      new NamedPaintColor("skin_04_light_beige", "Light Beige", 0xFFE5B89E),
      new NamedPaintColor("skin_05_peach_sand", "Peach Sand", 0xFFD9A487),
      new NamedPaintColor("skin_06_warm_sand", "Warm Sand", 0xFFCF9676),
      new NamedPaintColor("skin_07_honey_beige", "Honey Beige", 0xFFC58762),
      new NamedPaintColor("skin_08_golden_tan", "Golden Tan", 0xFFB97850),
      new NamedPaintColor("skin_09_tawny", "Warm Tawny", 0xFFAD6B45),
      new NamedPaintColor("skin_10_amber_brown", "Amber Brown", 0xFFA05D3B),
      new NamedPaintColor("skin_11_copper_brown", "Copper Brown", 0xFF934F33),
      new NamedPaintColor("skin_12_sienna_brown", "Sienna Brown", 0xFF86452E),
      new NamedPaintColor("skin_13_burnished_brown", "Burnished Brown", 0xFF783B28),
      new NamedPaintColor("skin_14_cocoa_brown", "Cocoa Brown", 0xFF6A3223),
      new NamedPaintColor("skin_15_umber_brown", "Umber Brown", 0xFF5D2A1E),
      new NamedPaintColor("skin_16_mahogany", "Deep Mahogany", 0xFF50231A),
      new NamedPaintColor("skin_17_deep_chestnut", "Deep Chestnut", 0xFF431C16),
      new NamedPaintColor("skin_18_espresso", "Espresso", 0xFF371713),
      new NamedPaintColor("skin_19_cacao", "Cacao", 0xFF2C120F),
      new NamedPaintColor("skin_20_ebony", "Ebony", 0xFF220E0B),

      // Warm off-white.
      new NamedPaintColor("extra_eggshell", "Eggshell", 0xFFF2E9D1),

      // Additional yellow shades.
      new NamedPaintColor("extra_primrose_yellow", "Primrose", 0xFFF4E98A),
      new NamedPaintColor("extra_marigold_yellow", "Marigold", 0xFFE7A91A),
      new NamedPaintColor("extra_mustard_yellow", "Mustard", 0xFFC49A18),
      new NamedPaintColor("extra_honey_yellow", "Honey", 0xFFE8B923),
      new NamedPaintColor("extra_chanterelle_yellow", "Chanterelle", 0xFFD9A62E),
      new NamedPaintColor("extra_wheat_yellow", "Wheat", 0xFFD8C27A),
      new NamedPaintColor("extra_citrine_yellow", "Citrine", 0xFFE5D21F),
      new NamedPaintColor("extra_goldenrod_yellow", "Goldenrod", 0xFFCFA525),
      new NamedPaintColor("extra_candlelight_yellow", "Candlelight", 0xFFF6D968),
      new NamedPaintColor("extra_bronzeleaf_yellow", "Bronzeleaf", 0xFFB98721),
      new NamedPaintColor("extra_porcelain_yellow", "Porcelain", 0xFFF7F3E6),

      // More named colours.
      new NamedPaintColor("extra_coquelicot", "Coquelicot", 0xFFFF3800),
      new NamedPaintColor("extra_gamboge", "Gamboge", 0xFFE49B0F),
      new NamedPaintColor("extra_chartreuse", "Chartreuse", 0xFF7FFF00),
      new NamedPaintColor("extra_erin", "Erin", 0xFF00FF40),
      new NamedPaintColor("extra_skobeloff", "Skobeloff", 0xFF007474),
      new NamedPaintColor("extra_electric_blue", "Electric Blue", 0xFF7DF9FF),
      new NamedPaintColor("extra_zaffre", "Zaffre", 0xFF0014A8),
      new NamedPaintColor("extra_han_purple", "Han Purple", 0xFF5218FA),
      new NamedPaintColor("extra_tyrian", "Tyrian", 0xFFBD33A4),
      new NamedPaintColor("extra_amaranth", "Amaranth", 0xFFE52B50),
      new NamedPaintColor("extra_rosewood", "Rosewood", 0xFF65000B),
      new NamedPaintColor("extra_rufous", "Rufous", 0xFFA81C07),
      new NamedPaintColor("extra_burnt_orange", "Burnt Orange", 0xFFCC5500),
      new NamedPaintColor("extra_mikado", "Mikado", 0xFFFFC40C),
      new NamedPaintColor("extra_kelly", "Kelly", 0xFF4CBB17),
      new NamedPaintColor("extra_keppel", "Keppel", 0xFF3AB09E),
      new NamedPaintColor("extra_bondi", "Bondi", 0xFF0095B6),
      new NamedPaintColor("extra_majorelle", "Majorelle", 0xFF6050DC),
      new NamedPaintColor("extra_palatinate", "Palatinate", 0xFF682860),
      new NamedPaintColor("extra_fandango", "Fandango", 0xFFB53389),
  };

  /**
   * Static initialisers run top to bottom, so this order is required: BY_ID reads COLORS, and
   * buildMixPlan reads COLORS and BY_ID, while nearest reads COLORS; moving MIX_PLAN above either
   * field would make it see null during class initialisation. EXTRA_COLORS and the axis tables sit
   * above for the same reason.
   */
  private static final NamedPaintColor[] COLORS = buildColors();
  private static final Map<String, NamedPaintColor> BY_ID = buildById();
  private static final MixPlan MIX_PLAN = buildMixPlan();
  /**
   * Palette id → dye sequence, served by recipeFor; colours the plan could not reach have no key.
   */
  private static final Map<String, ColorRecipe> MIX_RECIPES = MIX_PLAN.recipes();
  /**
   * mixKey string (entry id plus source RGB) → entry to return instead of the averaged result; mix
   * consults it before falling back to rawMix.
   */
  private static final Map<String, NamedPaintColor> MIX_OVERRIDES = MIX_PLAN.overrides();

  /** The palette entry whose colour is nearest to the visible colour of the given 0xAARRGGBB source (alpha ignored). */
  public static NamedPaintColor nearest(int argb) {
    // Alpha is dropped after FacePaint.visibleArgb, so only the visible RGB takes part in the
    // comparison.
    int target = FacePaint.visibleArgb(argb) & 0x00FFFFFF;
    int tr = (target >> 16) & 0xFF;
    int tg = (target >> 8) & 0xFF;
    int tb = target & 0xFF;
    // A colour counts as chromatic when its channel spread exceeds 12; the four grey base entries
    // are then skipped, so a tinted target cannot snap to plain white, gray or black. Example:
    // (200,100,100) has spread 100 and skips them, while (128,128,120) has spread 8 and considers
    // every entry. The extra neutral_* greys are never skipped.
    boolean targetChromatic = Math.max(tr, Math.max(tg, tb)) - Math.min(tr, Math.min(tg, tb)) > 12;
    // Only a starting value: grid entries are never skipped, and any real distance is below
    // Integer.MAX_VALUE, so some entry always replaces it.
    NamedPaintColor best = COLORS[0];
    int bestDistance = Integer.MAX_VALUE;
    for (NamedPaintColor color : COLORS) {
      if (targetChromatic && isNeutral(color)) {
        continue;
      }
      int pr = (color.argb >> 16) & 0xFF;
      int pg = (color.argb >> 8) & 0xFF;
      int pb = color.argb & 0xFF;
      int dr = tr - pr;
      int dg = tg - pg;
      int db = tb - pb;
      // Squared RGB distance is at most 3 × 255² = 195075, well within int. The strict < keeps the
      // earliest entry in COLORS on ties, meaning base entries first, then grid entries, then
      // extras.
      int distance = dr * dr + dg * dg + db * db;
      if (distance < bestDistance) {
        bestDistance = distance;
        best = color;
      }
    }
    return best;
  }

  public static NamedPaintColor[] all() {
    // Returns a copy so callers can reorder or overwrite the array without affecting the palette;
    // the entries themselves are shared records.
    return Arrays.copyOf(COLORS, COLORS.length);
  }

  /** The dye sequence that mixes to this palette colour, or empty if none is known. */
  public static List<DyeColor> recipeFor(NamedPaintColor color) {
    // Null is treated like an unknown colour: both give an empty immutable list rather than null.
    if (color == null) {
      return List.of();
    }
    ColorRecipe recipe = MIX_RECIPES.get(color.id());
    // Recipe lists are built with List.of or List.copyOf, so the returned steps are unmodifiable.
    return recipe == null ? List.of() : recipe.steps();
  }

  /**
   * The mixed colour for the current painted pixel plus the source colour under the brush. Precomputed
   * mix overrides take precedence over the averaged fallback.
   */
  public static NamedPaintColor mix(@Nullable NamedPaintColor current, int source) {
    // Override keys need an existing entry as their first half, so with no current paint the
    // result is simply the entry nearest the source.
    if (current != null) {
      // The key combines the entry id with the source's visible RGB, so sources that differ only
      // in alpha after FacePaint.visibleArgb hit the same override.
      NamedPaintColor recipeResult = MIX_OVERRIDES.get(mixKey(current, source));
      if (recipeResult != null) {
        return recipeResult;
      }
    }
    return rawMix(current, source);
  }

  /**
   * Plain per-channel average with no overrides. The mix plan treats this as the natural result of
   * each step and only overrides a step where it differs from the wanted colour.
   */
  private static NamedPaintColor rawMix(@Nullable NamedPaintColor current, int source) {
    if (current == null) {
      return nearest(source);
    }
    // The entry's stored colour is averaged as is, while the source first goes through
    // FacePaint.visibleArgb.
    int paintRgb = current.argb;
    int sourceVisible = FacePaint.visibleArgb(source);
    // Integer division rounds down: current (200,0,0) with visible source (0,0,101) averages to
    // (100,0,50) before snapping.
    int r = ((paintRgb >> 16 & 0xFF) + (sourceVisible >> 16 & 0xFF)) / 2;
    int g = ((paintRgb >> 8 & 0xFF) + (sourceVisible >> 8 & 0xFF)) / 2;
    int b = ((paintRgb & 0xFF) + (sourceVisible & 0xFF)) / 2;
    return nearest(0xFF000000 | r << 16 | g << 8 | b);
  }

  /**
   * Null or blank ids return null without touching the map. Input is folded with Locale.ROOT, so
   * uppercase ids still match the lowercase stored ones whatever the default locale is.
   */
  @Nullable
  public static NamedPaintColor byId(String id) {
    if (id == null || id.isBlank()) {
      return null;
    }
    return BY_ID.get(id.toLowerCase(Locale.ROOT));
  }

  @Nullable
  public static NamedPaintColor fromTag(CompoundTag tag) {
    // A null or empty tag means no paint.
    if (tag == null || tag.isEmpty()) {
      return null;
    }
    // The id wins when it names a palette entry; when it names nothing, the stored RGB is used
    // instead.
    NamedPaintColor named = byId(tag.getString(TAG_ID));
    if (named != null) {
      return named;
    }
    // Only an int-typed rgb entry counts; absence or any other type gives null.
    if (!tag.contains(TAG_RGB, Tag.TAG_INT)) {
      return null;
    }
    // The stored RGB has no alpha, because save masks it off, so full opacity is restored before
    // snapping. A colour whose id is no longer in the palette still loads as its nearest entry.
    return nearest(0xFF000000 | tag.getInt(TAG_RGB));
  }

  /**
   * Writes all three fields, storing the RGB without its alpha byte; fromTag rebuilds it with full
   * alpha.
   */
  public CompoundTag save() {
    CompoundTag tag = new CompoundTag();
    tag.putString(TAG_ID, id);
    tag.putString(TAG_NAME, name);
    tag.putInt(TAG_RGB, argb & 0x00FFFFFF);
    return tag;
  }

  /** The colour as an uppercase web-style hex triplet, for example #C83B3B. */
  public String hex() {
    // %06X zero-pads, so pure black prints as #000000 rather than #0.
    return String.format(Locale.ROOT, "#%06X", argb & 0x00FFFFFF);
  }

  /**
   * The hue family name when the id ends in a grid hue id (e.g. every "crimson" shade maps to
   * "Crimson"); otherwise this colour's own name.
   */
  public String familyName() {
    // Only the part after the last underscore is checked. Example: extra_pumpkin_orange gives
    // Orange, and extra_honeycomb_amber gives Marigold. The base id light_gray ends in gray, which
    // is not a hue id, so its own name Light Gray is returned.
    int separator = id.lastIndexOf('_');
    if (separator < 0) {
      return name;
    }
    String hueId = id.substring(separator + 1);
    for (Hue hue : HUES) {
      if (hue.id.equals(hueId)) {
        return hue.name;
      }
    }
    return name;
  }

  /** One palette entry per base dye, using the dye's name as id and its visible colour. */
  private static NamedPaintColor[] baseColors() {
    // Ids come from DyeColor.getName, which is also what isBaseDyeColor, baseDyeFor and the
    // id-based isNeutral match against.
    NamedPaintColor[] colors = new NamedPaintColor[BASE_DYES.length];
    for (int i = 0; i < BASE_DYES.length; i++) {
      DyeColor dye = BASE_DYES[i];
      String id = dye.getName();
      String name = titleCase(id);
      // This is the same visible-colour transform as dyeArgb, so a base entry's colour equals the
      // colour its dye contributes when mixed.
      int rgb = FacePaint.visibleArgb(dye.getTextureDiffuseColor()) & 0x00FFFFFF;
      colors[i] = new NamedPaintColor(id, name, 0xFF000000 | rgb);
    }
    return colors;
  }

  /**
   * Splits on underscores and upper-cases the first letter of each piece, leaving the rest
   * unchanged. Empty pieces from doubled or edge underscores are dropped, so light_gray becomes
   * Light Gray and a__b becomes A B.
   */
  private static String titleCase(String id) {
    String[] words = id.split("_");
    StringBuilder result = new StringBuilder();
    for (String word : words) {
      if (word.isEmpty()) {
        continue;
      }
      if (!result.isEmpty()) {
        result.append(' ');
      }
      result.append(Character.toUpperCase(word.charAt(0)));
      if (word.length() > 1) {
        result.append(word.substring(1));
      }
    }
    return result.toString();
  }

  /**
   * The array size is the base count + 20 × 4 × 5 grid entries + the extras. Positions follow that
   * order, which fixes tie-breaking in nearest and the order in which the mix plan visits colours.
   */
  private static NamedPaintColor[] buildColors() {
    NamedPaintColor[] base = baseColors();
    NamedPaintColor[] colors = new NamedPaintColor[base.length + HUES.length * VARIANTS.length * TONES.length + EXTRA_COLORS.length];
    int index = 0;
    for (NamedPaintColor color : base) {
      colors[index++] = color;
    }
    for (int hueIndex = 0; hueIndex < HUES.length; hueIndex++) {
      Hue hue = HUES[hueIndex];
      for (int variantIndex = 0; variantIndex < VARIANTS.length; variantIndex++) {
        Variant variant = VARIANTS[variantIndex];
        for (int toneIndex = 0; toneIndex < TONES.length; toneIndex++) {
          Tone tone = TONES[toneIndex];
          // Each component is a 0–1 fraction; the packed RGB returned here gets full alpha below.
          int rgb = Mth.hsvToRgb(hue.hue, variant.saturation, tone.value);
          String name = COLOR_NAMES[hueIndex][variantIndex * TONES.length + toneIndex];
          // The id has the form tone_variant_hue, which semanticRecipe splits on and familyName
          // reads the hue from. Example: hue red, variant soft and tone true give true_soft_red,
          // named Rosehip.
          String id = tone.id + "_" + variant.id + "_" + hue.id;
          colors[index++] = new NamedPaintColor(id, name, 0xFF000000 | rgb);
        }
      }
    }
    for (NamedPaintColor extra : EXTRA_COLORS) {
      colors[index++] = extra;
    }
    return colors;
  }

  /**
   * Keys are stored exactly as written, so the lower-casing in byId only matches ids kept in
   * lowercase; a repeated id keeps the later entry.
   */
  private static Map<String, NamedPaintColor> buildById() {
    Map<String, NamedPaintColor> result = new HashMap<>();
    for (NamedPaintColor color : COLORS) {
      result.put(color.id, color);
    }
    return result;
  }

  /**
   * Matches only the four grey base entries by id, not the extra greys, so only those are excluded
   * in chromatic searches.
   */
  private static boolean isNeutral(NamedPaintColor color) {
    return "white".equals(color.id())
        || "light_gray".equals(color.id())
        || "gray".equals(color.id())
        || "black".equals(color.id());
  }

  private static MixPlan buildMixPlan() {
    // Starts from the sequences found by plain averaging in breadth-first order; no overrides
    // exist yet at this point.
    Map<String, ColorRecipe> recipes = discoverRawRecipes();
    Map<String, NamedPaintColor> overrides = new HashMap<>();
    Set<String> usedTransitions = new HashSet<>();

    // Hand-set recipes for two colours.
    addManualRecipe(overrides, recipes, "dark_pure_red", DyeColor.RED, DyeColor.RED, DyeColor.BLACK);
    // Both manual recipes run before filtering, so their overrides already apply when the raw
    // recipes below are replayed. A raw recipe that passes through one of these steps now ends
    // elsewhere and is dropped.
    addManualRecipe(overrides, recipes, "deep_vivid_blue", DyeColor.BLUE, DyeColor.BLACK, DyeColor.BLUE);

    // Keep only recipes that replay to their own colour and start with that colour's base dye.
    recipes.entrySet().removeIf(entry -> {
      // The replay uses the override map. A recipe survives only if it still reaches its own id
      // with the manual overrides in effect and its first dye is the base dye baseDyeFor picks.
      // The manual recipes are checked by the same rule.
      NamedPaintColor color = BY_ID.get(entry.getKey());
      NamedPaintColor replayed = replayRecipe(entry.getValue(), overrides);
      return color == null || replayed == null || !color.id().equals(replayed.id())
          || !startsWithBaseDye(entry.getValue(), color);
    });

    // Every step after the first in every kept recipe is recorded. Later overrides go only on
    // steps no kept recipe walks through, so they cannot change where those recipes end.
    for (ColorRecipe recipe : recipes.values()) {
      addUsedTransitions(recipe, overrides, usedTransitions);
    }

    // The frontier starts with the kept colours in palette order; colours assigned below are
    // appended so later colours can extend them.
    List<NamedPaintColor> frontier = new ArrayList<>();
    for (NamedPaintColor color : COLORS) {
      if (recipes.containsKey(color.id())) {
        frontier.add(color);
      }
    }

    // Give every remaining colour a recipe by extending a known one with a still unused transition.
    for (NamedPaintColor color : COLORS) {
      // Colours are visited in palette order, so earlier entries claim free transitions first.
      if (recipes.containsKey(color.id())) {
        continue;
      }
      // The new recipe must begin with this colour's base dye, matching the filter above.
      DyeColor baseDye = baseDyeFor(color);
      boolean assigned = false;
      // Re-reading size() lets colours appended for earlier targets be extended too. If no
      // frontier entry has a free pad, this colour gets no recipe, and recipeFor returns an empty
      // list for it.
      for (int index = 0; index < frontier.size() && !assigned; index++) {
        NamedPaintColor current = frontier.get(index);
        ColorRecipe currentRecipe = recipes.get(current.id());
        if (currentRecipe == null || !startsWithBaseDye(currentRecipe, baseDye)) {
          continue;
        }
        // Pads are tried in recipePads order, base dye first. A pad is skipped when its step is
        // already walked by some recipe or already overridden, because claiming it would redirect
        // another path.
        for (DyeColor pad : recipePads(baseDye)) {
          String key = mixKey(current, dyeArgb(pad));
          if (usedTransitions.contains(key) || overrides.containsKey(key)) {
            continue;
          }
          // Example: if current's recipe is [RED, BLACK] and the RED pad is free, the step current
          // + RED now yields this colour, and its recipe becomes [RED, BLACK, RED].
          overrides.put(key, color);
          ColorRecipe extended = currentRecipe.plus(pad);
          recipes.put(color.id(), extended);
          // Marks the new final step as used, so no later colour can claim the same (entry, dye)
          // pair.
          addUsedTransitions(extended, overrides, usedTransitions);
          frontier.add(color);
          assigned = true;
          break;
        }
      }
    }

    // Both maps are copied into unmodifiable ones, so the plan cannot change after class
    // initialisation.
    return new MixPlan(Map.copyOf(recipes), Map.copyOf(overrides));
  }

  /**
   * Breadth-first search over averaging mixes, starting from single base dyes and the black/white
   * pairs, recording the first dye sequence found for each reachable palette colour.
   */
  private static Map<String, ColorRecipe> discoverRawRecipes() {
    // Recipes are first-found in breadth-first order and never replaced. Each colour is queued at
    // most once, so the search ends after at most one visit per palette entry.
    Map<String, ColorRecipe> recipes = new HashMap<>();
    Queue<NamedPaintColor> queue = new ArrayDeque<>();

    // The black/white pairs are seeded before the single dyes, so if a pair and a single dye land
    // on the same entry, the pair's sequence is kept.
    seedRawRecipe(recipes, queue, DyeColor.BLACK, DyeColor.WHITE);
    seedRawRecipe(recipes, queue, DyeColor.WHITE, DyeColor.BLACK);
    for (DyeColor baseDye : BASE_DYES) {
      seedRawRecipe(recipes, queue, baseDye);
    }

    while (!queue.isEmpty()) {
      NamedPaintColor current = queue.remove();
      ColorRecipe recipe = recipes.get(current.id());
      if (recipe == null) {
        continue;
      }
      // Each base dye is tried from every reached colour; only mixes that land on a new entry
      // extend the search, with the parent's recipe plus that dye.
      for (DyeColor dye : BASE_DYES) {
        NamedPaintColor next = rawMix(current, dyeArgb(dye));
        if (!recipes.containsKey(next.id())) {
          recipes.put(next.id(), recipe.plus(dye));
          queue.add(next);
        }
      }
    }
    return recipes;
  }

  private static void seedRawRecipe(
      Map<String, ColorRecipe> recipes,
      Queue<NamedPaintColor> queue,
      DyeColor... steps) {
    // Replays the steps by averaging alone; a seed whose result already has a recipe is dropped
    // rather than replacing it.
    ColorRecipe recipe = new ColorRecipe(List.of(steps));
    NamedPaintColor color = replayRawRecipe(recipe);
    if (color != null && !recipes.containsKey(color.id())) {
      recipes.put(color.id(), recipe);
      queue.add(color);
    }
  }

  private static void addManualRecipe(
      Map<String, NamedPaintColor> overrides,
      Map<String, ColorRecipe> recipes,
      String targetId,
      DyeColor... steps) {
    // Unknown targets and single-step sequences are ignored, since the override needs a prior
    // entry to key on.
    NamedPaintColor target = BY_ID.get(targetId);
    if (target == null || steps.length < 2) {
      return;
    }
    NamedPaintColor prior = null;
    for (int i = 0; i < steps.length - 1; i++) {
      // Every step but the last is replayed by plain averaging; the last step is then forced to
      // the target through an override keyed on that result. Example: RED, RED, BLACK keys the
      // override on the entry reached by RED then RED, mixed with black.
      prior = rawMix(prior, dyeArgb(steps[i]));
    }
    if (prior == null) {
      return;
    }
    overrides.put(mixKey(prior, dyeArgb(steps[steps.length - 1])), target);
    // Overwrites any recipe the search found for the target.
    recipes.put(target.id(), new ColorRecipe(List.of(steps)));
  }

  @Nullable
  private static NamedPaintColor replayRawRecipe(ColorRecipe recipe) {
    // An empty recipe gives null; the first step snaps the lone dye to its nearest entry.
    NamedPaintColor current = null;
    for (DyeColor dye : recipe.steps()) {
      current = rawMix(current, dyeArgb(dye));
    }
    return current;
  }

  /**
   * Compares the recipe's first step with the dye baseDyeFor picks for this colour.
   */
  private static boolean startsWithBaseDye(ColorRecipe recipe, NamedPaintColor color) {
    return startsWithBaseDye(recipe, baseDyeFor(color));
  }

  private static boolean startsWithBaseDye(ColorRecipe recipe, DyeColor expected) {
    // Identity comparison works because DyeColor is an enum; an empty recipe never matches.
    return !recipe.steps().isEmpty() && recipe.steps().get(0) == expected;
  }

  private static void addUsedTransitions(
      ColorRecipe recipe,
      Map<String, NamedPaintColor> overrides,
      Set<String> usedTransitions) {
    // Walks the recipe the way mix would, taking overrides where present, so the recorded keys are
    // the steps actually visited. The first step has no prior entry and is never recorded.
    NamedPaintColor current = null;
    for (DyeColor dye : recipe.steps()) {
      int source = dyeArgb(dye);
      if (current != null) {
        usedTransitions.add(mixKey(current, source));
        current = overrides.getOrDefault(mixKey(current, source), rawMix(current, source));
      } else {
        current = rawMix(null, source);
      }
    }
  }

  private static Map<String, ColorRecipe> buildSemanticRecipes() {
    // Builds a readable sequence for every palette id from its id parts, or from its colour alone;
    // these sequences are not replayed or checked here.
    Map<String, ColorRecipe> recipes = new HashMap<>();
    for (NamedPaintColor color : COLORS) {
      recipes.put(color.id(), semanticRecipe(color));
    }
    return recipes;
  }

  private static ColorRecipe semanticRecipe(NamedPaintColor color) {
    // Base entries are a single step of their own dye.
    DyeColor baseDye = baseDyeFor(color);
    if (isBaseDyeColor(color)) {
      return new ColorRecipe(List.of(baseDye));
    }

    List<DyeColor> steps = new ArrayList<>();
    steps.add(baseDye);
    String[] idParts = color.id().split("_");
    // Only ids made of exactly a known tone, variant and hue take the grid path. Anything else,
    // including three-part extras such as extra_pumpkin_orange, goes by measured value and
    // saturation.
    if (idParts.length == 3 && isTone(idParts[0]) && isVariant(idParts[1]) && isHue(idParts[2])) {
      // Steps come in this order: base dye, hue nudge, saturation steps, then lightness steps.
      // Example: deep_vivid_crimson with base dye B gives B, RED (left out when B is RED), B, B,
      // BLACK, B.
      addHueStep(steps, idParts[2], baseDye);
      addVariantSteps(steps, idParts[1], baseDye);
      addToneSteps(steps, idParts[0], baseDye);
    } else {
      addValueSteps(steps, color, baseDye);
    }
    return new ColorRecipe(List.copyOf(steps));
  }

  private static DyeColor baseDyeFor(NamedPaintColor color) {
    // Base entries map straight to their own dye by name.
    if (isBaseDyeColor(color)) {
      for (DyeColor dye : BASE_DYES) {
        if (dye.getName().equals(color.id())) {
          return dye;
        }
      }
    }
    int rgb = color.argb() & 0x00FFFFFF;
    int r = (rgb >> 16) & 0xFF;
    int g = (rgb >> 8) & 0xFF;
    int b = rgb & 0xFF;
    // Uses the same spread-over-12 chromatic test as nearest, so tinted colours get only a
    // coloured dye, while greys may get any dye, neutrals included.
    boolean chromatic = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 12;
    // WHITE is only a starting value; the first dye compared always replaces it, because every
    // distance is below Integer.MAX_VALUE. Ties keep the earlier dye in BASE_DYES.
    DyeColor best = DyeColor.WHITE;
    int bestDistance = Integer.MAX_VALUE;
    for (DyeColor dye : BASE_DYES) {
      if (chromatic && isNeutral(dye)) {
        continue;
      }
      int paint = dyeArgb(dye) & 0x00FFFFFF;
      int dr = r - ((paint >> 16) & 0xFF);
      int dg = g - ((paint >> 8) & 0xFF);
      int db = b - (paint & 0xFF);
      int distance = dr * dr + dg * dg + db * db;
      if (distance < bestDistance) {
        bestDistance = distance;
        best = dye;
      }
    }
    return best;
  }

  /**
   * True for ids equal to a base dye name, found by a linear scan over BASE_DYES.
   */
  private static boolean isBaseDyeColor(NamedPaintColor color) {
    for (DyeColor dye : BASE_DYES) {
      if (dye.getName().equals(color.id())) {
        return true;
      }
    }
    return false;
  }

  /**
   * The dye-side counterpart of the id check above, used by baseDyeFor.
   */
  private static boolean isNeutral(DyeColor color) {
    return color == DyeColor.WHITE
        || color == DyeColor.LIGHT_GRAY
        || color == DyeColor.GRAY
        || color == DyeColor.BLACK;
  }

  /**
   * Membership test against the TONES ids; isVariant and isHue do the same for their own tables.
   */
  private static boolean isTone(String id) {
    for (Tone tone : TONES) {
      if (tone.id().equals(id)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks the middle id part of a grid id.
   */
  private static boolean isVariant(String id) {
    for (Variant variant : VARIANTS) {
      if (variant.id().equals(id)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks the last id part of a grid id; familyName uses the same HUES ids.
   */
  private static boolean isHue(String id) {
    for (Hue hue : HUES) {
      if (hue.id().equals(id)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Adds one dye to lean towards a neighbouring hue. Hues not listed, such as red or blue, add
   * nothing, and no step is added when the hue dye equals the base dye.
   */
  private static void addHueStep(List<DyeColor> steps, String hue, DyeColor baseDye) {
    DyeColor hueDye = switch (hue) {
      case "vermilion" -> DyeColor.ORANGE;
      case "amber" -> DyeColor.YELLOW;
      case "chartreuse" -> DyeColor.LIME;
      case "spring" -> DyeColor.GREEN;
      case "mint" -> DyeColor.CYAN;
      case "teal" -> DyeColor.GREEN;
      case "sky" -> DyeColor.LIGHT_BLUE;
      case "ultramarine", "violet" -> DyeColor.PURPLE;
      case "rose", "crimson" -> DyeColor.RED;
      default -> null;
    };
    if (hueDye != null && hueDye != baseDye) {
      steps.add(hueDye);
    }
  }

  /**
   * Saturation steps: muted mixes in gray, soft mixes in light gray, pure adds one more base dye
   * and vivid adds two; an unknown variant adds nothing.
   */
  private static void addVariantSteps(List<DyeColor> steps, String variant, DyeColor baseDye) {
    switch (variant) {
      case "muted" -> steps.add(DyeColor.GRAY);
      case "soft" -> steps.add(DyeColor.LIGHT_GRAY);
      case "pure" -> steps.add(baseDye);
      case "vivid" -> {
        steps.add(baseDye);
        steps.add(baseDye);
      }
      default -> {
      }
    }
  }

  /**
   * Lightness steps: deep adds black and then the base dye again, dark adds black, light adds
   * white and pale adds two whites; true, and any unknown tone, adds nothing.
   */
  private static void addToneSteps(List<DyeColor> steps, String tone, DyeColor baseDye) {
    switch (tone) {
      case "deep" -> {
        steps.add(DyeColor.BLACK);
        steps.add(baseDye);
      }
      case "dark" -> steps.add(DyeColor.BLACK);
      case "light" -> steps.add(DyeColor.WHITE);
      case "pale" -> {
        steps.add(DyeColor.WHITE);
        steps.add(DyeColor.WHITE);
      }
      default -> {
      }
    }
  }

  /**
   * Lightness steps come first, then one saturation step, mirroring the grid path.
   */
  private static void addValueSteps(List<DyeColor> steps, NamedPaintColor color, DyeColor baseDye) {
    int r = (color.argb() >> 16) & 0xFF;
    int g = (color.argb() >> 8) & 0xFF;
    int b = color.argb() & 0xFF;
    int max = Math.max(r, Math.max(g, b));
    int min = Math.min(r, Math.min(g, b));
    // Value and saturation are integer percentages. Bands: under 35 → black plus base, 35–54 →
    // black, 55–76 → nothing, 77–88 → white, over 88 → two whites, which is why the > 88 test
    // comes before > 76. Example: (60,30,30) gives value 23 and saturation 50, so BLACK, base,
    // LIGHT_GRAY.
    int value = max * 100 / 255;
    // Pure black has max 0; the guard avoids dividing by zero.
    int saturation = max == 0 ? 0 : (max - min) * 100 / max;
    if (value < 35) {
      steps.add(DyeColor.BLACK);
      steps.add(baseDye);
    } else if (value < 55) {
      steps.add(DyeColor.BLACK);
    } else if (value > 88) {
      steps.add(DyeColor.WHITE);
      steps.add(DyeColor.WHITE);
    } else if (value > 76) {
      steps.add(DyeColor.WHITE);
    }
    if (saturation < 25) {
      steps.add(DyeColor.GRAY);
    } else if (saturation < 55) {
      steps.add(DyeColor.LIGHT_GRAY);
    } else {
      steps.add(baseDye);
    }
  }

  /**
   * Replaces the recipe for a known id; unknown ids and empty step lists are ignored.
   */
  private static void putPreferredRecipe(
      Map<String, ColorRecipe> recipes, String colorId, DyeColor... steps) {
    if (BY_ID.containsKey(colorId) && steps.length > 0) {
      recipes.put(colorId, new ColorRecipe(List.of(steps)));
    }
  }

  /**
   * Tries up to 1024 variants of base, with pads inserted before the last dye, and returns the
   * first whose final step can be made to yield color without disturbing other recipes. overrides
   * and usedTransitions change only on success; if no attempt fits, base is returned unchanged.
   */
  private static ColorRecipe assignRecipe(
      NamedPaintColor color,
      ColorRecipe base,
      Map<String, NamedPaintColor> overrides,
      Set<String> usedTransitions) {
    for (int attempt = 0; attempt < 1024; attempt++) {
      ColorRecipe candidate = alternateRecipe(base, color, attempt);
      // Variants with fewer than two steps have no final step to key on and are skipped.
      Transition transition = finalTransition(candidate, overrides);
      if (transition == null) {
        continue;
      }
      NamedPaintColor naturalResult = rawMix(transition.current(), dyeArgb(transition.dye()));
      NamedPaintColor existing = overrides.get(transition.key());
      // A step is free when nothing overrides it and either no recipe walks it yet or plain
      // averaging already gives color there; in both cases claiming it changes no existing path.
      boolean free = existing == null
          && (!usedTransitions.contains(transition.key()) || naturalResult.id().equals(color.id()));
      // The step already sends to color, so the variant is accepted if its whole replay reaches
      // color.
      if (existing != null && existing.id().equals(color.id())) {
        if (resolvesTo(candidate, color, overrides)) {
          return candidate;
        }
      } else if (free) {
        boolean added = false;
        // An override is written only when plain averaging would land elsewhere.
        if (!naturalResult.id().equals(color.id())) {
          overrides.put(transition.key(), color);
          added = true;
        }
        // Earlier steps may follow other overrides, so the full replay is checked before
        // committing.
        if (resolvesTo(candidate, color, overrides)) {
          usedTransitions.add(transition.key());
          return candidate;
        }
        // Undoes the trial override, so a failed attempt leaves the map as it was.
        if (added) {
          overrides.remove(transition.key());
        }
      }
    }
    return base;
  }

  private static ColorRecipe alternateRecipe(ColorRecipe base, NamedPaintColor color, int attempt) {
    // Attempt 0 is the base itself and attempts 1–16 insert one pad; later attempts insert an
    // ordered pair of pads, and the indices wrap once pairIndex passes 255.
    if (attempt == 0) {
      return base;
    }
    // Pads depend only on the colour's base dye, so the same attempt number always picks the same
    // padding.
    DyeColor[] pads = recipePads(baseDyeFor(color));
    int padAttempt = attempt - 1;
    List<DyeColor> padding = new ArrayList<>();
    if (padAttempt < pads.length) {
      padding.add(pads[padAttempt]);
    } else {
      int pairIndex = padAttempt - pads.length;
      // For example, with two pads and 16 pads available, pairIndex = 17 picks pads[1] then pads[1],
      // and pairIndex = 0 picks pads[0] twice.
      padding.add(pads[(pairIndex / pads.length) % pads.length]);
      padding.add(pads[pairIndex % pads.length]);
    }
    // Pads go between the second-last and last dyes, so the first step stays the base dye.
    return base.withPadsBeforeLast(padding);
  }

  private static DyeColor[] recipePads(DyeColor baseDye) {
    // Returns a fresh 16-element array on each call, base dye first; when the base dye is also in
    // the fixed list, it appears twice.
    return new DyeColor[] {
        baseDye,
        DyeColor.WHITE,
        DyeColor.BLACK,
        DyeColor.GRAY,
        DyeColor.LIGHT_GRAY,
        DyeColor.BROWN,
        DyeColor.RED,
        DyeColor.YELLOW,
        DyeColor.BLUE,
        DyeColor.GREEN,
        DyeColor.CYAN,
        DyeColor.PURPLE,
        DyeColor.MAGENTA,
        DyeColor.ORANGE,
        DyeColor.LIME,
        DyeColor.PINK
    };
  }

  @Nullable
  private static Transition finalTransition(ColorRecipe recipe, Map<String, NamedPaintColor> overrides) {
    // A key needs a prior entry, so recipes with fewer than two steps give null.
    List<DyeColor> steps = recipe.steps();
    if (steps.size() < 2) {
      return null;
    }
    NamedPaintColor current = null;
    // Replays every step but the last, following overrides, to find the entry the last dye is
    // mixed into.
    for (int i = 0; i < steps.size() - 1; i++) {
      int source = dyeArgb(steps.get(i));
      current = current == null
          ? rawMix(null, source)
          : overrides.getOrDefault(mixKey(current, source), rawMix(current, source));
    }
    if (current == null) {
      return null;
    }
    DyeColor finalDye = steps.get(steps.size() - 1);
    // Carries the key, so callers can look up, add or remove the override for exactly this step.
    return new Transition(current, finalDye, mixKey(current, dyeArgb(finalDye)));
  }

  private static boolean resolvesTo(
      ColorRecipe recipe,
      NamedPaintColor target,
      Map<String, NamedPaintColor> overrides) {
    // Null from an empty recipe counts as not resolving.
    NamedPaintColor replayed = replayRecipe(recipe, overrides);
    return replayed != null && replayed.id().equals(target.id());
  }

  @Nullable
  private static NamedPaintColor replayRecipe(
      ColorRecipe recipe,
      Map<String, NamedPaintColor> overrides) {
    // The same walk as mix starting from no paint: the first dye snaps to its nearest entry, and
    // each later dye uses an override if one is keyed on that step, otherwise the plain average.
    NamedPaintColor current = null;
    for (DyeColor dye : recipe.steps()) {
      int source = dyeArgb(dye);
      current = current == null
          ? rawMix(null, source)
          : overrides.getOrDefault(mixKey(current, source), rawMix(current, source));
    }
    return current;
  }

  private static String mixKey(NamedPaintColor current, int source) {
    // The RGB is appended as a decimal int with alpha removed. Example: entry red with a source
    // whose visible RGB is 0x123456 gives red:1193046.
    return current.id() + ':' + (FacePaint.visibleArgb(source) & 0x00FFFFFF);
  }

  private static int dyeArgb(DyeColor dye) {
    // & binds tighter than |, so the visible RGB is masked first and then given full alpha.
    return 0xFF000000 | FacePaint.visibleArgb(dye.getTextureDiffuseColor()) & 0x00FFFFFF;
  }

  /**
   * Steps are immutable lists, and both helpers return new recipes, so a parent recipe shared by
   * several extended ones is never changed.
   */
  private record ColorRecipe(List<DyeColor> steps) {
    private ColorRecipe plus(DyeColor dye) {
      List<DyeColor> next = new ArrayList<>(steps);
      next.add(dye);
      return new ColorRecipe(List.copyOf(next));
    }

    private ColorRecipe withPadsBeforeLast(List<DyeColor> pads) {
      // A recipe with fewer than two steps has no last step to pad before, and empty padding
      // changes nothing; both cases return this recipe itself.
      if (steps.size() < 2 || pads.isEmpty()) {
        return this;
      }
      List<DyeColor> next = new ArrayList<>(steps.size() + pads.size());
      // Example: [A, B, C] with pads [P, Q] becomes [A, B, P, Q, C].
      next.addAll(steps.subList(0, steps.size() - 1));
      next.addAll(pads);
      next.add(steps.get(steps.size() - 1));
      return new ColorRecipe(List.copyOf(next));
    }
  }

  /**
   * Holds the entry reached before the final dye, that dye, and the mixKey of the pair.
   */
  private record Transition(NamedPaintColor current, DyeColor dye, String key) {
  }

  /**
   * Result of buildMixPlan: recipes by palette id, and step overrides by mixKey.
   */
  private record MixPlan(
      Map<String, ColorRecipe> recipes,
      Map<String, NamedPaintColor> overrides) {
  }
}
