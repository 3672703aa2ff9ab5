package com.huawei.intelligence.hibrain.decisionflow.util;

import com.huawei.intelligence.hibrain.decisionflow.util.security.SecureObjInStream;
import com.huawei.intelligence.utils.log.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import lombok.NonNull;

public class IoUtil {
    private static final String LOG_TAG = IoUtil.class.getSimpleName();

    private IoUtil() {}

    /**
     * read file into string.
     */
    public static String readFile(@NonNull String filename) throws FileNotFoundException,
            IOException {
        try (FileInputStream fis = new FileInputStream(filename)) {
            // available() is used as the file size, so the whole file is read in a single read
            // call; one read may return fewer bytes than requested.
            byte[] buffer = new byte[fis.available()];
            final int readLen = fis.read(buffer);
            // A read of -1 is not 0, so the buffer is still decoded; an empty file gives "" either
            // way.
            return readLen == 0 ? "" : new String(buffer, StandardCharsets.UTF_8);
        }
    }

    /**
     * read file into string without throwing exception.
     */
    public static String readFileSafely(@NonNull String filename) {
        try {
            return readFile(filename);
        } catch (FileNotFoundException e) {
            Logger.verbose(LOG_TAG, "file not found");
        } catch (IOException e) {
            Logger.verbose(LOG_TAG, "unable to open file");
        }
        return "";
    }

    /**
     * read an object and check that its class is exactly the expected class.
     *
     * @param prevInStream stream to read from
     * @param clz          expected exact class
     * @return the object read, or null if null was read
     * @throws IOException            throw IOException when reading fails or the class does not match
     * @throws ClassNotFoundException throw ClassNotFoundException when the class of the object read is not found
     */
    public static <T> T readExpectedObject(
            @NonNull SecureObjInStream prevInStream, Class<T> clz)
            throws IOException, ClassNotFoundException {
        T inObj = null;
        // A null read from the stream is returned as null without any class check.
        Object obj = prevInStream.readObject();
        if (obj != null) {
            checkClassType(obj.getClass(), clz);
            inObj = (T) obj;
        }
        return inObj;
    }

    private static void checkClassType(Class name, Class<?> clz) throws InvalidClassException {
        // Exact equality, so a subclass of clz is rejected as well.
        if (!name.equals(clz)) {
            throw new InvalidClassException(String.format(Locale.ENGLISH,
                    "Reading object which class is %s but expected exact class is %s",
                    name, clz));
        }
    }
}
