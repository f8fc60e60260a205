package com.velronia.facebookvideodownloader.util;

/**
 * Sizes use binary units, so 1 MB is 1,048,576 bytes and 1 KB is 1,024 bytes.
 */
public class CapacityUtil {

    public static final int MB_BYTES = 1024 * 1024;
    public static final int KB_BYTES = 1024;

    public static String parseCapacityToMB(long byteLength){
        long mb = byteLength / MB_BYTES;
        // Hundredths of a MB, two digits: 1,572,864 bytes gives mb 1 and dot 50, so "1.50M".
        long dot = byteLength % MB_BYTES * 100 / MB_BYTES;
        return String.format("%s.%02dM", mb, dot);
    }

    public static String parseCapacityToKB(long byteLength){
        long kb = byteLength / KB_BYTES;
        long dot = byteLength % KB_BYTES * 100 / KB_BYTES;
        return String.format("%s.%02d", kb, dot);
    }

}
