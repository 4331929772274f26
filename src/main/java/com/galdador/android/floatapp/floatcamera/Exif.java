/*
 * Gets the picture orientation in degrees from a JPEG's EXIF data. The public getOrientation walks
 * the JPEG marker segments until it reaches an APP1 segment that carries the Exif identifier. It
 * then passes the TIFF block that follows to the private overload, which reads the byte order,
 * finds IFD0 and scans its 12-byte entries for tag 0x0112. read builds unsigned big- or
 * little-endian integers of up to four bytes. Each malformed or missing piece gives 0.
 */
package com.galdador.android.floatapp.floatcamera;

import android.util.Log;

/**
 * Reads the orientation tag from the EXIF block of a JPEG.
 */
public class Exif {
    private static final String TAG = "CameraExif";
    private static final int TAG_ORIENTATION = 0x0112;

    private Exif() {
    }

    /**
     * The EXIF orientation in degrees: 0, 90, 180 or 270. A JPEG without the tag, or data that is
     * not a JPEG, gives 0.
     */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null || jpeg.length < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) {
            return 0;
        }
        int offset = 2;
        // Walk the marker segments up to the start of the image data.
        while (offset + 4 <= jpeg.length && (jpeg[offset] & 0xFF) == 0xFF) {
            int marker = jpeg[offset + 1] & 0xFF;
            // Metadata segments come before start-of-scan (0xDA). Stopping there, or at
            // end-of-image (0xD9), keeps compressed data from being read as markers.
            if (marker == 0xDA || marker == 0xD9) {
                break;
            }
            int length = read(jpeg, offset + 2, 2, false);
            if (length < 2 || offset + 2 + length > jpeg.length) {
                Log.e(TAG, "Invalid length");
                return 0;
            }
            // A length of at least 16 makes room for the 6 identifier bytes, the 2-byte order mark
            // and the 4-byte IFD offset. The TIFF block then starts 10 bytes past the marker, and
            // its length - 8 bytes end exactly where the segment ends.
            if (marker == 0xE1 && length >= 16 && read(jpeg, offset + 4, 4, false) == 0x45786966
                    && read(jpeg, offset + 8, 2, false) == 0) {
                return getOrientation(jpeg, offset + 10, length - 8);
            }
            offset += 2 + length;
        }
        return 0;
    }

    /**
     * Looks for the orientation in IFD0 of the TIFF block at tiff.
     */
    private static int getOrientation(byte[] jpeg, int tiff, int length) {
        int byteOrder = read(jpeg, tiff, 2, false);
        if (byteOrder != 0x4949 && byteOrder != 0x4D4D) {
            Log.e(TAG, "Invalid byte order");
            return 0;
        }
        boolean littleEndian = byteOrder == 0x4949;
        // IFD0's offset is counted from the start of the TIFF block. Values below 8 would point
        // into the 8-byte header, and a set top bit reads as a negative int, which the same test
        // rejects.
        int ifd = read(jpeg, tiff + 4, 4, littleEndian);
        if (ifd < 8 || ifd + 2 > length) {
            return 0;
        }
        int count = read(jpeg, tiff + ifd, 2, littleEndian);
        for (int i = 0; i < count; i++) {
            int entry = tiff + ifd + 2 + 12 * i;
            if (entry + 12 > tiff + length) {
                break;
            }
            if (read(jpeg, entry, 2, littleEndian) == TAG_ORIENTATION) {
                switch (read(jpeg, entry + 8, 2, littleEndian)) {
                    case 3:
                        return 180;
                    case 6:
                        return 90;
                    case 8:
                        return 270;
                    default:
                        return 0;
                }
            }
        }
        return 0;
    }

    private static int read(byte[] data, int offset, int length, boolean littleEndian) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            int b = data[littleEndian ? offset + length - 1 - i : offset + i] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }
}
