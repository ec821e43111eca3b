// Stand-in for Copycats+ (com.copycatsplus.copycats): content.copycat.vertical_slope.CopycatVerticalSlopeBlock (matched by its class name).
package com.copycatsplus.copycats.content.copycat.vertical_slope;

import com.copycatsplus.copycats.foundation.CopycatFacingBlock;

public class CopycatVerticalSlopeBlock extends CopycatFacingBlock {
    public CopycatVerticalSlopeBlock(Properties properties) {
        super(properties);
    }
}
