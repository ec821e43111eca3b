// Stand-in for Copycats+ (com.copycatsplus.copycats): content.copycat.slope.CopycatSlopeBlock (matched by its class name).
package com.copycatsplus.copycats.content.copycat.slope;

import com.copycatsplus.copycats.foundation.CopycatFacingBlock;

public class CopycatSlopeBlock extends CopycatFacingBlock {
    public CopycatSlopeBlock(Properties properties) {
        super(properties);
    }
}
