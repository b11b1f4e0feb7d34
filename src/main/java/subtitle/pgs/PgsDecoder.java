/*
 * Decodes one sample of bitmap subtitle data, made of typed segments, into cues. decode optionally
 * zlib-inflates the input and then walks its segments in order. Palette, object-data and window
 * segments fill a shared PgsBitmapBuilder, and a type-128 segment turns the builder's state into a
 * bitmap cue and clears it. The builder is reset at the start of every decode, so state never
 * carries across samples, and all cues found are wrapped in a PgsSubtitle.
 */
package subtitle.pgs;

import text.Cue;
import text.Subtitle;
import text.SubtitleDecoderBase;

import android.graphics.Bitmap;

import util.ParsableBuffer;
import util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.Inflater;

public final class PgsDecoder extends SubtitleDecoderBase {

    private final ParsableBuffer inputBuffer;
    private final ParsableBuffer inflatedBuffer;
    private final PgsBitmapBuilder builder;

    /**
     * Created on the first compressed input and reused by later decodes.
     */
    private Inflater inflater;

    public PgsDecoder() {
        super("PgsDecoder");
        inputBuffer = new ParsableBuffer();
        inflatedBuffer = new ParsableBuffer();
        builder = new PgsBitmapBuilder();
    }

    @Override
    protected Subtitle decode(byte[] data, int size, boolean reset) {
        inputBuffer.reset(data, size);
        inflateIfNeeded(inputBuffer);
        builder.reset();

        ArrayList cues = new ArrayList();
        // Three bytes is a full segment header (one type byte and a two-byte length); shorter
        // leftovers are ignored.
        while (inputBuffer.bytesLeft() >= 3) {
            Cue cue = decodeSegment(inputBuffer, builder);
            if (cue != null) {
                cues.add(cue);
            }
        }
        return new PgsSubtitle(Collections.unmodifiableList(cues));
    }

    private void inflateIfNeeded(ParsableBuffer buffer) {
        // 120 (0x78) is the first byte of a zlib stream
        if (buffer.bytesLeft() <= 0 || buffer.peekUnsignedByte() != 120) {
            return;
        }
        if (inflater == null) {
            inflater = new Inflater();
        }
        // If inflation fails, the buffer is left as it was and is parsed uncompressed.
        if (Util.inflate(buffer, inflatedBuffer, inflater)) {
            // Parsing continues over the inflated bytes, which live in inflatedBuffer's array.
            buffer.reset(inflatedBuffer.getData(), inflatedBuffer.limit());
        }
    }

    private static Cue decodeSegment(ParsableBuffer buffer, PgsBitmapBuilder builder) {
        int limit = buffer.limit();
        int type = buffer.readUnsignedByte();
        int size = buffer.readUnsignedShort();
        int next = size + buffer.getPosition();
        Cue cue = null;
        // A segment whose declared length runs past the data ends parsing: jumping to the limit
        // leaves no bytes, so the loop in decode stops.
        if (next > limit) {
            buffer.setPosition(limit);
            return null;
        }
        switch (type) {
            case 21:
                builder.readObjectData(buffer, size);
                break;
            case 20:
                builder.readPalette(buffer, size);
                break;
            case 22:
                builder.readWindowDefinition(buffer, size);
                break;
            case 128:
                // The cue is built from everything gathered since the last reset, then the builder
                // is cleared for the next set.
                cue = builder.build();
                builder.reset();
                break;
        }
        // Always moves to the declared end, so unknown types and handlers that return early or
        // read less than size leave the stream aligned on the next header.
        buffer.setPosition(next);
        return cue;
    }

    /**
     * Collects one object's pieces across segments. build needs the video size, the object size,
     * complete object data and a palette, and yields null otherwise.
     */
    private static final class PgsBitmapBuilder {
        private final ParsableBuffer objectData;
        private final int[] palette;
        private int videoWidth;
        private int videoHeight;
        private int objectWidth;
        private int objectHeight;
        private int windowX;
        private int windowY;
        private boolean paletteReady;

        public PgsBitmapBuilder() {
            objectData = new ParsableBuffer();
            palette = new int[256];
        }

        private void readObjectData(ParsableBuffer buffer, int segmentLength) {
            if (segmentLength < 4) {
                return;
            }
            buffer.skipBytes(3);
            // The 0x80 bit of the flag byte marks the first fragment, which also carries a 24-bit
            // total length plus width and height, seven bytes in all.
            boolean firstFragment = (buffer.readUnsignedByte() & 128) != 0;
            int remainingLength = segmentLength - 4;
            if (firstFragment) {
                if (remainingLength < 7) {
                    return;
                }
                int totalLength = buffer.readUnsignedInt24();
                if (totalLength < 4) {
                    return;
                }
                objectWidth = buffer.readUnsignedShort();
                objectHeight = buffer.readUnsignedShort();
                // The total length includes the four width and height bytes, so the buffer is
                // sized for the rest; e.g. 1,004 leaves 1,000 bytes of run-length data.
                objectData.resetSize(totalLength - 4);
                remainingLength -= 7;
            }
            int start = objectData.getPosition();
            int end = objectData.limit();
            if (start >= end || remainingLength <= 0) {
                return;
            }
            // Later fragments append at the current position, clamped to the space left, so build
            // only succeeds once the position reaches the limit.
            int bytesToRead = Math.min(remainingLength, end - start);
            buffer.readBytes(objectData.getData(), start, bytesToRead);
            objectData.setPosition(start + bytesToRead);
        }

