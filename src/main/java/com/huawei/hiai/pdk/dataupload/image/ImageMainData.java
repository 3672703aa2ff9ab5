/*
 * Holds the images given to the upload helper, either as encoded bytes or as Android bitmaps, each
 * with an id, a data label and a cost time. Each holder is filled through its nested Builder,
 * whose build hands the builder to a private constructor that copies the fields once; after that,
 * getters only read them. The outer object has a type flag that tells ImageUploadHelper which of
 * its two lists to read. It also has a correlation flag that decides whether all its images are
 * cached and uploaded as one group or one image at a time.
 */
package com.huawei.hiai.pdk.dataupload.image;

import android.graphics.Bitmap;

import java.util.List;

/**
 * ImageMainData
 */
public class ImageMainData {
    /**
     * image bytes bean
     */
    public static class ImageBytesBean {
        private String mImageId;
        private byte[] mImageBytes;
        private String mDataLabel;
        private long mCostTime;

        public String getImageId() {
            return mImageId;
        }

        public String getDataLabel() {
            return mDataLabel;
        }

        /**
         * Returns the stored array itself, so writing into it changes the bean's contents.
         */
        public byte[] getImageBytes() {
            return mImageBytes;
        }

        public long getCostTime() {
            return mCostTime;
        }

        /**
         * Private, so beans are made only through Builder.build. A null builder would leave every
         * field at null, or 0 for cost time, but build always passes itself.
         */
        private ImageBytesBean(Builder instance) {
            if (instance == null) {
                return;
            }

            mImageBytes = instance.mImageBytes;
            mDataLabel = instance.mDataLabel;
            mCostTime = instance.mCostTime;
            mImageId = instance.mImageId;
        }

        /**
         * ImageBytesBean Builder
         */
        public static class Builder {
            private String mImageId;
            private byte[] mImageBytes;
            private String mDataLabel;
            private long mCostTime;

            public Builder setImageId(String imageId) {
                mImageId = imageId;
                return this;
            }

            /**
             * Keeps the caller's array reference rather than a copy, so later edits to that array
             * show through in the built bean.
             */
            public Builder setImageBytes(byte[] imageBytes) {
                mImageBytes = imageBytes;
                return this;
            }

            public Builder setDataLabel(String dataLabel) {
                mDataLabel = dataLabel;
                return this;
            }

            public Builder setCostTime(long costTime) {
                mCostTime = costTime;
                return this;
            }

            /**
             * Each call makes a new bean from the builder's current values, so one builder can
             * produce several beans. Any field never set stays null, or 0 for cost time.
             */
            public ImageBytesBean build() {
                return new ImageBytesBean(this);
            }
        }
    }

    /**
     * image bitmap bean
     */
    public static class ImageBean {
        private String mImageId;
        private Bitmap mImage;
        private String mDataLabel;
        private long mCostTime;

        public String getImageId() {
            return mImageId;
        }

        public String getDataLabel() {
            return mDataLabel;
        }

        /**
         * ImageUploadHelper recycles this bitmap once it has encoded it to bytes, so the bitmap
         * cannot be drawn after an upload request.
         */
        public Bitmap getImage() {
            return mImage;
        }

        public long getCostTime() {
            return mCostTime;
        }

        /**
         * Same copy-once pattern as ImageBytesBean: build always passes itself, and the fields are
         * not reassigned afterwards.
         */
        private ImageBean(Builder instance) {
            if (instance == null) {
                return;
            }

            mImage = instance.mImage;
            mDataLabel = instance.mDataLabel;
            mCostTime = instance.mCostTime;
            mImageId = instance.mImageId;
        }

        /**
         * ImageBean Builder
         */
        public static class Builder {
            private String mImageId;
            private Bitmap mImage;
            private String mDataLabel;
            private long mCostTime;

            public Builder setImageId(String imageId) {
                mImageId = imageId;
                return this;
            }

            public Builder setImage(Bitmap image) {
                mImage = image;
                return this;
            }

            public Builder setDataLabel(String dataLabel) {
                mDataLabel = dataLabel;
                return this;
            }

            public Builder setCostTime(long costTime) {
                mCostTime = costTime;
                return this;
            }

            public ImageBean build() {
                return new ImageBean(this);
            }
        }
    }

    /**
     * the type of image data
     */
    public enum ImageDataTypeEnum {
        /**
         * the type of image bitmap
         */
        TYPE_BITMAP,

        /**
         * the type of image bytes
         */
        TYPE_BYTES
    }

    /**
     * the type of image data
     */
    private ImageDataTypeEnum mImageDataTypeEnum;

    /**
     * image correlation
     */
    private boolean mIsCorrelative;

    /**
     * the list of ImageBytesBean
     */
    private List<ImageBytesBean> mImageBytesBeanList;

    /**
     * the list of ImageBean
     */
    private List<ImageBean> mImageBeanList;

    /**
     * Null when the builder never set a type; ImageUploadHelper then treats the whole request as
     * invalid and uploads nothing.
     */
    public ImageDataTypeEnum getImageDataTypeEnum() {
        return mImageDataTypeEnum;
    }

    /**
     * Defaults to false when unset. True caches every image as one group that shares a correlative
     * id; false caches and uploads each image separately.
     */
    public boolean isCorrelative() {
        return mIsCorrelative;
    }

    public List<ImageBytesBean> getImageBytesBeanList() {
        return mImageBytesBeanList;
    }

    public List<ImageBean> getImageBeanList() {
        return mImageBeanList;
    }

    /**
     * Stores the builder's list references directly, so changes made to those lists after build
     * show through here.
     */
    private ImageMainData(Builder instance) {
        if (instance == null) {
            return;
        }

        mImageDataTypeEnum = instance.mImageDataTypeEnum;
        mIsCorrelative = instance.mIsCorrelative;
        mImageBytesBeanList = instance.mImageBytesBeanList;
        mImageBeanList = instance.mImageBeanList;
    }

    /**
     * ImageMainData Builder
     */
    public static class Builder {
        private ImageDataTypeEnum mImageDataTypeEnum;
        private boolean mIsCorrelative;
        private List<ImageBytesBean> mImageBytesBeanList;
        private List<ImageBean> mImageBeanList;

        public Builder setImageDataType(ImageDataTypeEnum imageDataTypeEnum) {
            mImageDataTypeEnum = imageDataTypeEnum;
            return this;
        }

        public Builder setIsCorrelative(boolean isCorrelative) {
            mIsCorrelative = isCorrelative;
            return this;
        }

        public Builder setImageBytesBeanList(List<ImageBytesBean> imageBytesBeanList) {
            mImageBytesBeanList = imageBytesBeanList;
            return this;
        }

        /**
         * Only the list that matches the data type is read, so the other list may be left unset.
         */
        public Builder setImageBeanList(List<ImageBean> imageBeanList) {
            mImageBeanList = imageBeanList;
            return this;
        }

        public ImageMainData build() {
            return new ImageMainData(this);
        }
    }
}
