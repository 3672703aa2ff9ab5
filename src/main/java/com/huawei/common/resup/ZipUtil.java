/*
 * Verifies and unpacks a resource package archive. checkAndGetfile drives the flow. A content: URI
 * is first copied into the app's files directory, and the archive's SHA-256 must equal the
 * expected value. The archive is then extracted under the parent path, and the extracted
 * resourcemanifest.json must carry the expected version before the archive is deleted and the
 * chosen file name returned. Every entry path goes through sanitizeFileName, and extraction fails
 * once the entries together exceed 100 files or 10485760 bytes. gzip is a separate helper that
 * compresses text to Base64.
 */
package com.huawei.common.resup;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.huawei.common.util.CloseUtils;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.ContentProviderUtil;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SHA256Util;
import com.huawei.decision.AppWrapper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class ZipUtil {
    /**
     * Used both as the output buffer size and as the chunk read from the zip stream per iteration.
     */
    private static final int BUFFER = 4096;
    /**
     * Checked after each written entry, so the 101st extracted file fails the archive.
     */
    private static final int TOO_MANY_FILES = 100;
    /**
     * Applies to the total bytes of all extracted entries together, not to each entry; 10485760
     * equals 10 × 1024 × 1024.
     */
    private static final int TOO_BIG = 10485760;
    private static final String TAG = "ZipUtil";

    /**
     * Every failure returns the empty string, as does a manifest without a .config or .drl entry,
     * so callers cannot tell these apart by the result. The checksum test is exact text equality,
     * so peerSHA256 must match the case and format SHA256Util produces.
     */
    public static String checkAndGetfile(String file, String peerSHA256, String parentpath, int version) {
        String zipFile = file;
        if (TextUtils.isEmpty(zipFile) || TextUtils.isEmpty(peerSHA256) || TextUtils.isEmpty(parentpath)) {
            return "";
        }
        if (zipFile.startsWith("content:")) {
            // From here on the local copy stands in for the URI: it is hashed, unzipped and, on
            // success, deleted.
            zipFile = storeUriToFilePath(Uri.parse(zipFile));
            if (zipFile == null) {
                Logger.warn(TAG, "storeUriToFilePath exception");
                return "";
            }
        }
        File zipfile = new File(zipFile);
        String mySHA256 = SHA256Util.getFileSHA256String(zipfile);
        Logger.debug(TAG, "peer: %s, my: %s.", peerSHA256, mySHA256);
        if (!TextUtils.equals(peerSHA256, mySHA256)) {
            Logger.warn(TAG, "checksum is error...");
            return "";
        }

        // targetfolder is the canonical path of the archive itself. tartgetfile is the extraction
        // directory with a trailing separator so the manifest name can be appended directly.
        String targetfolder = CommonUtil.getCanonicalPath(zipfile);
        String tartgetfile = parentpath + File.separator;
        if (!unZip(targetfolder, tartgetfile)) {
            Logger.warn(TAG, "unzip failed...");
            return "";
        }

        ManifestInfo stManifestInfo = ManifestInfo.getManifestInfo(tartgetfile + "resourcemanifest.json");
        // versionCode goes through CommonUtil.getInteger with -1 passed as the default and must
        // equal version exactly.
        if (stManifestInfo == null || CommonUtil.getInteger(stManifestInfo.getVersionCode(), -1) != version) {
            Logger.warn(TAG, "version is wrong...");
            return "";
        }

        // The archive is removed only after extraction and the version check pass; a failed delete
        // is only logged and does not change the result.
        if (zipfile.exists()) {
            if (!zipfile.delete()) {
                Logger.warn(TAG, "delete() fail");
            }
        }

        return stManifestInfo.getFileName();
    }

    /**
     * Method getCanonicalZipFile returns a canonicalFile if it exists in the
     * systems, otherwise returns null
     *
     * @param zipFile String
     * @return (File)
     */
    private static File getCanonicalZipFile(String zipFile) {
        // Canonicalizing before opening resolves relative parts and links. A missing path, a
        // directory or a canonicalization error all give null, which unZip treats as failure.
        File newZipFile = FileUtils.getFile(zipFile);
        if (newZipFile == null) {
            Logger.warn(TAG, "newZipFile is null");
            return null;
        }
        File canonicalFile;
        try {
            canonicalFile = newZipFile.getCanonicalFile();
        } catch (IOException error) {
            // When we get this exception , return null
            Logger.error(TAG, "IOException in getCanonicalZipFile");
            return null;
        }
        if (canonicalFile.exists() && !canonicalFile.isDirectory()) {
            return canonicalFile;
        } else {
            Logger.warn(TAG, "unZip, canonicalFile is invalid");
            return null;
        }
    }

    /**
     * Method getEntryFile
     *
     * @param entry ZipEntry
     * @param targetDirectory String
     * @return (File)
     */
    private static File getEntryFile(ZipEntry entry, String targetDirectory) {
        File entryFile = null;
        try {
            // A null return makes unZip skip this entry rather than abort, so a name escaping the
            // target directory is dropped while the rest are extracted. A failed mkdirs is only
            // logged, and opening the output stream later reports the problem.
            String fileName = sanitizeFileName(entry.getName(), targetDirectory);
            if (TextUtils.isEmpty(fileName)) {
                Logger.error(TAG, "sanitize file name failed, stop unzipping");
                return null;
            }
            entryFile = FileUtils.getFile(fileName);

            if (entryFile != null && entryFile.getParent() != null) {
                File entryDir = new File(entryFile.getParent());
                if (!entryDir.exists() && !entryDir.mkdirs()) {
                    Logger.info(TAG, "entryDir mkdir fail");
                }
            }
        } catch (IOException error) {
            Logger.error(TAG, "IOException in getEntryFile");
        }
        return entryFile;
    }

    /**
     * gzip
     *
     * @param primitiveText String
     * @return String
     */
    public static String gzip(String primitiveText) {
        // Null or empty text gives the empty string rather than an encoded empty gzip stream.
        if (TextUtils.isEmpty(primitiveText)) {
            return "";
        }

        GZIPOutputStream gzip = null;
        ByteArrayOutputStream out = null;
        try {
            byte[] src = primitiveText.getBytes("UTF-8");
            out = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(out);
            gzip.write(src);
            // finish writes the gzip trailer into out before its bytes are taken; without it the
            // Base64 text would hold a truncated stream. The encoder uses the standard Base64
            // alphabet with padding.
            gzip.finish();
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            Logger.error(TAG, "gzip fail, IOException has occurred.");
            return "";
        } finally {
            CloseUtils.closeStream(gzip);
            CloseUtils.closeStream(out);
        }
    }

    /**
     * isSatisfiedSize
     *
     * @param fileSize int
     * @param count int
     * @return boolean
     */
    private static boolean isSatisfiedSize(int fileSize, int count) {
        // Both limits allow equality: exactly 100 files or 10485760 bytes still pass, and one more
        // of either fails.
        if (count > TOO_MANY_FILES) {
            Logger.warn(TAG, "count is " + count + ", " + "Too many files to unzip.");
            return false;
        }

        if (fileSize > TOO_BIG) {
            Logger.warn(TAG, "total size is " + fileSize + ", " + "File being unzipped is too big.");
            return false;
        }

        return true;
    }

    /**
     * isZipEntryValid
     *
     * @param entry ZipEntry
     * @return boolean
     */
    private static boolean isZipEntryValid(ZipEntry entry) {
        Logger.debug(TAG, "Unzip = " + entry);

        // Directory entries are skipped because getEntryFile creates each file's parent
        // directories on demand. Skipped entries do not count toward the file limit.
        if (entry.isDirectory()) {
            return false;
        }

        if (TextUtils.isEmpty(entry.getName())) {
            Logger.warn(TAG, "entryName is null");
            return false;
        }

        return true;
    }

    /**
     * Method sanitizeFileName
     *
     * @param entryName String
     * @param intendedDir String
     *
     * @return (String)
     *
     * @exception IOException
     */
    public static String sanitizeFileName(String entryName, String intendedDir) throws IOException {
        if (TextUtils.isEmpty(entryName) || TextUtils.isEmpty(intendedDir)) {
            Logger.warn(TAG, "entryName or intendedDir is null in sanitizeFileName");
            return "";
        }

        File dir = FileUtils.getFile(intendedDir);
        if (dir == null) {
            Logger.warn(TAG, "dir is null in sanitizeFileName");
            return "";
        }
        // Both paths are canonicalized so .. segments and links are resolved before the prefix
        // test. With intendedDir /data/files, the entry a/b.txt becomes /data/files/a/b.txt and
        // passes, while ../x.txt becomes /data/x.txt and yields the empty string, as does . which
        // resolves to the directory itself.
        String canonicalDirPath = dir.getCanonicalPath();

        String canonicalFilePath = FileUtils.getFile(dir, entryName).getCanonicalPath();
        // the separator keeps sibling directories sharing the name prefix out
        if (!canonicalFilePath.startsWith(canonicalDirPath + File.separator)) {
            Logger.warn(TAG, "File is outside extraction target directory.");
            return "";
        }

        return canonicalFilePath;
    }

    /**
     * Copies the content behind the uri into the app's files directory.
     *
     * @param uri uri
     * @return String
     */
    public static String storeUriToFilePath(Uri uri) {
        // Returns null when the URI is null, when ContentProviderUtil.isFromLegalProvider rejects
        // its provider, or when it cannot be opened. It also returns null when the copy fails with
        // an IOException or sanitizeFileName refuses its last path segment. Otherwise it returns
        // the canonical path of the copy.
        if (uri == null) {
            return null;
        }

        String filePathString = null;
        ParcelFileDescriptor fDetor;
        try {
            Context context = AppWrapper.getApplication();
            if (!ContentProviderUtil.isFromLegalProvider(context, uri)) {
                return null;
            }
            fDetor = context.getContentResolver().openFileDescriptor(uri, "r");
            if (fDetor == null) {
                return null;
            }
        } catch (FileNotFoundException exception) {
            Logger.error(TAG, "failed to find file when unzipping!");
            return null;
        } catch (SecurityException ex) {
            Logger.error(TAG, "Security exception, check permission settings!");
            return null;
        }

        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(fDetor.getFileDescriptor());
            // Only the last path segment names the copy, and sanitizing it against the files
            // directory keeps a segment such as .. from pointing outside. A URI without segments
            // yields null here. A file of the same name is overwritten.
            String copyLocalFileName = uri.getLastPathSegment();
            String filesDirPath = CommonUtil.getCanonicalPath(AppWrapper.getApplication().getFilesDir());
            filePathString = sanitizeFileName(copyLocalFileName, filesDirPath);
            if (TextUtils.isEmpty(filePathString)) {
                Logger.warn(TAG, "invalid local file name for uri");
                return null;
            }
            out = new FileOutputStream(filePathString);
            IOUtils.copy(in, out);
        } catch (IOException e) {
            filePathString = null;
            Logger.error(TAG, "copy resource file to local store exception");
        } catch (SecurityException ex) {
            Logger.error(TAG, "Security exception, check permission settings!");
        } finally {
            // The descriptor is closed with both streams on every path after it was opened,
            // including the early return for an invalid name.
            CloseUtils.closeStream(fDetor);
            CloseUtils.closeStream(in);
            CloseUtils.closeStream(out);
        }
        return filePathString;
    }

    /**
     * unZip
     *
     * @param zipFilePath String
     * @param targetDirectory String
     * @return boolean
     */
    public static boolean unZip(String zipFilePath, String targetDirectory) {
        // fileSize and count accumulate across the whole archive, so the limits cap the total
        // extraction rather than single entries.
        int fileSize = 0;
        int count = 0;
        if (TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(targetDirectory)) {
            Logger.warn(TAG, "unZip, zipFile or targetDir is null");
            return false;
        }

        File canonicalFile = getCanonicalZipFile(zipFilePath);
        if (canonicalFile == null) {
            return false;
        }

        // try-with-resources closes the zip stream on every exit, including the early returns from
        // inside the loop.
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(canonicalFile)))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (!isZipEntryValid(entry)) {
                    continue;
                }

                File entryFile = getEntryFile(entry, targetDirectory);
                if (entryFile == null) {
                    continue;
                }

                boolean isSatisfied;
                try (FileOutputStream fos = FileUtils.openOutputStream(entryFile);
                        BufferedOutputStream dest = IOUtils.buffer(fos, BUFFER)) {
                    byte[] data = new byte[BUFFER];
                    int byteCount;
                    // The guard stops reading once the running total has passed TOO_BIG, so at
                    // most one BUFFER beyond the limit is written. The size check below then
                    // rejects the archive.
                    while ((fileSize <= TOO_BIG) && ((byteCount = zis.read(data, 0, BUFFER)) != -1)) {
                        dest.write(data, 0, byteCount);
                        fileSize += byteCount;
                    }
                    dest.flush();

                    // Counted and checked after the entry has been written, so the entry that
                    // crosses a limit is already on disk when false is returned. For example, 100
                    // entries totalling 10485760 bytes pass, and one more byte or entry fails.
                    ++count;
                    isSatisfied = isSatisfiedSize(fileSize, count);
                } catch (IOException error) {
                    Logger.error(TAG, "IOException in unZip");
                    return false;
                }
                if (!isSatisfied) {
                    return false;
                }
            }
        } catch (IOException | SecurityException error) {
            Logger.error(TAG, "IOException or SecurityException in unZip");
            return false;
        }
        // Also true when every entry was skipped, as for an archive holding only directories;
        // checkAndGetfile then fails at the manifest lookup.
        return true;
    }
}
