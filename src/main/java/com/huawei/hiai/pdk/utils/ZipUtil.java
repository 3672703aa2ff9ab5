package com.huawei.hiai.pdk.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This Utils is used to zip byte array data in a Map format by the zipData method.
 * Each key is the name of a ZIP entry, and the value is the entry content.
 */
public class ZipUtil {

    private static final String TAG = "ZipUtil";

    private static final int EOF_FLAG = -1;

    /**
     * ZipUtil constructor
     */
    private ZipUtil() {
    }

    /**
     * Each key is the name of a ZIP entry, and the value is the entry content.
     *
     * @param dataMap byte array data in a Map format
     * @return The result is the byte array after compression,empty array if the map is null or empty
     */
    public static byte[] zipData(Map<String, byte[]> dataMap) {
        // A null or empty map returns an empty array, not an empty archive.
        if (dataMap == null || dataMap.size() == 0) {
            HiAILog.e(TAG, "dataMap is invalid");
            return new byte[0];
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // The inner try closes the zip stream before toByteArray, so the central directory is
            // written. Reading the bytes earlier would give an incomplete archive.
            try (ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutputStream)) {
                // Entries are written in the map's iteration order. Each value must be non-null.
                for (Map.Entry<String, byte[]> entry : dataMap.entrySet()) {
                    try (ByteArrayInputStream input = new ByteArrayInputStream(entry.getValue())) {
                        zipOutputStream.putNextEntry(new ZipEntry(entry.getKey()));
                        // Copies one byte at a time until read returns EOF_FLAG.
                        int inputData = input.read();
                        while (inputData != EOF_FLAG) {
                            zipOutputStream.write(inputData);
                            inputData = input.read();
                        }
                    }
                }
            }
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            HiAILog.e(TAG, "zipData occur IOException");
            // On failure, returns whatever bytes were written so far, which may be a partial
            // archive.
            return byteArrayOutputStream.toByteArray();
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                HiAILog.e(TAG, "byteArrayOutputStream occur IOException");
            }
        }
    }
}
