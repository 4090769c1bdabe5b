package com.ak.android.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {
    /**
     * A single digest is shared by every method, and MessageDigest is not thread-safe, so calls
     * must not overlap. If MD5 is unavailable the digest stays null and every hash call throws.
     */
    protected static MessageDigest digest = null;
    /** Table of digits of a hexidecimal number. */
    protected static char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logger.logException(e);
        }
    }

    public static String md5File(File fin) throws IOException {
        FileInputStream in = new FileInputStream(fin);
        DigestInputStream din = new DigestInputStream(in, digest);
        byte[] buffer = new byte[1024 * 256];
        try {
            // DigestInputStream feeds every byte it reads into the digest. The loop reads the file
            // to the end in 256 KB chunks.
            while (din.read(buffer) > 0)
                ;

            digest = din.getMessageDigest();
        } catch (IOException e) {
            // Drops the partial data from the shared digest, so the next hash starts clean.
            digest.reset();
            throw e;
        } finally {
            CollectionUtils.closeQuietly(din);
            CollectionUtils.closeQuietly(in);
        }

        // digest() resets the shared instance for the next call. It returns 16 bytes, which become
        // 32 hex characters.
        byte[] bytes = digest.digest();
        return toHexLength(bytes, bytes.length);
    }

    public static String md5String(final String s) {
        // getBytes() uses the platform default charset, so non-ASCII input can hash differently
        // across devices.
        byte[] bytes = digest.digest(s.getBytes());
        StringBuffer hash = new StringBuffer();
        for (int i=0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            // Pads values below 0x10, so 0x0a becomes "0a" rather than "a" and every byte gives
            // two digits.
            if (b < 0x10) {
                hash.append('0');
            }

            hash.append(Integer.toHexString(b));
        }

        return hash.toString();
    }

    /**
     * Converts a byte array to hex string. .
     *
     * @param bytes
     *            The byte array containing the hex digest.
     * @return A string with the hex version of <code>bytes</code>
     */
    private static String toHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            appendHexByte(bytes[i], buffer);
        }

        return buffer.toString();
    }

    /**
     * Converts the first <code>length</code> bytes of <code>bytes</code> to a
     * hex string. .
     *
     * @param bytes
     *            The byte array containing the hex digest.
     * @param length
     *            The number of bytes to convert.
     * @return A string with the hex version of <code>bytes</code>
     */
    private static String toHexLength(byte[] bytes, int length) {
        // length must not exceed bytes.length.
        StringBuffer buffer = new StringBuffer(length * 2);
        for (int i = 0; i < length; i++) {
            appendHexByte(bytes[i], buffer);
        }

        return buffer.toString();
    }

    /**
     * Appends the two hex digits of a byte to a buffer.
     *
     * @param b
     *            The byte to convert.
     * @param buffer
     *            The buffer the digits are appended to.
     */
    private static void appendHexByte(byte b, StringBuffer buffer) {
        // For example, byte 0xA5 (-91) gives high digit 0xa and low digit 5, so "a5" is appended.
        // Masking with 0xf0 before the shift keeps the sign bits out of the index.
        int lowDigit = b & 0xf;
        int highDigit = (b & 0xf0) >> 4;
        char lowChar = HEX_DIGITS[lowDigit];
        char highChar = HEX_DIGITS[highDigit];
        buffer.append(highChar);
        buffer.append(lowChar);
    }

    private static String md5OfPath(final String path) throws IOException {
        return md5File(new File(path));
    }
}
