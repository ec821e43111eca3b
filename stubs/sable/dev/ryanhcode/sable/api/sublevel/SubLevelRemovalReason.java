// Stand-in for Sable (dev.ryanhcode.sable): api.sublevel.SubLevelRemovalReason (why a sub-level left its container).
package dev.ryanhcode.sable.api.sublevel;

public enum SubLevelRemovalReason {
    REMOVED, UNLOADED
}
