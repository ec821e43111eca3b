package com.fenvedor;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * Hull panels of a vanilla boat (not a raft): the four walls of the box EntityPaintSurface gives
 * it, 0.625 out from the keel on each side, 1.0 out along its length and from y 0.1875 to 0.5625.
 * Points are in the entity frame before yaw.
 */
public final class VanillaBoatPaintPanels {
    private static final double HALF_WIDTH = 0.625D;
    private static final double HALF_LENGTH = 1.0D;
    private static final double MIN_Y = 0.1875D;
    private static final double MAX_Y = 0.5625D;
    /**
     * Each side face has exactly one panel, all with id 0. UP and DOWN have no entry, so panels
     * returns an empty list for them.
     */
    private static final Map<Direction, List<EntityPaintSurface.Panel>> PANELS = Map.of(
            Direction.NORTH, List.of(wall(0, Direction.NORTH, -HALF_WIDTH, -HALF_LENGTH, HALF_WIDTH, -HALF_LENGTH, MIN_Y, MAX_Y)),
            Direction.SOUTH, List.of(wall(0, Direction.SOUTH, -HALF_WIDTH, HALF_LENGTH, HALF_WIDTH, HALF_LENGTH, MIN_Y, MAX_Y)),
            Direction.WEST, List.of(wall(0, Direction.WEST, -HALF_WIDTH, -HALF_LENGTH, -HALF_WIDTH, HALF_LENGTH, MIN_Y, MAX_Y)),
            Direction.EAST, List.of(wall(0, Direction.EAST, HALF_WIDTH, -HALF_LENGTH, HALF_WIDTH, HALF_LENGTH, MIN_Y, MAX_Y)));

    private VanillaBoatPaintPanels() {
    }

    public static List<EntityPaintSurface.Panel> panels(Direction face) {
        return PANELS.getOrDefault(face, List.of());
    }

    /**
     * An upright wall from (x0, z0) to (x1, z1) between two heights: u runs from the first end to
     * the second and v upward. The longer edge spans the whole texture and the shorter one a
     * matching part, so the pixels stay square. Also used by CogPaintPanels.
     */
    static EntityPaintSurface.Panel wall(int id, Direction face, double x0, double z0, double x1, double z1, double minY, double maxY) {
        Vec3 p00 = new Vec3(x0, minY, z0);
        Vec3 p10 = new Vec3(x1, minY, z1);
        Vec3 p01 = new Vec3(x0, maxY, z0);
        Vec3 uEdge = p10.subtract(p00);
        Vec3 vEdge = p01.subtract(p00);
        // Worked example for the NORTH wall: u = (1.25, 0, 0) and v = (0, 0.375, 0), so u x v
        // points along +z (south, into the hull). For the WEST wall it points along -x, which is
        // outward.
        Vec3 normal = uEdge.cross(vEdge).normalize();
        // The quad winds counter-clockwise about u x v, so it is drawn reversed when that points
        // into the hull.
        boolean reversed = normal.dot(new Vec3(face.getStepX(), face.getStepY(), face.getStepZ())) < 0.0D;
        // Worked example for a WEST wall: u is 2.0 long and v is 0.375, so u covers 0 to 1 and v
        // covers 0 to 0.1875. For a NORTH wall: 1.25 and 0.375 give 1.0 and 0.3.
        double span = Math.max(uEdge.length(), vEdge.length());
        // When flipped, the stored normal always points outward along the face, even though the
        // corners keep their order.
        return new EntityPaintSurface.Panel(id, face, p00, p10, new Vec3(x1, maxY, z1), p01, reversed ? normal.scale(-1.0D) : normal,
                0.0F, 0.0F, (float) (uEdge.length() / span), (float) (vEdge.length() / span), 0.0D, reversed);
    }
}
