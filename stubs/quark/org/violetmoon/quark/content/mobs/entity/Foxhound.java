// Stand-in for Quark (org.violetmoon.quark): content.mobs.entity.Foxhound (a wolf of the Nether; its collar is the wolf's).
package org.violetmoon.quark.content.mobs.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.level.Level;

public class Foxhound extends Wolf {
    public Foxhound(EntityType<? extends Foxhound> type, Level level) {
        super(type, level);
    }
}
