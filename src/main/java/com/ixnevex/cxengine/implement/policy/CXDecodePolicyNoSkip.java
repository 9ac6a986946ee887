/*
 * Decodes every buffer; it keeps no state, so reset does nothing and one shared instance serves
 * all callers.
 */
package com.ixnevex.cxengine.implement.policy;

import java.nio.ByteBuffer;

class CXDecodePolicyNoSkip implements CXDecodePolicy {

    public static CXDecodePolicyNoSkip instance = new CXDecodePolicyNoSkip();

    @Override
    public boolean needDecode(ByteBuffer buffer, BufferInfo info, long req_pts) {
        return true;
    }

    @Override
    public void reset() {

    }
}
