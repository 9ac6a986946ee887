package com.facebook.imagepipeline.webp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Fresco 0.8.1's WebPImage, whose decoder is a native library that does not load on
 * a desktop JVM (the rest of Fresco is the served AAR). It reads the WebP container in Java: the
 * canvas size (VP8X), and each animation frame (ANMF) with its offset, size, duration and image
 * data; a still image is one frame. Frames are decoded by android.graphics.BitmapFactory. Only the
 * members the project calls.
 */
public class WebPImage {

    private final int width;
    private final int height;
    private final List<WebPFrame> frames;

    private WebPImage(int width, int height, List<WebPFrame> frames) {
        this.width = width;
        this.height = height;
        this.frames = frames;
    }

    /**
     * Reads an encoded WebP file; a buffer that is not one gives IllegalArgumentException.
     */
    public static WebPImage create(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 12 || !"RIFF".equals(fourCC(buffer, 0)) || !"WEBP".equals(fourCC(buffer, 8))) {
            throw new IllegalArgumentException("not a WebP image");
        }
        int width = 0;
        int height = 0;
        List<WebPFrame> frames = new ArrayList<>();
        boolean still = false;
        int pos = 12;
        while (pos + 8 <= bytes.length) {
            String id = fourCC(buffer, pos);
            int size = buffer.getInt(pos + 4);
            int data = pos + 8;
            if (size < 0 || data + size > bytes.length) {
                throw new IllegalArgumentException("truncated WebP chunk " + id);
            }
            if ("VP8X".equals(id)) {
                width = uint24(buffer, data + 4) + 1;
                height = uint24(buffer, data + 7) + 1;
            } else if ("ANMF".equals(id)) {
                int x = uint24(buffer, data) * 2;
                int y = uint24(buffer, data + 3) * 2;
                int w = uint24(buffer, data + 6) + 1;
                int h = uint24(buffer, data + 9) + 1;
                int duration = uint24(buffer, data + 12);
                byte[] frameData = new byte[size - 16];
                System.arraycopy(bytes, data + 16, frameData, 0, frameData.length);
                frames.add(new WebPFrame(x, y, w, h, duration, standalone(frameData, w, h)));
            } else if ("VP8 ".equals(id) && size >= 10 && width == 0) {
                // key frame header: start code, then 14-bit width and height
                width = buffer.getShort(data + 6) & 0x3fff;
                height = buffer.getShort(data + 8) & 0x3fff;
                still = true;
            } else if ("VP8L".equals(id) && size >= 5 && width == 0) {
                // signature byte, then 14-bit width-1 and height-1
                int bits = buffer.getInt(data + 1);
                width = (bits & 0x3fff) + 1;
                height = ((bits >> 14) & 0x3fff) + 1;
                still = true;
            } else if ("VP8 ".equals(id) || "VP8L".equals(id)) {
                still = true;
            }
            pos = data + size + (size & 1);
        }
        if (frames.isEmpty()) {
            if (!still) {
                throw new IllegalArgumentException("WebP image without frames");
            }
            frames.add(new WebPFrame(0, 0, width, height, 0, bytes));
        }
        return new WebPImage(width, height, frames);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameCount() {
        return frames.size();
    }

    /**
     * Total length of one loop, ms.
     */
    public int getDuration() {
        int sum = 0;
        for (WebPFrame frame : frames) {
            sum += frame.getDurationMs();
        }
        return sum;
    }

    public int[] getFrameDurations() {
        int[] durations = new int[frames.size()];
        for (int i = 0; i < durations.length; i++) {
            durations[i] = frames.get(i).getDurationMs();
        }
        return durations;
    }

    public WebPFrame getFrame(int index) {
        return frames.get(index);
    }

    private static String fourCC(ByteBuffer buffer, int pos) {
        byte[] id = new byte[4];
        for (int i = 0; i < 4; i++) {
            id[i] = buffer.get(pos + i);
        }
        return new String(id, java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static int uint24(ByteBuffer buffer, int pos) {
        return (buffer.get(pos) & 0xff) | (buffer.get(pos + 1) & 0xff) << 8 | (buffer.get(pos + 2) & 0xff) << 16;
    }

    /**
     * A frame's chunks (ALPH? then VP8/VP8L) as a WebP file of their own; with an alpha chunk a
     * VP8X header saying so comes first.
     */
    private static byte[] standalone(byte[] frameChunks, int w, int h) {
        boolean alpha = frameChunks.length >= 4 && frameChunks[0] == 'A' && frameChunks[1] == 'L'
                && frameChunks[2] == 'P' && frameChunks[3] == 'H';
        int header = alpha ? 18 : 0;
        ByteBuffer out = ByteBuffer.allocate(12 + header + frameChunks.length).order(ByteOrder.LITTLE_ENDIAN);
        out.put(new byte[]{'R', 'I', 'F', 'F'});
        out.putInt(4 + header + frameChunks.length);
        out.put(new byte[]{'W', 'E', 'B', 'P'});
        if (alpha) {
            out.put(new byte[]{'V', 'P', '8', 'X'});
            out.putInt(10);
            out.put((byte) 0x10);
            out.put(new byte[3]);
            putUint24(out, w - 1);
            putUint24(out, h - 1);
        }
        out.put(frameChunks);
        return out.array();
    }

    private static void putUint24(ByteBuffer out, int value) {
        out.put((byte) value);
        out.put((byte) (value >> 8));
        out.put((byte) (value >> 16));
    }
}
