/*
 * Logging handler that writes records through a symbolic link named logFileName in the app data
 * dir's "logs" folder, whose target is a timestamped file under realLogPath. Each publish checks
 * that the link and its target still exist, re-creating them if not, then writes and flushes the
 * record while a metering stream counts the bytes. Once the count reaches 4 MiB, the link is
 * pointed at a new timestamped file and the old file goes to a single background thread. That
 * thread gzips it, deletes it, and prunes the .gz files in realLogPath. linkLogFile and
 * meteredOutputStream are shared state that each switch replaces, and publish is synchronized
 * around it.
 */
package com.huawei.recsys.dfx.log;

import com.huawei.common.util.Logger;
import com.huawei.recsys.HwRecSysApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;
import java.util.zip.GZIPOutputStream;

final class DecisionLogHandler extends StreamHandler {
    private static final String TAG = "LogHandler";

    /**
     * Evaluated when the class is first loaded, so HwRecSysApp.getInstance() must already return
     * the app by then.
     */
    private static final File DECISION_DATA_DIR =
            HwRecSysApp.getInstance().getApplicationContext().getDataDir();

    /**
     * Compared with the byte count written to the current plain log file, not with any .gz size: 4
     * * 1024 * 1024 = 4,194,304 bytes.
     */
    private static final long MAX_SIZE_OF_EACH_GZ_FILE = 4 * 1024 * 1024;

    /**
     * One worker thread runs archive tasks one at a time, so a compression never overlaps another
     * task's pruning of the same directory.
     */
    private static final ExecutorService LOG_THREAD_POOL =
            Executors.newSingleThreadExecutor();

    private static final int MAX_ZIP_LOG_RESERVED_NUM = 10;

    private static final int LATEST_FLAG = -1;

    private static final int END_OF_FILE = -1;

    private static final int BUFF_SIZE = 4096;

    /**
     * The symbolic link every write goes through; openLinkLogFile opens it in append mode, so
     * bytes land in whatever file it currently targets.
     */
    private File linkLogFile;

    private String logFileName;

    private String realLogPath;


    /**
     * number of written bytes in a file
     */
    private static class MeteredOutputStream extends OutputStream {
        /**
         * Starts at the file's existing length and grows by every byte passed in. A file reopened
         * at 4,000,000 bytes therefore needs only 194,304 more bytes to reach the switch
         * threshold.
         */
        long writtenLength;
        final OutputStream outputStream;

        MeteredOutputStream(OutputStream outputStream, long writtenLength)
                throws DecisionLogThrowable {
            if (outputStream == null) {
                throw new DecisionLogThrowable("outputStream is null");
            }
            this.outputStream = outputStream;
            this.writtenLength = writtenLength;
        }

        @Override
        public void close() throws IOException {
            outputStream.close();
        }

        @Override
        public void flush() throws IOException {
            outputStream.flush();
        }

        @Override
        public void write(int b) throws IOException {
            outputStream.write(b);
            writtenLength += 1;
        }

        @Override
        public void write(byte[] b) throws IOException {
            outputStream.write(b);
            writtenLength += b.length;
        }

        @Override
        public void write(byte[] buf, int off, int len) throws IOException {
            outputStream.write(buf, off, len);
            writtenLength += len;
        }
    }

    private MeteredOutputStream meteredOutputStream;

    /**
     * init must both link and open the stream; if either step fails, the checked
     * DecisionLogThrowable leaves no half-built handler.
     */
    DecisionLogHandler(String fileName, String realLogPath) throws DecisionLogThrowable {
        logFileName = fileName;
        this.realLogPath = realLogPath;
        if (!init()) {
            throw new DecisionLogThrowable("init decision log handler failed");
        }
    }

