package com.fenvedor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

/**
 * Hull panels of the Small Ships cog, in the frame of EntityPaintSurface's cog profile. Each side
 * is split into upright panels along its length that narrow toward bow and stern; each end is one
 * panel between the side tips.
 */
public final class CogPaintPanels {
    private static final double HALF_WIDTH = 1.7875D;
    private static final double HALF_LENGTH = 3.49375D;
    private static final double CENTER_Z = 0.24375D;
    private static final double MIN_Y = -0.07D;
    private static final double MAX_Y = 2.13D;
    /**
     * Panel edges as fractions of the half length. Past 0.68 the hull narrows to 72% of its width
     * at the tips, the taper EntityPaintSurface uses for small ships.
     */
    private static final double[] STATIONS = {-1.0D, -0.84D, -0.68D, -0.34D, 0.0D, 0.34D, 0.68D, 0.84D, 1.0D};
    /**
     * Map.of has no UP or DOWN key, so those faces get an empty list through getOrDefault.
     */
    private static final Map<Direction, List<EntityPaintSurface.Panel>> PANELS = Map.of(
            Direction.WEST, side(Direction.WEST), Direction.EAST, side(Direction.EAST),
            Direction.NORTH, List.of(end(Direction.NORTH, -1.0D)), Direction.SOUTH, List.of(end(Direction.SOUTH, 1.0D)));

    private CogPaintPanels() {
    }

    public static List<EntityPaintSurface.Panel> panels(Direction face) {
        return PANELS.getOrDefault(face, List.of());
    }

    private static List<EntityPaintSurface.Panel> side(Direction face) {
        List<EntityPaintSurface.Panel> panels = new ArrayList<>();
        // Nine stations give eight side panels, indexed 0 to 7.
        for (int i = 0; i + 1 < STATIONS.length; i++) {
            // getStepX puts WEST panels at negative x and EAST panels at positive x.
            double x0 = face.getStepX() * halfWidth(STATIONS[i]);
            double x1 = face.getStepX() * halfWidth(STATIONS[i + 1]);
            panels.add(VanillaBoatPaintPanels.wall(i, face, x0, z(STATIONS[i]), x1, z(STATIONS[i + 1]), MIN_Y, MAX_Y));
        }
        return List.copyOf(panels);
    }

    private static EntityPaintSurface.Panel end(Direction face, double station) {
        double halfWidth = halfWidth(station);
        // The ends sit at the tips: north at z = 0.24375 - 3.49375 = -3.25, south at 3.7375.
        return VanillaBoatPaintPanels.wall(0, face, -halfWidth, z(station), halfWidth, z(station), MIN_Y, MAX_Y);
    }

    private static double halfWidth(double station) {
        // Smoothstep from station 0.68 to 1. At 0.84, t = 0.5 and the width factor is 0.86, so the
        // half width is 1.53725; at the tips it is 1.287.
        double t = Mth.clamp((Math.abs(station) - 0.68D) / 0.32D, 0.0D, 1.0D);
        return HALF_WIDTH * Mth.lerp(t * t * (3.0D - 2.0D * t), 1.0D, 0.72D);
    }

    private static double z(double station) {
        return CENTER_Z + station * HALF_LENGTH;
    }
}
