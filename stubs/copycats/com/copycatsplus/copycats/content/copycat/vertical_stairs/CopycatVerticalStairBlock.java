// Stand-in for Copycats+ (com.copycatsplus.copycats): content.copycat.vertical_stairs.CopycatVerticalStairBlock (matched by its class name).
package com.copycatsplus.copycats.content.copycat.vertical_stairs;

import com.copycatsplus.copycats.foundation.CopycatFacingBlock;

public class CopycatVerticalStairBlock extends CopycatFacingBlock {
    public CopycatVerticalStairBlock(Properties properties) {
        super(properties);
    }
}
