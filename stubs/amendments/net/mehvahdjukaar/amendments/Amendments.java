// Stand-in for Amendments (net.mehvahdjukaar.amendments): the mod class, present so the mixin gate finds it.
package net.mehvahdjukaar.amendments;

public final class Amendments {
}
