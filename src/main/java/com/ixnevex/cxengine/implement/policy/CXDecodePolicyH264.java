/*
 * Skips H.264 frames that sort before both the last decoded frame and the requested time, while
 * the last decoded frame is not past that time. It reads the NAL header and slice type to name the
 * frame and, in the DecodeRefB subclass, always decodes reference B slices. State is the last
 * decoded pts, so reset must be called between seeks.
 */
package com.ixnevex.cxengine.implement.policy;

import android.util.Log;

import com.ixnevex.cxengine.helper.BitstreamReader;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class CXDecodePolicyH264 implements CXDecodePolicy {
    private long lastFramePts = -1;

    @Override
    public boolean needDecode(ByteBuffer buffer, CXDecodePolicy.BufferInfo info, long req_pts) {
        long pts = info.presentationTimeUs;

        // Slice parsing assumes a 4-byte start code before the NAL header.
        if (buffer.limit() <= 5) {
            // too short to hold a slice header, always decode
            return true;
        }

        // byte 4 is the NAL header, the slice header starts at byte 5
        ByteBuffer sb = buffer.slice();
        byte nal_ref_idc = buffer.get(4);
        ((Buffer) sb).position(5);

        bitstreamReader.setByteBuffer(sb);
        // first_mb_in_slice
        bitstreamReader.readUE();
        // H.264 slice types 0 to 4 are P, B, I, SP, SI, and 5 to 9 repeat them.
        int slice_type = (int)bitstreamReader.readUE();

        String frame_type = this.sliceTypeName(nal_ref_idc, slice_type);
        // Bits 0x60 of the NAL header are nal_ref_idc; nonzero marks a reference picture.
        boolean isRefB = (nal_ref_idc & 0x60) != 0 && (slice_type == 1 || slice_type == 6);
        isRefB = isRefB && this.decodeRefB();

        // Skipped only when lastFramePts <= req_pts, pts < lastFramePts, pts < req_pts and not
        // reference B; e.g. req 1000, last 500: pts 400 is skipped, pts 600 is decoded. The
        // initial -1 lets the first non-negative pts through.
        if (!(lastFramePts > req_pts || pts >= lastFramePts || pts >= req_pts || isRefB)) {
            Log.i(TAG, String.format("read frame, %7s, req_pts=%d, pts=%d, last_pts=%d, diff=%d skip", frame_type, req_pts, pts, lastFramePts, pts-lastFramePts));
            return false;
        }

        Log.i(TAG, String.format("read frame, %7s, req_pts=%d, pts=%d, last_pts=%d, diff=%d, dec", frame_type, req_pts, pts, lastFramePts, pts-lastFramePts));
        lastFramePts = pts;

        bitstreamReader.close();
        ((Buffer) buffer).rewind();
        return true;
    }

    @Override
    public void reset() {
        lastFramePts = -1;
        bitstreamReader.close();
    }

    private static final String unknown_frame = "unknown";
    private static final String i_frame = "I";
    private static final String p_frame = "P";
    private static final String b_frame = "B";
    private static final String b_ref_frame = "B+ref";
    private static final String sp_frame = "SP";
    private static final String si_frame = "SI";

    private String sliceTypeName(int nal_ref_idc, int slice_type) {
        String frame_type = unknown_frame;

        switch (slice_type)
        {
            case 5:
            case 0:
                frame_type = p_frame;
                break;
            case 1:
                frame_type = b_frame;
                if ((nal_ref_idc & 0x60) != 0) {
                    frame_type = b_ref_frame;
                }
                break;
            case 6:
                frame_type = b_frame;
                if ((nal_ref_idc & 0x60) != 0) {
                    frame_type = b_ref_frame;
                }
                break;
            case 2:
            case 7:
                frame_type = i_frame;
                break;
            case 4:
            case 9:
                frame_type = si_frame;
                break;
            case 3:
            case 8:
                frame_type = sp_frame;
                break;
            default:
                Log.i(TAG, "frame_type");
                break;
        }
        return frame_type;
    }

    /**
     * Base policy leaves reference B frames to the pts test; DecodeRefB overrides this to true.
     */
    public boolean decodeRefB() {
        return false;
    }

    static class DecodeRefB extends CXDecodePolicyH264 {

        @Override
        public boolean decodeRefB() {
            return true;
        }
    }

    private BitstreamReader bitstreamReader = new BitstreamReader();
}
