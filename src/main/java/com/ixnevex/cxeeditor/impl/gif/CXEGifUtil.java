/*
 * Writes an animated GIF by hand. createGifFile samples the video every 100 ms, writeHeader writes
 * the screen size, the fixed palette and an endless loop, and writeFrame adds each scaled frame as
 * an image whose pixels lzw compresses. The palette order and the index lzw computes must agree:
 * both read an index as three red bits, three green bits and two blue bits. Any failure deletes
 * the partly written file.
 */
package com.ixnevex.cxeeditor.impl.gif;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Turns a video into an animated GIF: ten frames a second taken from the video, scaled to the
 * given size, in a fixed 256 colour palette (3 bits red, 3 green, 2 blue), looping forever.
 */
public class CXEGifUtil {
    private static final int FRAME_MS = 100;
    private static final CXEGifUtil instance = new CXEGifUtil();

    public static CXEGifUtil getInstance() {
        return instance;
    }

    public void createGifFile(String videoPath, String gifPath, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try (OutputStream out = new FileOutputStream(gifPath)) {
            retriever.setDataSource(videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration gives 0, so no frame is taken and the file holds only the header
            // and the trailer.
            long durationMs = duration == null ? 0 : Long.parseLong(duration);
            writeHeader(out, width, height);
            for (long ms = 0; ms < durationMs; ms += FRAME_MS) {
                // getFrameAtTime takes microseconds, so the milliseconds are multiplied by 1000.
                Bitmap frame = retriever.getFrameAtTime(ms * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame != null) {
                    writeFrame(out, Bitmap.createScaledBitmap(frame, width, height, true));
                }
            }
            out.write(0x3b);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            new File(gifPath).delete();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void writeHeader(OutputStream out, int width, int height) throws IOException {
        out.write("GIF89a".getBytes());
        writeShort(out, width);
        writeShort(out, height);
        out.write(0xf7); // global colour table of 256 entries
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            // The index is RRRGGGBB. For example i = 0xff gives 255, 255, 255, and i = 0x20 gives
            // red 1 * 255 / 7 = 36.
            out.write((i >> 5) * 255 / 7);
            out.write(((i >> 2) & 7) * 255 / 7);
            out.write((i & 3) * 255 / 3);
        }
        // Application extension whose sub-block holds the loop count 0, which makes viewers repeat
        // forever.
        out.write(new byte[]{0x21, (byte) 0xff, 11});
        out.write("NETSCAPE2.0".getBytes());
        out.write(new byte[]{3, 1, 0, 0, 0});
    }

    private void writeFrame(OutputStream out, Bitmap frame) throws IOException {
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        out.write(new byte[]{0x21, (byte) 0xf9, 4, 0});
        // GIF delays count hundredths of a second, so 100 ms becomes 10.
        writeShort(out, FRAME_MS / 10);
        out.write(new byte[]{0, 0, 0x2c});
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, w);
        writeShort(out, h);
        out.write(0);
        // Minimum code size 8 matches the 256 colour palette and the clear code 256 in lzw.
        out.write(8);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        lzw(pixels, data);
        byte[] bytes = data.toByteArray();
        // Data goes out in sub-blocks of at most 255 bytes, each led by its length. 600 bytes
        // become 255, 255 and 90, then a 0 ends the image.
        for (int i = 0; i < bytes.length; i += 255) {
            int n = Math.min(255, bytes.length - i);
            out.write(n);
            out.write(bytes, i, n);
        }
        out.write(0);
    }

    /** LZW coding of the frame's palette indexes, with 8 bit minimum code size. */
    private void lzw(int[] pixels, ByteArrayOutputStream out) {
        final int clear = 256, end = 257;
        HashMap<Integer, Integer> table = new HashMap<>();
        LzwWriter writer = new LzwWriter(out);
        writer.write(clear);
        int prefix = -1;
        for (int p : pixels) {
            // Keeps the top three bits of red and green and the top two bits of blue. For example
            // 0xFFFF8000 gives 0xe0 | 0x10 | 0 = 0xf0.
            int index = ((p >> 16) & 0xe0) | ((p >> 11) & 0x1c) | ((p >> 6) & 3);
            if (prefix < 0) {
                prefix = index;
                continue;
            }
            Integer code = table.get(prefix << 8 | index);
            if (code != null) {
                prefix = code;
                continue;
            }
            writer.write(prefix);
            if (writer.next < 4096) {
                table.put(prefix << 8 | index, writer.next++);
            } else {
                // Table full: the decoder is told to start again with 9 bit codes.
                table.clear();
                writer.next = 258;
                writer.restart = true;
                writer.write(clear);
            }
            prefix = index;
        }
        if (prefix >= 0) {
            writer.write(prefix);
        }
        writer.write(end);
        writer.flush();
    }

    /** Packs codes LSB first; the code width grows as the decoder's table does. */
    private static class LzwWriter {
        final ByteArrayOutputStream out;
        /**
         * Codes start 9 bits wide, and 258 is the first free code after clear and end.
         */
        int bits = 9, next = 258, acc, accBits;
        boolean restart;

        LzwWriter(ByteArrayOutputStream out) {
            this.out = out;
        }

        void write(int code) {
            acc |= code << accBits;
            accBits += bits;
            while (accBits >= 8) {
                out.write(acc & 0xff);
                acc >>>= 8;
                accBits -= 8;
            }
            // The clear code itself goes out at the old width; only the codes after it start again
            // at 9 bits.
            if (restart) {
                bits = 9;
                restart = false;
            } else if (bits < 12 && next > (1 << bits) - 1) {
                bits++;
            }
        }

        void flush() {
            if (accBits > 0) {
                out.write(acc & 0xff);
            }
        }
    }

    private void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }
}
