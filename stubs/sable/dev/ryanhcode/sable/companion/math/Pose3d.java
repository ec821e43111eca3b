// Stand-in for Sable (dev.ryanhcode.sable): companion.math.Pose3d (plain: plot to world is scale and orientation about the rotation point, then the position).
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public record Pose3d(Vector3d position, Quaterniond orientation, Vector3d rotationPoint, Vector3d scale) {
    public Vector3d transformPosition(Vector3d point) {
        return orientation.transform(point.sub(rotationPoint).mul(scale)).add(position);
    }
}
