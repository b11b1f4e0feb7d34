/*
 * An immutable cue whose values are collected on a Builder and copied over by build, so changing
 * the builder afterwards leaves cues already built as they were. Any setter that is never called
 * leaves its value at 0, or the bitmap at null.
 */
package text;

import android.graphics.Bitmap;

/** A bitmap cue placed as fractions of the video size. */
public final class Cue {
    public final Bitmap bitmap;
    public final float position;
    public final int positionAnchor;
    public final float line;
    public final int lineType;
    public final int lineAnchor;
    public final float size;
    public final float bitmapHeight;

    private Cue(Builder b) {
        bitmap = b.bitmap;
        position = b.position;
        positionAnchor = b.positionAnchor;
        line = b.line;
        lineType = b.lineType;
        lineAnchor = b.lineAnchor;
        size = b.size;
        bitmapHeight = b.bitmapHeight;
    }

    public static final class Builder {
        private Bitmap bitmap;
        private float position;
        private int positionAnchor;
        private float line;
        private int lineType;
        private int lineAnchor;
        private float size;
        private float bitmapHeight;

        /**
         * The bitmap is stored by reference, so the cue shares it instead of copying its pixels.
         */
        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setPosition(float position) {
            this.position = position;
            return this;
        }

        public Builder setPositionAnchor(int positionAnchor) {
            this.positionAnchor = positionAnchor;
            return this;
        }

        /**
         * The line and its type are set in one call, so this setter never changes one without the
         * other.
         */
        public Builder setLine(float line, int lineType) {
            this.line = line;
            this.lineType = lineType;
            return this;
        }

        public Builder setLineAnchor(int lineAnchor) {
            this.lineAnchor = lineAnchor;
            return this;
        }

        public Builder setSize(float size) {
            this.size = size;
            return this;
        }

        public Builder setBitmapHeight(float bitmapHeight) {
            this.bitmapHeight = bitmapHeight;
            return this;
        }

        /**
         * Each call makes a new Cue from the builder's current values, so one builder can produce
         * several cues.
         */
        public Cue build() {
            return new Cue(this);
        }
    }
}
