/*
 * Reads a file through a FileInputStream opened in try-with-resources, so the stream is closed
 * whether the handler returns or throws.
 */
package com.huawei.intelligence.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.NonNull;

public class StandardFileManager implements FileManager {
            
    @Override
    public void readFile(@NonNull String filePath, @NonNull FileHandler fileHandler) throws IOException {
        try (InputStream fileInputStream = new FileInputStream(new File(filePath))) {
            fileHandler.handle(fileInputStream);
        }
    }

    @Override
    public String[] listFiles(String directoryPath) throws IOException {
        String[] files = new File(directoryPath).list();
        // File.list returns null when the path is not a directory or cannot be read; callers get
        // an empty array instead.
        return files == null ? new String[0] : files;
    }
}