        private void readWindowDefinition(ParsableBuffer buffer, int segmentLength) {
            // Reads the 2 + 2 + 11 + 2 + 2 = 19 bytes this layout spans.
            if (segmentLength < 19) {
                return;
            }
            videoWidth = buffer.readUnsignedShort();
            videoHeight = buffer.readUnsignedShort();
            buffer.skipBytes(11);
            windowX = buffer.readUnsignedShort();
            windowY = buffer.readUnsignedShort();
        }

        private void readPalette(ParsableBuffer buffer, int segmentLength) {
            // A valid palette is two header bytes plus five bytes per entry, so the length mod 5
            // is 2; e.g. 17 bytes gives 17 / 5 = 3 entries.
            if (segmentLength % 5 != 2) {
                return;
            }
            buffer.skipBytes(2);
            // Clearing first leaves every entry not listed as 0, fully transparent.
            Arrays.fill(palette, 0);
            int entries = segmentLength / 5;
            for (int index = 0; index < entries; index++) {
                int entryId = buffer.readUnsignedByte();
                int luminance = buffer.readUnsignedByte();
                int crvalue = buffer.readUnsignedByte();
                int cbvalue = buffer.readUnsignedByte();
                int alpha = buffer.readUnsignedByte();
                double y = luminance;
                double cr = crvalue - 128;
                double cb = cbvalue - 128;
                // Converts Y, Cr and Cb to RGB with BT.601 coefficients, clamps each channel to
                // 0–255 and packs them as ARGB with the entry's alpha.
                palette[entryId] =
                        (Util.clamp((int) (y + (1.402 * cr)), 0, 255) << 16)
                                | (alpha << 24)
                                | (Util.clamp((int) (y - (0.34414 * cb) - (cr * 0.71414)), 0, 255) << 8)
                                | Util.clamp((int) (y + (cb * 1.772)), 0, 255);
            }
            paletteReady = true;
        }

        public Cue build() {
            if (videoWidth == 0
                    || videoHeight == 0
                    || objectWidth == 0
                    || objectHeight == 0
                    || objectData.limit() == 0
                    || objectData.getPosition() != objectData.limit()
                    || !paletteReady) {
                return null;
            }
            long pixelCount = (long) objectWidth * objectHeight;
            // Width and height are 16-bit, so their product is taken as long and rejected if it
            // would not fit an int array.
            if (pixelCount > Integer.MAX_VALUE - 8) {
                return null;
            }
            objectData.setPosition(0);
            int rleSize = (int) pixelCount;
            int[] rle = new int[rleSize];
            for (int position = 0; position < rleSize && objectData.bytesLeft() > 0; ) {
                // A nonzero byte is a single pixel of that palette colour.
                int colorId = objectData.readUnsignedByte();
                if (colorId != 0) {
                    rle[position++] = palette[colorId];
                    continue;
                }
                int optimizedRun = objectData.readUnsignedByte();
                // A zero pair writes nothing, and decoding continues at the same position.
                if (optimizedRun == 0) {
                    continue;
                }
                // Bit 0x40 selects a 14-bit length built with the next byte; otherwise the low six
                // bits are the length. Bit 0x80 means a colour byte follows; otherwise the run is
                // 0. E.g. 0x00 0xC1 0x2C 0x05 fills 300 pixels with palette[5].
                int runLength = (optimizedRun & 64) == 0
                        ? optimizedRun & 63
                        : ((optimizedRun & 63) << 8) | objectData.readUnsignedByte();
                int color = (optimizedRun & 128) == 0 ? 0 : palette[objectData.readUnsignedByte()];
                // Runs are clipped at the end of the image, and pixels never reached stay 0.
                int runEnd = Math.min(position + runLength, rleSize);
                Arrays.fill(rle, position, runEnd, color);
                position = runEnd;
            }
            Bitmap bitmap =
                    Bitmap.createBitmap(rle, objectWidth, objectHeight, Bitmap.Config.ARGB_8888);
            // Position, line, width and height are fractions of the video size with start anchors;
            // e.g. windowX 480 of 1920 gives position 0.25.
            return new Cue.Builder()
                    .setBitmap(bitmap)
                    .setPosition((float) windowX / videoWidth)
                    .setPositionAnchor(0)
                    .setLine((float) windowY / videoHeight, 0)
                    .setLineAnchor(0)
                    .setSize((float) objectWidth / videoWidth)
                    .setBitmapHeight((float) objectHeight / videoHeight)
                    .build();
        }

        public void reset() {
            videoWidth = 0;
            videoHeight = 0;
            objectWidth = 0;
            objectHeight = 0;
            windowX = 0;
            windowY = 0;
            // An empty object buffer makes build return null until a new first fragment arrives.
            objectData.resetSize(0);
            paletteReady = false;
        }
    }
}
