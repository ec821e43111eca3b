/*
 * Replaces the Jade tooltip title of recoloured or painted blocks with a colour-qualified name
 * computed on the server. One enum singleton serves as both the server data provider and the
 * client component for every Block. The client first asks shouldRequestData; the server then
 * writes at most one string under a single tag key, and appendTooltip reads that key to swap the
 * core object name line. The server tries a banner base colour first, then an awning colour, then
 * a single uniform paint colour found at the position in a Sable sub-level.
 */
package com.fenvedor;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.JadeIds;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.theme.IThemeHelper;

@WailaPlugin("fenvedor")
public final class FenveDorJadePlugin implements IWailaPlugin {
    @Override
    public void register(IWailaCommonRegistration registration) {
        // Registered against Block.class so every block reaches this provider; shouldRequestData
        // narrows which ones trigger a server request.
        registration.registerBlockDataProvider(ExactPaintNameProvider.INSTANCE, Block.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(ExactPaintNameProvider.INSTANCE, Block.class);
    }

    /**
     * An enum singleton lets the same instance, with one UID, be registered on both the common and
     * client sides.
     */
    private enum ExactPaintNameProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
        INSTANCE;

        private static final ResourceLocation UID = FenveDor.id("exact_paint_name");
        /**
         * The writer in appendServerData and the reader in appendTooltip must use this same key.
         */
        private static final String TAG_EXACT_NAME = "FenveDorExactPaintName";

        @Override
        public ResourceLocation getUid() {
            return UID;
        }

        @Override
        public int getDefaultPriority() {
            return -10090;
        }

        @Override
        public void appendServerData(CompoundTag tag, BlockAccessor accessor) {
            // The awning and Sable lookups need a ServerLevel; on any other level nothing is
            // written, so the tooltip keeps its default name.
            if (!(accessor.getLevel() instanceof ServerLevel level)) {
                return;
            }

            // Banners are checked first and return early, so a named banner never reaches the
            // awning or Sable lookups.
            String customBannerName = customBannerDisplayName(accessor.getBlockState(), accessor.getBlockEntity());
            if (customBannerName != null) {
                tag.putString(TAG_EXACT_NAME, customBannerName);
                return;
            }

            NamedPaintColor awningColor = FenveDorAwningCompat.visibleObjectColor(level, accessor.getPosition(), accessor.getBlockState());
            if (awningColor == null) {
                // Sable paint is consulted only when the awning lookup finds no colour.
                awningColor = visibleSableObjectColor(level, accessor.getPosition());
            }
            if (awningColor != null) {
                // Can still be null when the block fits none of the naming cases, in which case no
                // tag is written.
                String awningName = exactDisplayName(accessor.getBlockState(), awningColor);
                if (awningName != null) {
                    tag.putString(TAG_EXACT_NAME, awningName);
                }
            }
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            CompoundTag serverData = accessor.getServerData();
            // A missing key means the server found no name or never ran, so the default tooltip
            // stays.
            if (!serverData.contains(TAG_EXACT_NAME)) {
                return;
            }

            String exactName = serverData.getString(TAG_EXACT_NAME);
            if (exactName.isBlank()) {
                return;
            }

            // replace swaps the existing name line instead of adding a second one, and styles the
            // text as a title.
            tooltip.replace(JadeIds.CORE_OBJECT_NAME, IThemeHelper.get().title(Component.literal(exactName)));
        }

        @Override
        public boolean shouldRequestData(BlockAccessor accessor) {
            // Awnings always request server data, because their colour is read from the level.
            if (FenveDorAwningCompat.isAnyAwning(accessor.getBlockState().getBlock())) {
                return true;
            }

            BlockState state = accessor.getBlockState();
            // Must cover every kind of block that exactDisplayName or customBannerDisplayName can
            // name; a block left out here is never sent to the server, so it never gets a name.
            return exactFamily(state) != null
                    || isSimulatedSymmetricSail(state)
                    || state.getBlock() instanceof AbstractBannerBlock
                    || CustomDyeTargets.isPortableDyeableBlock(state.getBlock());
        }

        private static @Nullable String exactDisplayName(BlockState state, NamedPaintColor color) {
            // Checks run in order: awning-owned name, decor family, symmetric sail, portable
            // dyeable block; the first match wins.
            String ownedAwningName = FenveDorAwningCompat.ownedDisplayName(state, color);
            if (ownedAwningName != null) {
                return ownedAwningName;
            }

            CompatVariantBlocks.Family family = exactFamily(state);
            if (family != null) {
                // A colour named X on a family whose display name is Y gives "X Y".
                return color.name() + " " + family.displayName();
            }
            if (isSimulatedSymmetricSail(state)) {
                return color.name() + " Symmetric Sail";
            }
            if (CustomDyeTargets.isPortableDyeableBlock(state.getBlock())) {
                // Builds a stack from the block's item so CustomDyeObjectData can format the name,
                // then flattens the component to plain text.
                return CustomDyeObjectData.objectName(color, new ItemStack(state.getBlock().asItem())).getString();
            }
            return null;
        }

        private static @Nullable String customBannerDisplayName(BlockState state, BlockEntity blockEntity) {
            if (!(state.getBlock() instanceof AbstractBannerBlock)) {
                return null;
            }

            NamedPaintColor color = CustomBannerColorData.readBaseColor(blockEntity);
            // Null when the banner has no readable base colour; the caller then moves on to the
            // awning lookup.
            return color == null ? null : color.name() + " Banner";
        }

        private static @Nullable CompatVariantBlocks.Family exactFamily(BlockState state) {
            // Walks families in declaration order and returns the first one whose decorDyeColor is
            // non-null.
            for (CompatVariantBlocks.Family family : CompatVariantBlocks.Family.values()) {
                if (CompatVariantBlocks.decorDyeColor(state, family) != null) {
                    return family;
                }
            }
            return null;
        }

        private static boolean isSimulatedSymmetricSail(BlockState state) {
            var key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            // Matched by registry id alone: namespace "simulated" and a path ending in
            // "_symmetric_sail".
            return "simulated".equals(key.getNamespace()) && key.getPath().endsWith("_symmetric_sail");
        }

        private static @Nullable NamedPaintColor visibleSableObjectColor(ServerLevel level, BlockPos pos) {
            // Returns the colour from the first sub-level that has paint at pos; later sub-levels
            // are not checked.
            for (Object subLevel : SablePaintHelper.allSubLevels(level)) {
                UUID subLevelId = SablePaintHelper.subLevelId(subLevel);
                if (subLevelId == null) {
                    continue;
                }

                // A raw map keyed by SablePaintFaceKey with int[] values of encoded paint, hence
                // the unchecked casts below.
                Map paintMap = SablePaintData.copyFaces(subLevel, subLevelId);
                // Accumulates across every face of this position within one sub-level, so all
                // faces must agree.
                Integer visibleRgb = null;
                boolean hasPaint = false;
                for (Map.Entry entry : (Set<Map.Entry>) paintMap.entrySet()) {
                    if (!((SablePaintFaceKey) entry.getKey()).pos().equals(pos)) {
                        continue;
                    }
                    for (int encoded : (int[]) entry.getValue()) {
                        // Zero marks an unpainted entry; skipping it keeps partly painted blocks
                        // from counting as mixed.
                        if (encoded == 0) {
                            continue;
                        }
                        // Alpha is masked off, so two encodings that differ only in alpha count as
                        // the same colour.
                        int rgb = FacePaint.visibleArgb(encoded) & 0x00FFFFFF;
                        // Mixed colours on one block have no single name
                        if (visibleRgb != null && visibleRgb != rgb) {
                            // This ends the whole lookup, so other sub-levels are not tried.
                            return null;
                        }
                        visibleRgb = rgb;
                        hasPaint = true;
                    }
                }

                if (hasPaint && visibleRgb != null) {
                    // Alpha is forced opaque before finding the nearest named colour.
                    return NamedPaintColor.nearest(0xFF000000 | visibleRgb);
                }
            }
            return null;
        }
    }
}
