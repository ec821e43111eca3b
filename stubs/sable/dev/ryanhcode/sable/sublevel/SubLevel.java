// Stand-in for Sable (dev.ryanhcode.sable): sublevel.SubLevel (plain: an id, a plot, a logical pose and a user data tag).
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.nbt.CompoundTag;

public class SubLevel {
    private final UUID id;
    private final LevelPlot plot;
    private final Pose3d pose;
    private CompoundTag userDataTag;

    public SubLevel(UUID id, LevelPlot plot, Pose3d pose) {
        this.id = id;
        this.plot = plot;
        this.pose = pose;
    }

    public UUID getUniqueId() {
        return id;
    }

    public LevelPlot getPlot() {
        return plot;
    }

    public Pose3d logicalPose() {
        return pose;
    }

    public CompoundTag getUserDataTag() {
        return userDataTag;
    }

    public void setUserDataTag(CompoundTag tag) {
        userDataTag = tag;
    }
}
