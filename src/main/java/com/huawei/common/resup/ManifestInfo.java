/*
 * Loads a JSON manifest file into a value object holding a resource id, a version code and name,
 * release notes, a package name and a list of file-name and SHA-256 pairs. getManifestInfo is the
 * entry point. It reads the whole file as UTF-8 and copies each top-level key that is present
 * through the setters, then builds the digest list. getFileName later scans that list for the one
 * delivered file, matched by its .config or .drl suffix.
 */
package com.huawei.common.resup;

import android.text.TextUtils;

import com.huawei.common.util.CloseUtils;
import com.huawei.common.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManifestInfo {
    private static final String TAG = "ManifestInfo";

    private String resid;

    private String versionCode;

    private String versionName;

    private String releaseNotes;

    private String packageName;

    /**
     * Stays null when the manifest has no digests key or when any digest entry fails to parse,
     * because the list is assigned only after the whole array has been read.
     */
    private List<Digest> digests;

    /**
     * Returns null only when the path does not exist. Read and JSON errors are logged and
     * swallowed. Text that is not valid JSON then yields an object with every field null, and a
     * bad digest entry yields the scalar fields filled but digests null.
     */
    public static ManifestInfo getManifestInfo(String strFile) {
        ManifestInfo stFile = new ManifestInfo();

        File file = new File(strFile);
        if (!file.exists()) {
            Logger.debug(TAG, "file is not exists");
            return null;
        }

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            String jsonString = IOUtils.toString(fileInputStream, StandardCharsets.UTF_8);
            JSONObject jsonObject = new JSONObject(jsonString);

            // Each key is optional, and a missing one leaves its field null. Android's org.json
            // getString coerces numbers, so versionCode may be written as 5 or "5".
            if (jsonObject.has("resid")) {
                stFile.setResid(jsonObject.getString("resid"));
            }
            if (jsonObject.has("versionCode")) {
                stFile.setVersionCode(jsonObject.getString("versionCode"));
            }
            if (jsonObject.has("versionName")) {
                stFile.setVersionName(jsonObject.getString("versionName"));
            }
            if (jsonObject.has("releaseNotes")) {
                stFile.setReleaseNotes(jsonObject.getString("releaseNotes"));
            }
            if (jsonObject.has("package")) {
                stFile.setPackageName(jsonObject.getString("package"));
            }
            if (jsonObject.has("digests")) {
                JSONArray jsonDigestArray = jsonObject.getJSONArray("digests");
                List<Digest> dList = new ArrayList<>();
                JSONObject json;
                Digest d;
                int length = jsonDigestArray.length();
                for (int i = 0; i < length; i++) {
                    // Every entry needs both filename and sha256. A missing one throws
                    // JSONException and abandons the whole list.
                    json = jsonDigestArray.getJSONObject(i);
                    d = new Digest();
                    d.setManifestFileName(json.getString("filename"));
                    d.setSHA256(json.getString("sha256"));
                    dList.add(d);
                }

                stFile.setDigests(dList);
            }
        } catch (IOException e) {
            Logger.error(TAG, "IOException in getManifestInfo");
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException in getManifestInfo");
        } finally {
            // Runs on both the success and the exception paths, so the stream is closed even when
            // parsing fails.
            CloseUtils.closeStream(fileInputStream);
        }

        return stFile;
    }

    private List<Digest> getDigests() {
        return digests;
    }

    private void setDigests(List<Digest> digests) {
        this.digests = digests;
    }

    /**
     * Returns the first listed file name ending in ".config" or ".drl".
     *
     * @return String
     */
    public String getFileName() {
        // Walks the digests in manifest order and returns the first name with either suffix, so
        // for a.json, b.drl and c.config the result is b.drl. Null entries and empty names are
        // skipped. With no match or no digest list the result is the empty string, never null.
        List<Digest> dList = getDigests();
        if (dList != null && dList.size() > 0) {
            int size = dList.size();
            for (int i = 0; i < size; i++) {
                if (dList.get(i) != null && !TextUtils.isEmpty(dList.get(i).getManifestFileName())) {
                    if (dList.get(i).getManifestFileName().endsWith(".config")) {
                        return dList.get(i).getManifestFileName();
                    } else if (dList.get(i).getManifestFileName().endsWith(".drl")) {
                        return dList.get(i).getManifestFileName();
                    }
                }
            }
            Logger.debug(TAG, "no config file");
        }
        return "";
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Pairs a file name listed in the manifest with its declared SHA-256 text; only
     * getManifestInfo creates these.
     */
    private static class Digest {
        private String mManifestFileName;
        private String mSha256;

        public Digest() {
        }

        public String getManifestFileName() {
            return mManifestFileName;
        }

        public String getSHA256() {
            return mSha256;
        }

        public void setManifestFileName(String fileName) {
            mManifestFileName = fileName;
        }

        public void setSHA256(String sha256) {
            mSha256 = sha256;
        }
    }
}
