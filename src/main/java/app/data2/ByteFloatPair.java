package app.data2;

/**
 * Plain holder for two byte values and two float values.
 */
public final class ByteFloatPair {
    public byte byteX;
    public byte byteY;
    public float floatX;
    public float floatY;
}
