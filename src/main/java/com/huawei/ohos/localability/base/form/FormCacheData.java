/*
 * Holder of a form's cached binding data and image details; every field is set once by the one
 * constructor.
 */
package com.huawei.ohos.localability.base.form;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.List;

/**
 * The cached content of a form: its binding data and its images. The streams, when set, keep the
 * image descriptors open until the holder closes them.
 */
public class FormCacheData {
    public final String jsFormBindingData;

    public final int[] imageSizes;

    public final String[] imageNames;

    public final FileDescriptor[] imageFileDescriptors;

    public final List<FileInputStream> fileInputStreams;

    /**
     * Arrays and the list are kept as passed, not copied, so later changes by the caller show
     * through; final fixes only the references.
     */
    public FormCacheData(String jsFormBindingData, int[] imageSizes, String[] imageNames,
        FileDescriptor[] imageFileDescriptors, List<FileInputStream> fileInputStreams) {
        this.jsFormBindingData = jsFormBindingData;
        this.imageSizes = imageSizes;
        this.imageNames = imageNames;
        this.imageFileDescriptors = imageFileDescriptors;
        this.fileInputStreams = fileInputStreams;
    }
}
