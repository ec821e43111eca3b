/*
 * Decides which faces of stained glass blocks and panes to hide when two members of the same glass
 * family touch, and supplies factories that build block subclasses using those decisions. Family
 * membership comes from CompatVariantBlocks.decorDyeColor: a state belongs to a family when that
 * lookup yields a colour. Full glass hides any face shared with another family member; panes hide
 * top and bottom faces against any family pane, and side faces only when both panes connect toward
 * each other. The same rules drive the blocks' skipRendering overrides and the culling of
 * PaintSurface arrays, so painted overlays are dropped on faces these rules hide.
 */
package com.fenvedor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.StainedGlassPaneBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class GlassDyeSupport
{
    private GlassDyeSupport()
    {
    }

    public static Function<BlockBehaviour.Properties, StainedGlassBlock> glassFactory(DyeColor color)
    {
        return new GlassFactory(color);
    }

    public static Function<BlockBehaviour.Properties, StainedGlassPaneBlock> glassPaneFactory(DyeColor color)
    {
        return new GlassPaneFactory(color);
    }

    /**
     * True only when both arguments are non-null and the state has a decor dye colour for that
     * family.
     */
    public static boolean isFamily(BlockState state, CompatVariantBlocks.Family family)
    {
        return state != null
                && family != null
                && CompatVariantBlocks.decorDyeColor(state, family) != null;
    }

    /**
     * Returns false when the first state has no colour, so two uncoloured states never count as
     * matching.
     */
    public static boolean sameDecorDyeColor(BlockState first, BlockState second, CompatVariantBlocks.Family family)
    {
        if (first == null || second == null || family == null)
            return false;
        DecorDyeColor firstColor = CompatVariantBlocks.decorDyeColor(first, family);
        return firstColor != null && firstColor.equals(CompatVariantBlocks.decorDyeColor(second, family));
    }

    public static boolean isConnectedGlassNeighbor(BlockState state,
                                                   BlockState neighbor,
                                                   CompatVariantBlocks.Family family)
    {
        // Only family membership is checked, not colour, so glass of differing dye colours in one
        // family still joins.
        return isFamily(state, family) && isFamily(neighbor, family);
    }

    public static boolean shouldSkipGlassPaneRendering(BlockState state,
                                                       BlockState neighbor,
                                                       Direction side)
    {
        if (!isConnectedGlassNeighbor(state, neighbor, CompatVariantBlocks.Family.GLASS_PANE) || side == null)
            return false;
        // Connected panes always hide the faces they share vertically.
        if (!side.getAxis().isHorizontal())
            return true;

        // PipeBlock.PROPERTY_BY_DIRECTION maps each direction to the boolean connection property
        // panes carry; the pane must connect toward the neighbour and the neighbour back toward
        // the pane.
        Property<Boolean> towardNeighbor = PipeBlock.PROPERTY_BY_DIRECTION.get(side);
        Property<Boolean> towardState = PipeBlock.PROPERTY_BY_DIRECTION.get(side.getOpposite());
        return towardNeighbor != null
                && towardState != null
                && state.getValue(towardNeighbor)
                && neighbor.getValue(towardState);
    }

    public static PaintSurface[] connectedGlassSurfaces(BlockGetter level,
                                                        BlockPos pos,
                                                        BlockState state,
                                                        PaintSurface[] surfaces)
    {
        // Missing inputs or an empty array return the given array unchanged.
        if (level == null || pos == null || state == null || surfaces == null || surfaces.length == 0)
            return surfaces;

        CompatVariantBlocks.Family family = null;
        // Full glass is checked before panes, so a state in both families follows the full-glass
        // rule.
        if (isFamily(state, CompatVariantBlocks.Family.GLASS))
            family = CompatVariantBlocks.Family.GLASS;
        else if (isFamily(state, CompatVariantBlocks.Family.GLASS_PANE))
            family = CompatVariantBlocks.Family.GLASS_PANE;
        else
            return surfaces;

        List<PaintSurface> visible = new ArrayList<>(surfaces.length);
        boolean changed = false;
        for (PaintSurface surface : surfaces)
        {
            if (shouldCullGlassSurface(level, pos, state, surface, family))
                changed = true;
            else
                visible.add(surface);
        }
        // The original array is returned when nothing was culled, so no copy is made and callers
        // can compare by identity.
        return changed ? visible.toArray(new PaintSurface[0]) : surfaces;
    }

    private static boolean shouldCullGlassSurface(BlockGetter level,
                                                  BlockPos pos,
                                                  BlockState state,
                                                  PaintSurface surface,
                                                  CompatVariantBlocks.Family family)
    {
        if (surface == null || family == null)
            return false;
        Direction face = surface.face();
        if (face == null)
            return false;
        // The neighbour checked is the block the surface faces, one step along its direction.
        BlockState neighbor = level.getBlockState(pos.relative(face));
        if (family == CompatVariantBlocks.Family.GLASS)
            return isConnectedGlassNeighbor(state, neighbor, CompatVariantBlocks.Family.GLASS);
        if (family == CompatVariantBlocks.Family.GLASS_PANE)
            return shouldSkipGlassPaneRendering(state, neighbor, face);
        return false;
    }

    /**
     * Single-face form of the same rule, for callers that have a block face instead of a surface.
     */
    public static boolean shouldCullConnectedFace(BlockGetter level,
                                                  BlockPos pos,
                                                  BlockState state,
                                                  Direction blockFace)
    {
        if (level == null || pos == null || state == null || blockFace == null)
            return false;

        CompatVariantBlocks.Family family = null;
        if (isFamily(state, CompatVariantBlocks.Family.GLASS))
            family = CompatVariantBlocks.Family.GLASS;
        else if (isFamily(state, CompatVariantBlocks.Family.GLASS_PANE))
            family = CompatVariantBlocks.Family.GLASS_PANE;
        else
            return false;

        BlockState neighbor = level.getBlockState(pos.relative(blockFace));
        if (family == CompatVariantBlocks.Family.GLASS)
            return isConnectedGlassNeighbor(state, neighbor, family);
        return shouldSkipGlassPaneRendering(state, neighbor, blockFace);
    }

    public static class ConnectedStainedGlassBlock extends StainedGlassBlock
    {
        public ConnectedStainedGlassBlock(DyeColor color, BlockBehaviour.Properties properties)
        {
            super(color, properties);
        }

        @Override
        protected boolean skipRendering(BlockState state, BlockState neighbor, Direction side)
        {
            // Any family neighbour hides the face; otherwise the inherited rule applies.
            if (GlassDyeSupport.isConnectedGlassNeighbor(state, neighbor, CompatVariantBlocks.Family.GLASS))
                return true;
            return super.skipRendering(state, neighbor, side);
        }
    }

    public static class ConnectedStainedGlassPaneBlock extends StainedGlassPaneBlock
    {
        public ConnectedStainedGlassPaneBlock(DyeColor color, BlockBehaviour.Properties properties)
        {
            super(color, properties);
        }

        @Override
        protected boolean skipRendering(BlockState state, BlockState neighbor, Direction side)
        {
            // The connected-pane rule is tried first, then the inherited one.
            if (GlassDyeSupport.shouldSkipGlassPaneRendering(state, neighbor, side))
                return true;
            return super.skipRendering(state, neighbor, side);
        }
    }

    /**
     * Function form of the glass constructor for code that builds blocks from a Properties object,
     * with the dye colour fixed at creation.
     */
    public static final class GlassFactory implements Function<BlockBehaviour.Properties, StainedGlassBlock>
    {
        private final DyeColor color;

        public GlassFactory(DyeColor color)
        {
            this.color = color;
        }

        @Override
        public StainedGlassBlock apply(BlockBehaviour.Properties properties)
        {
            return new ConnectedStainedGlassBlock(color, properties);
        }
    }

    /**
     * Same as GlassFactory but builds connected panes.
     */
    public static final class GlassPaneFactory implements Function<BlockBehaviour.Properties, StainedGlassPaneBlock>
    {
        private final DyeColor color;

        public GlassPaneFactory(DyeColor color)
        {
            this.color = color;
        }

        @Override
        public StainedGlassPaneBlock apply(BlockBehaviour.Properties properties)
        {
            return new ConnectedStainedGlassPaneBlock(color, properties);
        }
    }
}
