// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.PipeBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class PipeBlock extends Block {
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = Map.of(
            Direction.NORTH, BooleanProperty.create("north"), Direction.EAST, BooleanProperty.create("east"),
            Direction.SOUTH, BooleanProperty.create("south"), Direction.WEST, BooleanProperty.create("west"),
            Direction.UP, BooleanProperty.create("up"), Direction.DOWN, BooleanProperty.create("down"));

    /**
     * Unlike the game's constructor, takes no apothem, so no shapes are built.
     */
    protected PipeBlock(Properties properties) {
        super(properties);
    }
}
