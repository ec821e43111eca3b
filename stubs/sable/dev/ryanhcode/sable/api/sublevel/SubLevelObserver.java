// Stand-in for Sable (dev.ryanhcode.sable): api.sublevel.SubLevelObserver (what a container tells its observers).
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;

public interface SubLevelObserver {
    void onSubLevelAdded(SubLevel subLevel);

    void onSubLevelRemoved(SubLevel subLevel, SubLevelRemovalReason reason);

    void tick();
}
