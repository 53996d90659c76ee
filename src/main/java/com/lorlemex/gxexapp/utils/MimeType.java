/*
 * Maps a file name's extension to a MIME type from a small fixed table, falling back to the "*"
 * entry, application/octet-stream.
 */
package com.lorlemex.gxexapp.utils;

import java.util.HashMap;
import java.util.Map;

public class MimeType {
    private static Map<String, String> knownMimes = new HashMap<String, String>();

    static {
        knownMimes.put(".png", "image/png");
        knownMimes.put(".jpeg", "image/jpeg");
        knownMimes.put(".jpg", "image/jpeg");
        knownMimes.put(".gif", "image/gif");
        knownMimes.put("*", "application/octet-stream");
    }

    /**
     * 根据文件名返回文件的相应MIME类型
     */
    public static String getMimeTypeFromFilename(String filename) {
        // The extension starts at the last dot and is lowercased before lookup: "scan.Final.JPG"
        // gives ".jpg" and so image/jpeg. A name without a dot is looked up whole, so "png" falls
        // back to octet-stream.
        String extension = filename.indexOf(".") != -1 ? filename.substring(filename.lastIndexOf(".")) : filename;
        extension = extension.toLowerCase();
        if (knownMimes.containsKey(extension))
            return knownMimes.get(extension);
        else
            return knownMimes.get("*");
    }
}
