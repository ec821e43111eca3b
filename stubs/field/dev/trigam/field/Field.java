// Stand-in for Field (dev.trigam.field): the mod class, present so the mixin gate finds it.
package dev.trigam.field;

public final class Field {
    public static final String MOD_ID = "field";
}
