/*
 * Static helpers for copying a file, deleting files or directory trees, and storing or loading one
 * Java-serialized object in a file. The copy and write helpers first create a missing target file
 * and its parent directories, and each stream is closed in a finally block. Failures are logged.
 * copyFile then returns false and readObject returns null, while deleteFile and writeObject return
 * nothing.
 */
package com.huawei.common.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Util for file read and write
 */
public class FileUtil {
    /**
     * Upper limit for readObject: 20 * 1024 * 1024 = 20,971,520 bytes; larger files are refused
     * before any stream is opened.
     */
    private static final int MAX_FILE_SIZE = 20 * 1024 * 1024;

    private static final int KILOBYTE_SIZE = 1024;

    private static final String TAG = "FileUtil";

    private FileUtil() {
    }

    /**
     * Copy file from source to destination path
     *
     * @param sourcePath Path of source file
     * @param destinationPath Path of destination file
     * @return boolean success if true, else failed
     */
    public static boolean copyFile(String sourcePath, String destinationPath) {
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(destinationPath)) {
            Logger.warn(TAG, "copy fail, params is invalid");
            return false;
        }

        boolean result = false;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            File source = new File(sourcePath);
            // A missing source returns false without creating or touching the destination.
            if (source.exists()) {
                File target = new File(destinationPath);
                if (!target.exists()) {
                    // If the parent directory cannot be made, this is only logged; createNewFile
                    // or the output stream then throws an IOException, and the catch leaves the
                    // result false.
                    if (target.getParentFile() == null
                            || !target.getParentFile().exists() && !target.getParentFile().mkdirs()) {
                        Logger.debug(TAG, "mkdirs() fail");
                    }
                    if (!target.createNewFile()) {
                        Logger.debug(TAG, "createNewFile() fail");
                    }
                }
                fileInputStream = new FileInputStream(source);
                // Opening the stream truncates an existing target, so the copy replaces its old
                // contents.
                fileOutputStream = new FileOutputStream(target);

                byte[] buf = new byte[KILOBYTE_SIZE];
                int cnt;
                // Copies in 1 KiB chunks until read returns -1; e.g. a 2,500-byte file is written
                // as 1024, 1024 and 452 bytes.
                while ((cnt = fileInputStream.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, cnt);
                }

                fileOutputStream.flush();
                result = true;
            }
        } catch (final IOException exception) {
            Logger.error(TAG, "copyFile exception");
        } finally {
            CloseUtil.closeStream(fileInputStream);
            CloseUtil.closeStream(fileOutputStream);
        }

        return result;
    }

    /**
     * Delete the file
     *
     * @param file which is to be deleted
     */
    public static void deleteFile(final File file) {
        if (file == null) {
            Logger.warn(TAG, "delete fail, file is null");
            return;
        }

        // A missing file is ignored without any log entry.
        if (file.exists()) {
            if (file.isFile()) {
                if (!file.delete()) {
                    Logger.debug(TAG, "delete() fail");
                }
            } else if (file.isDirectory()) {

                // Children are deleted first because a directory can be removed only when empty;
                // listFiles returns null on an I/O error, and the delete below then fails and is
                // logged.
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File deleteFile : files) {
                        deleteFile(deleteFile);
                    }
                }

                if (!file.delete()) {
                    Logger.debug(TAG, "delete() fail");
                }
            } else {
                Logger.debug(TAG, "not file");
            }
        }
    }

    /**
     * Read the object from file
     *
     * @param filePath Path of the File to be read
     * @param classOfT Type of Class to be read
     * @param <T> Object to be returned
     * @return Object read from file
     */
    @Nullable
    public static <T> T readObject(final String filePath, final Class<T> classOfT) {
        if (filePath == null || filePath.isEmpty()) {
            Logger.warn(TAG, "filePath is empty");
            return null;
        }

        File file = new File(filePath);

        if (!file.exists()) {
            Logger.warn(TAG, "file is not exists");
            return null;
        }

        long fileSize = file.length();
        // e.g. a file of 20,971,521 bytes is rejected, and one of exactly 20,971,520 bytes is
        // read.
        if (fileSize > MAX_FILE_SIZE) {
            Logger.warn(TAG, "file is too big, can not read. it's size:" + fileSize + " Bytes");
            return null;
        }

        T t = null;
        InputStream inputStream = null;
        ObjectInputStream objectInputStream = null;

        try {
            inputStream = new FileInputStream(file);
            objectInputStream = new ObjectInputStream(inputStream);
            // The first object in the stream is cast to the requested class; a mismatched type, an
            // unknown class or a corrupt stream is logged and yields null.
            t = classOfT.cast(objectInputStream.readObject());
        } catch (IOException | ClassNotFoundException | ClassCastException exception) {
            Logger.error(TAG, "read file content error");
        } finally {
            CloseUtil.closeStream(inputStream);
            CloseUtil.closeStream(objectInputStream);
        }

        return t;
    }

    /**
     * Write object to file
     *
     * @param msg Object to be written
     * @param msgFilePath Path where object to be written
     */
    public static void writeObject(final Object msg, final String msgFilePath) {
        if (msg == null || TextUtils.isEmpty(msgFilePath)) {
            Logger.warn(TAG, "params is invalid");
            return;
        }

        OutputStream outputStream = null;
        ObjectOutputStream objectOutputStream = null;

        try {
            File file = new File(msgFilePath);
            // Same creation of the parent directory and file as in copyFile; a failure is only
            // logged and surfaces later as an IOException.
            if (!file.exists()) {
                if (file.getParentFile() == null
                        || !file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                    Logger.debug(TAG, "mkdirs() fail");
                }
                if (!file.createNewFile()) {
                    Logger.debug(TAG, "createNewFile() fail");
                }
            }
            // Replaces any previous contents instead of appending, so the file holds one
            // serialized object.
            outputStream = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(msg);
            objectOutputStream.flush();
        } catch (IOException exception) {
            Logger.error(TAG, "write file content error");
        } finally {
            CloseUtil.closeStream(outputStream);
            CloseUtil.closeStream(objectOutputStream);
        }
    }
}
