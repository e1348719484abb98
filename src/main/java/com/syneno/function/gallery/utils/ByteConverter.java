/*
 * Static helpers that write numbers as big-endian bytes and read them back.
 */
package com.syneno.function.gallery.utils;

/**
 * Big-endian conversions between numbers and bytes for the vault record (PhotoInfoCodec).
 */
public final class ByteConverter {

    private ByteConverter() {
    }

    public static byte[] intToBytes(int value) {
        // Example: 0x01020304 becomes {1, 2, 3, 4}, with the most significant byte first.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    public static int bytesToInt(byte[] bytes) {
        // Reads only the first four bytes. Masking with 0xFF keeps a negative byte such as -1 from
        // sign-extending, so it counts as 255.
        return (bytes[0] & 0xFF) << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF);
    }

    public static long bytesToLong(byte[] bytes) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = value << 8 | (bytes[i] & 0xFF);
        }
        return value;
    }

    public static byte intToByte(int value) {
        return (byte) value;
    }

    public static int byteToInt(byte value) {
        // Example: byte -1 gives 255, so results range from 0 to 255.
        return value & 0xFF;
    }
}
