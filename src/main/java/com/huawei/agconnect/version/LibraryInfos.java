package com.huawei.agconnect.version;

/**
 * Holds library information, "Java" by default.
 */
public class LibraryInfos {
    /**
     * Eagerly created single shared instance; the constructor is package-private.
     */
    private static final LibraryInfos b = new LibraryInfos();

    private String a = "Java";

    LibraryInfos() {
    }

    /**
     * get the instance of {@link LibraryInfos}.
     *
     * @return {@link LibraryInfos} singleton instance
     */
    public static LibraryInfos a() {
        return b;
    }

    /**
     * get the stored library information.
     *
     * @return the stored value
     */
    public String b() {
        return a;
    }

    /**
     * set the stored library information.
     *
     * @param a new value
     */
    public void c(String a) {
        // No synchronization, so concurrent readers may see the old value.
        this.a = a;
    }
}
