// Stand-in for Supplementaries (net.mehvahdjukaar.supplementaries): the mod class, present so the mixin gate finds it.
package net.mehvahdjukaar.supplementaries;

public final class Supplementaries {
    public static final String MOD_ID = "supplementaries";

    private Supplementaries() {
    }
}
