/*
 * Holds a byte array with a read position and a limit, and hands out unsigned big-endian values as
 * the position advances. reset keeps the caller's array as it is, and its limit may be below the
 * array's length. Reads are bounded only by the array, not by the limit.
 */
package util;

/** A byte array read big-endian from a position up to a limit. */
public final class ParsableBuffer {
    private byte[] data = new byte[0];
    private int position;
    private int limit;

    public void reset(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        position = 0;
    }

    /** Replaces the data with a zeroed array of {@code size} bytes, read from position 0. */
    public void resetSize(int size) {
        reset(new byte[size], size);
    }

    public int bytesLeft() {
        return limit - position;
    }

    public int limit() {
        return limit;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public byte[] getData() {
        return data;
    }

    public int peekUnsignedByte() {
        return data[position] & 0xFF;
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    public int readUnsignedShort() {
        // Java evaluates the left read first, so that byte becomes the high one: bytes 0x01 and
        // 0x02 give 0x0102, which is 258.
        return readUnsignedByte() << 8 | readUnsignedByte();
    }

    public int readUnsignedInt24() {
        return readUnsignedShort() << 8 | readUnsignedByte();
    }

    public void skipBytes(int count) {
        position += count;
    }

    public void readBytes(byte[] buffer, int offset, int length) {
        System.arraycopy(data, position, buffer, offset, length);
        position += length;
    }
}
