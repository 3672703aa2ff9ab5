package com.huawei.intelligence.utils;

import java.io.IOException;
import java.io.InputStream;

public interface FileManager {

    /**
     * read one file given file path and handle the file input stream by given
     * file handler
     * 
     * @param filePath the full path of the file to read @NotNull
     * @param fileHandler the file handler to handle the file @NotNull
     * @throws IOException while file inexistent or io failure
     */
    void readFile(String filePath, FileHandler fileHandler) throws IOException;

    /**
     * list file names in input directory
     * @param directoryPath directory path
     * @return file names
     * @throws IOException on io failure
     */
    String[] listFiles(String directoryPath) throws IOException;

    /**
     * Callback that receives the opened input stream; the caller of readFile owns the stream and
     * closes it.
     */
    public interface FileHandler {
        /**
         * file handler to handler the file input stream
         *
         * @param fileInputStream input stream for the input file @NotNull
         * @exception IOException IOException
         */
        void handle(InputStream fileInputStream) throws IOException;
    }
}