    /**
     * Returns a boxed Boolean so it can serve as the Optional.map step in initLogLinkFile; on
     * failure, any partly made link is removed.
     */
    private Boolean createLinkLogFile(File logDir) {
        linkLogFile = new File(logDir, logFileName);
        if (!linkToRealLogFile(false)) {
            linkLogFile.delete();
            Logger.warn(TAG, "link to real log file failed");
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    private void cleanExceededFiles() {
        File directory = new File(realLogPath);
        // Only .gz archives are listed, so the live log file in the same directory is never
        // pruned.
        File[] files = directory.listFiles(
                (dir, name) -> name.toLowerCase(Locale.ENGLISH).endsWith(".gz"));
        if (files == null) {
            return;
        }
        // The comparator returns LATEST_FLAG when f1 was modified later, otherwise 0. Every file
        // from index MAX_ZIP_LOG_RESERVED_NUM onward in the sorted array is then deleted.
        Arrays.sort(files, (f1, f2) ->
                f1.lastModified() > f2.lastModified() ? LATEST_FLAG : 0);
        // leave zip profile in a reasonable number
        for (int i = MAX_ZIP_LOG_RESERVED_NUM; i < files.length; i++) {
            if (!files[i].delete()) {
                Logger.warn(TAG, "zipLogFiles delete failed, index:" + i);
            }
        }
    }

    private void compress(File file) throws IOException {
        byte[] buffer = new byte[BUFF_SIZE];
        // The archive is written next to the source as its canonical path plus ".gz".
        // try-with-resources closes the gzip stream, which writes its trailer.
        try (GZIPOutputStream gzos =
                     new GZIPOutputStream(new FileOutputStream(file.getCanonicalPath() + ".gz"));
             FileInputStream in = new FileInputStream(file);) {
            int len;
            while ((len = in.read(buffer)) != END_OF_FILE) {
                gzos.write(buffer, 0, len);
            }
        }
    }

    private boolean doCheck() {
        if (linkLogFile == null) {
            Logger.warn(TAG, "link file not exist");
            return false;
        }
        try {
            // exists() follows the link, so a link whose target was removed fails the second test
            // and triggers a relink to a new file and a reopen.
            if (!linkLogFile.exists() || !linkLogFile.getCanonicalFile().exists()) {
                if (linkToRealLogFile(false) && openLinkLogFile()) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (IOException e) {
            Logger.warn(TAG, "do check occurs exception");
            return false;
        }
        return true;
    }

    private Boolean replaceLinkWith(File logFile) {
        try {
            // The old link is removed first because Files.createSymbolicLink fails if the path
            // already exists.
            linkLogFile.delete();
            Files.createSymbolicLink(linkLogFile.toPath(), logFile.toPath());
        } catch (IOException e) {
            Logger.warn(TAG, "create symbolic link failed");
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    private void archiveRealLogFile(File realLogFile) {
        zipRealLogFile(realLogFile);
        cleanExceededFiles();
    }

    /**
     * mkdir creates only the last directory level, so realLogPath's parent must already exist.
     */
    private Optional<File> genRealLogFile() {
        SimpleDateFormat dateFormat =
                new SimpleDateFormat(".yyyyMMdd-HHmmss", Locale.ENGLISH);
        File file = new File(realLogPath);
        if (!file.exists() && !file.mkdir()) {
            Logger.warn(TAG, "get real log dir failed");
            return Optional.empty();
        }
        if (!file.isDirectory()) {
            Logger.warn(TAG, "real log path not dir");
            return Optional.empty();
        }
        // Every ".log" in the name gets the timestamp inserted, e.g. DSHiPlayLog.log becomes
        // DSHiPlayLog.<yyyyMMdd-HHmmss>.log.
        String newLogFileName =
                logFileName.replace(".log", dateFormat.format(System.currentTimeMillis()) + ".log");
        return Optional.of(new File(realLogPath, newLogFileName));
    }

    private Optional<File> getLinkLogFileDir() {
        File file = new File(DECISION_DATA_DIR, "logs");
        if (!file.exists() && !file.mkdirs()) {
            Logger.warn(TAG, "link file dir not ready");
            return Optional.empty();
        }
        return Optional.of(file);
    }

    private boolean init() {
        if (initLogLinkFile()) {
            return openLinkLogFile();
        }
        return false;
    }

    private boolean initLogLinkFile() {
        return getLinkLogFileDir()
                .map(this::createLinkLogFile)
                .orElse(Boolean.FALSE);
    }

    private boolean linkToRealLogFile(boolean covert) {
        if (linkLogFile == null) {
            return false;
        }
        // do not need to replace link log file with a real log file
        // if the real one is exist
        if (!covert && Files.isSymbolicLink(linkLogFile.toPath())
                && linkLogFile.exists()) {
            return true;
        }
        return genRealLogFile()
                .map(this::replaceLinkWith)
                .orElse(Boolean.FALSE);
    }

    private boolean openLinkLogFile() {
        if (linkLogFile == null) {
            return false;
        }

        try {
            // The previous stream is closed before the new one is made, so the file from the last
            // switch is released.
            if (meteredOutputStream != null) {
                meteredOutputStream.close();
            }
            // length() follows the link, so this is the target's current size, or 0 for a target
            // not yet created; counting therefore continues across restarts.
            long initSize = linkLogFile.length();

            OutputStream stream =
                    new BufferedOutputStream(new FileOutputStream(linkLogFile, true));
            meteredOutputStream = new MeteredOutputStream(stream, initSize);
            setOutputStream(meteredOutputStream);
            return true;
        } catch (IOException | DecisionLogThrowable ioException) {
            Logger.warn(TAG, "open link log file failed");
            return false;
        }
    }

    private void switchLogFile() {
        try {
            // The current target is read before relinking, because after linkToRealLogFile(true)
            // the link points elsewhere.
            File file = Files.readSymbolicLink(linkLogFile.toPath()).toFile();
            // submit zip task to a pool
            LOG_THREAD_POOL.submit(() -> {
                archiveRealLogFile(file);
            });
        } catch (IOException exception) {
            Logger.warn(TAG, "switch log file failed");
        } finally {
            // link the next real log file, which does not exist yet
            linkToRealLogFile(true);
            // open new log file
            openLinkLogFile();
        }
    }

    private void zipRealLogFile(File file) {
        try {
            compress(file);
            // The source is deleted only after compress returns normally; an IOException keeps the
            // uncompressed file.
            if (!file.delete()) {
                Logger.warn(TAG, "realLogFile delete failed.");
            }
        } catch (IOException ex) {
            Logger.warn(TAG, "cant zip file");
        }
    }

    @Override
    public synchronized void publish(LogRecord record) {
        if (!isLoggable(record) || !doCheck()) {
            Logger.warn(TAG, "cant log record");
            return;
        }

        super.publish(record);
        // StreamHandler buffers characters in its writer; flushing pushes them through
        // meteredOutputStream, so writtenLength includes this record before the size check.
        flush();

        if (meteredOutputStream.writtenLength >= MAX_SIZE_OF_EACH_GZ_FILE) {
            switchLogFile();
        }
    }
}
