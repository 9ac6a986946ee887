/*
 * Decides per compressed buffer whether to decode it when seeking to a requested time; a
 * codec-name factory picks the policy.
 */
package com.ixnevex.cxengine.implement.policy;

import java.nio.ByteBuffer;

public interface CXDecodePolicy {
    static String TAG = "DecPolicy";

    public boolean needDecode(ByteBuffer buffer, CXDecodePolicy.BufferInfo info, long req_pts);
    public void reset();

    public static class BufferInfo {
        public long presentationTimeUs;
        public int flag;
    }

    class Factory {
        static public CXDecodePolicy create(String codec) {
            // The codec string must not be null; AVC gets the reference-B policy and any other
            // codec gets the shared no-skip policy.
            if (codec.compareTo("video/avc") == 0) {
                return new CXDecodePolicyH264.DecodeRefB();
            }
            else {
                return CXDecodePolicyNoSkip.instance;
            }
        }
    }
}
