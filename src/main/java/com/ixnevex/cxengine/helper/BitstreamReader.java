package com.ixnevex.cxengine.helper;

import java.nio.ByteBuffer;

/**
 * Reads an H.264 bitstream (an RBSP: emulation-prevention bytes 00 00 03 are skipped) bit by bit,
 * from the buffer's position.
 */
public class BitstreamReader {
    private ByteBuffer buffer;
    private int current;
    private int bitsLeft;
    private int zeros;

    public void setByteBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
        this.bitsLeft = 0;
        this.zeros = 0;
    }

    /** Next bit, 0 past the end of the buffer. */
    private int readBit() {
        if (bitsLeft == 0) {
            if (buffer == null || !buffer.hasRemaining()) {
                return 0;
            }
            current = buffer.get() & 0xff;
            if (zeros >= 2 && current == 3 && buffer.hasRemaining()) {
                current = buffer.get() & 0xff;
                zeros = 0;
            }
            zeros = current == 0 ? zeros + 1 : 0;
            bitsLeft = 8;
        }
        bitsLeft--;
        return (current >> bitsLeft) & 1;
    }

    private long readBits(int count) {
        long value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 1) | readBit();
        }
        return value;
    }

    /** Unsigned Exp-Golomb code ue(v). */
    public long readUE() {
        int leadingZeros = 0;
        while (readBit() == 0 && leadingZeros < 32) {
            leadingZeros++;
        }
        return (1L << leadingZeros) - 1 + readBits(leadingZeros);
    }

    public void close() {
        buffer = null;
        bitsLeft = 0;
        zeros = 0;
    }
}
