// Stand-in for Create (com.simibubi.create): content.decoration.copycat.CopycatStepBlock (a copycat, matched by its package).
package com.simibubi.create.content.decoration.copycat;

import net.minecraft.world.level.block.Block;

/**
 * A plain Block here, unlike Create's, which extends its copycat base.
 */
public class CopycatStepBlock extends Block {
    public CopycatStepBlock(Properties properties) {
        super(properties);
    }
}
