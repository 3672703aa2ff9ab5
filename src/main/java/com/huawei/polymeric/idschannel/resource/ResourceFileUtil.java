/*
 * Copies the file behind a content URI into a local folder. downloadResource checks its inputs and
 * maps the URI's inner path segments to a subfolder of the given folder, creating it if missing.
 * storeUriToFile then opens the URI read-only through the app's content resolver and copies its
 * bytes into a file named after the URI's last segment. Every failure is logged and reported to
 * the caller as an empty string rather than thrown.
 */
package com.huawei.polymeric.idschannel.resource;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.huawei.common.util.CloseUtils;
import com.huawei.common.util.Logger;
import com.huawei.recsys.HwRecSysApp;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class ResourceFileUtil {
    private static final String TAG = "ResourceFileUtil";

    private ResourceFileUtil() {
    }

    /**
     * Segments from index 3 up to, but not including, the last become nested subfolders. For
     * example, /a/b/c/d/e/f.config has 6 segments and gives preFolder/d/e. Exactly 4 segments give
     * preFolder itself, and fewer than 4 give "".
     */
    private static String buildLocalPath(Uri uri, String preFolder) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null || pathSegments.isEmpty() || pathSegments.size() < 4) {
            return "";
        }
        int segmentsSize = pathSegments.size();
        StringBuilder builder = new StringBuilder(preFolder);
        if (segmentsSize == 4) {
            return builder.toString();
        } else {
            for (int i = 3; i < segmentsSize - 1; i++) {
                builder.append(File.separator).append(pathSegments.get(i));
            }
            return builder.toString();
        }
    }

    /**
     * Download resource file form uri to local storage.
     *
     * @param resUri          the uri of IDS resource.
     * @param downResFolder   the folder path of download resource.
     * @return empty string: download failed
     */
    public static String downloadResource(String resUri, String downResFolder) {
        if (TextUtils.isEmpty(resUri) || TextUtils.isEmpty(downResFolder)) {
            Logger.warn(TAG, "resUri or downResFolder is null");
            return "";
        }
        Uri uri = Uri.parse(resUri);
        if (uri == null) {
            Logger.warn(TAG, "ids resource uri error");
            return "";
        }
        String localPath = buildLocalPath(uri, downResFolder);
        File downloadFolder = new File(localPath);
        // An existing folder is reused as is; mkdirs also creates any missing parent folders.
        if (!downloadFolder.exists()) {
            boolean mkdirs = downloadFolder.mkdirs();
            if (!mkdirs) {
                Logger.warn(TAG, "mkdirs fail!");
                return "";
            }
        }

        String storeLocalPath = storeUriToFile(uri, localPath);
        if (TextUtils.isEmpty(storeLocalPath)) {
            Logger.warn(TAG, "storeUriToFile fail");
            return "";
        }
        return storeLocalPath;
    }

    private static String storeUriToFile(Uri uri, String downloadFolderPath) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // A FileNotFoundException is only logged, leaving the descriptor null, so it falls
            // into the same empty-string return as a null result.
            parcelFileDescriptor =
                HwRecSysApp.getInstance().getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            Logger.error(TAG, "ids resource uri error");
        }
        if (parcelFileDescriptor == null) {
            Logger.info(TAG, "uri file description is null");
            return "";
        }
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        String localResourcePath = "";
        try {
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            fileInputStream = new FileInputStream(fileDescriptor);
            String fileName = uri.getLastPathSegment();
            // The local file takes the URI's last path segment as its name; FileOutputStream
            // replaces any existing file with that name.
            localResourcePath = downloadFolderPath + File.separator + fileName;
            fileOutputStream = new FileOutputStream(localResourcePath);
            IOUtils.copy(fileInputStream, fileOutputStream);
        } catch (IOException e) {
            Logger.error(TAG, "copy resource file to local exception");
            // Clearing the path makes a failed copy look the same to callers as any other download
            // failure.
            localResourcePath = "";
        } finally {
            // The descriptor and both streams are closed in finally whether the copy succeeded or
            // not.
            CloseUtils.closeStream(parcelFileDescriptor);
            CloseUtils.closeStream(fileInputStream);
            CloseUtils.closeStream(fileOutputStream);
        }
        return localResourcePath;
    }
}
