/*
 * Applies the same pts skip rule as the H.264 policy, without parsing slices. Only lastFramePts
 * affects the decision, and only decoded frames advance it.
 */
package com.ixnevex.cxengine.implement.policy;

import java.nio.ByteBuffer;

class CXDecodePolicyPTS implements CXDecodePolicy {
    long lastFramePts = -1;
    long lastTestPts = -1;

    @Override
    public boolean needDecode(ByteBuffer buffer, CXDecodePolicy.BufferInfo info, long req_pts) {
        long pts = info.presentationTimeUs;
        if (!(lastFramePts > req_pts || pts >= lastFramePts || pts >= req_pts)) {
            lastTestPts = pts;
            return false;
        }

        lastFramePts = pts;
        lastTestPts = pts;
        return true;
    }

    @Override
    public void reset() {
        lastFramePts = -1;
    }
}
