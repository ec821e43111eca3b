// Stand-in for Copycats+ (com.copycatsplus.copycats): content.copycat.stairs.CopycatStairsBlock (matched by its class name).
package com.copycatsplus.copycats.content.copycat.stairs;

import com.copycatsplus.copycats.foundation.CopycatFacingBlock;

public class CopycatStairsBlock extends CopycatFacingBlock {
    public CopycatStairsBlock(Properties properties) {
        super(properties);
    }
}
