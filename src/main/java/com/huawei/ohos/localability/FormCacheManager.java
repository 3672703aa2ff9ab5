/*
 * Caches form content on disk under cacheDir/form_cache/<formId>, with the binding data in
 * binding.json and images under images/ by file name. saveFormCache writes the cache and
 * loadFormCache reads it back with open streams for the images. cleanUnusedPics prunes images that
 * are no longer named, and deleteFormCache removes the whole folder. All of these run synchronized
 * on the single instance, so within one process a save never overlaps a load, clean or delete.
 */
package com.huawei.ohos.localability;

import android.content.Context;
import android.util.Log;

import com.huawei.ohos.localability.base.form.FormCacheData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the last content of each form in the host's cache folder, so a form can be shown before
 * its provider answers: the binding data in one file, each image in a file of its name.
 */
public class FormCacheManager {
    private static final String TAG = "FormCacheManager";

    private static final String CACHE_DIR = "form_cache";

    private static final String DATA_FILE = "binding.json";

    private static final String IMAGE_DIR = "images";

    private FormCacheManager() {
    }

    public static FormCacheManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static File getFormDir(long formId, Context context) {
        // Built fresh on every call from the context's cache directory, so nothing per form is
        // kept in memory.
        return new File(new File(context.getCacheDir(), CACHE_DIR), String.valueOf(formId));
    }

    /**
     * Saves the form's content, replacing what was cached.
     *
     * @param formId form id
     * @param context context
     * @param data content
     */
    public synchronized void saveFormCache(long formId, Context context, FormCacheData data) {
        // Without binding data nothing is written, so an existing cache stays as it was.
        if (data == null || data.jsFormBindingData == null) {
            return;
        }
        File imageDir = new File(getFormDir(formId, context), IMAGE_DIR);
        // Calling mkdirs on the image folder also creates the form folder above it, where
        // binding.json goes.
        if (!imageDir.exists() && !imageDir.mkdirs()) {
            Log.e(TAG, formId + " cannot create cache folder");
            return;
        }
        try {
            write(new File(getFormDir(formId, context), DATA_FILE),
                new ByteArrayInputStream(data.jsFormBindingData.getBytes(StandardCharsets.UTF_8)));
            if (data.imageNames != null && data.imageFileDescriptors != null) {
                // Names and descriptors are paired by index, and entries past the shorter array
                // are ignored; for example, with 3 names and 2 descriptors only the first two
                // images are written.
                int count = Math.min(data.imageNames.length, data.imageFileDescriptors.length);
                for (int i = 0; i < count; i++) {
                    if (data.imageNames[i] == null || data.imageFileDescriptors[i] == null) {
                        continue;
                    }
                    // getName keeps only the last path segment, so a name such as "a/b.png" is
                    // stored as "b.png" inside the image folder. Cached images that are not
                    // rewritten are left for cleanUnusedPics to handle.
                    write(new File(imageDir, new File(data.imageNames[i]).getName()),
                        new FileInputStream(data.imageFileDescriptors[i]));
                }
            }
        } catch (IOException e) {
            // A failure stops the remaining writes but leaves in place any files already written
            // during this call.
            Log.e(TAG, formId + " save cache failed: " + e.getMessage());
        }
    }

    private static void write(File file, InputStream in) throws IOException {
        // Both streams are closed here, including the one passed in, even when copying fails.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Loads the cached content; the caller closes the streams of the images.
     *
     * @param formId form id
     * @param context context
     * @param isWithImages whether the images are loaded too
     * @return content, or null when none is cached
     */
    public synchronized FormCacheData loadFormCache(long formId, Context context, boolean isWithImages) {
        File dataFile = new File(getFormDir(formId, context), DATA_FILE);
        if (!dataFile.isFile()) {
            return null;
        }
        String binding;
        try (FileInputStream in = new FileInputStream(dataFile)) {
            // The buffer is sized from the file length and offset counts what was actually read,
            // so a short read or a file that shrank still yields only the bytes read.
            byte[] bytes = new byte[(int) dataFile.length()];
            int offset = 0;
            int read;
            while (offset < bytes.length && (read = in.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += read;
            }
            binding = new String(bytes, 0, offset, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, formId + " load cache failed: " + e.getMessage());
            return null;
        }
        // A missing image folder, or isWithImages being false, gives an empty listing instead of
        // null.
        File[] images = isWithImages ? new File(getFormDir(formId, context), IMAGE_DIR).listFiles() : null;
        if (images == null) {
            images = new File[0];
        }
        List<FileInputStream> streams = new ArrayList<>(images.length);
        String[] names = new String[images.length];
        int[] sizes = new int[images.length];
        FileDescriptor[] descriptors = new FileDescriptor[images.length];
        try {
            for (int i = 0; i < images.length; i++) {
                FileInputStream stream = new FileInputStream(images[i]);
                streams.add(stream);
                names[i] = images[i].getName();
                sizes[i] = (int) images[i].length();
                // Each descriptor stays usable only while its stream is open, which is why the
                // streams are returned with the data instead of being closed here.
                descriptors[i] = stream.getFD();
            }
        } catch (IOException e) {
            Log.e(TAG, formId + " load cached images failed: " + e.getMessage());
            // If one image fails to open, all images are dropped: those already opened are closed,
            // and the binding is returned with empty arrays and no streams.
            closeAll(streams);
            return new FormCacheData(binding, new int[0], new String[0], new FileDescriptor[0], null);
        }
        return new FormCacheData(binding, sizes, names, descriptors, streams);
    }

    /**
     * Loads the latest cached content with its images.
     *
     * @param formId form id
     * @param context context
     * @return content, or null when none is cached
     */
    public FormCacheData loadLastedFormCache(long formId, Context context) {
        return loadFormCache(formId, context, true);
    }

    private static void closeAll(List<FileInputStream> streams) {
        for (FileInputStream stream : streams) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.w(TAG, "close failed");
            }
        }
    }

    /**
     * Whether the unused images of the form are to be cleaned: always, as cleaning finds nothing
     * when no image is cached.
     *
     * @param formId form id
     * @return true
     */
    public boolean shouldCleanUnusedPics(long formId) {
        return true;
    }

    /**
     * Deletes the cached images of the form whose names are not in use.
     *
     * @param formId form id
     * @param context context
     * @param usedNames names of the images in use
     */
    public synchronized void cleanUnusedPics(long formId, Context context, String[] usedNames) {
        File[] images = new File(getFormDir(formId, context), IMAGE_DIR).listFiles();
        if (images == null) {
            return;
        }
        // A null list deletes every cached image. For example, with images a.png and b.png and
        // usedNames {a.png}, only b.png is deleted.
        List<String> used = usedNames == null ? new ArrayList<>(0) : Arrays.asList(usedNames);
        for (File image : images) {
            if (!used.contains(image.getName()) && !image.delete()) {
                Log.w(TAG, formId + " cannot delete unused image");
            }
        }
    }

    /**
     * Deletes everything cached for the form.
     *
     * @param formId form id
     * @param context context
     */
    public synchronized void deleteFormCache(long formId, Context context) {
        delete(getFormDir(formId, context));
    }

    private static void delete(File file) {
        // Children are deleted first because a directory that still has entries can't be deleted.
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "cannot delete " + file.getName());
        }
    }

    private static final class InstanceHolder {
        /**
         * INSTANCE is created when getInstance first touches this holder, and class initialization
         * guarantees it is created only once across threads.
         */
        private static final FormCacheManager INSTANCE = new FormCacheManager();
    }
}
