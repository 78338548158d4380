// Stand-in for the Sunshine lock library's hex helper (not available here): plain hex <-> bytes/text conversions.
package com.fitsleep.sunshinelibrary.utils;

public class HexUtil {

    /** "0a1B" -> {0x0a, 0x1b} */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** {0x0a, 0x1b} -> "0a1b" */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** "56312e30" -> "V1.0" (each byte one ASCII character) */
    public static String convertHexToString(String hex) {
        StringBuilder sb = new StringBuilder();
        for (byte b : hexStringToBytes(hex)) {
            sb.append((char) (b & 0xFF));
        }
        return sb.toString();
    }

    /** "V1.0" -> "56312e30" */
    public static String convertStringToHex(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            sb.append(String.format("%02x", (int) c));
        }
        return sb.toString();
    }
}
