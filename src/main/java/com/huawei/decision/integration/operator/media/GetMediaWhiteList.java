/*
 * Builds an allow list of "package/activity" strings from a customization XML file that
 * HwCfgFilePolicy locates. getMediaWhiteList opens the file and hands a pull parser to
 * parseXmlForAllowList, which sends every parser event through parseXml. parseXml fills two
 * parallel lists, one holding each whiteapp element's package and the other its comma-separated
 * activity names, kept at matching indexes. getAllowPackageActivity then expands each pair into
 * one entry per activity. A missing file or any caught lookup, open or parse failure is logged and
 * yields an empty list instead of an exception.
 */
package com.huawei.decision.integration.operator.media;

import android.text.TextUtils;
import android.util.Xml;

import com.huawei.android.util.NoExtAPIException;
import com.huawei.common.util.CloseUtils;
import com.huawei.common.util.Logger;
import com.huawei.cust.HwCfgFilePolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetMediaWhiteList {
    private static final String TAG = GetMediaWhiteList.class.getSimpleName();

    private static final String APP_INIT_LIST_FILE_PATH =
            "xml/media_assistant_whiteapp_list.xml";

    private static final String NODE_WHITEAPP = "whiteapp";
    private static final String NODE_ATTR_PACKAGE = "package";
    private static final String NODE_ATTR_ACTIVITYNAMES = "activitynames";
    private static final String ACTIVITY_ACTIVITY_SEP = ",";

    private GetMediaWhiteList() {
    }

    /**
     * Relies on allowActivityNames having an entry at every index of allowPackages, which parseXml
     * guarantees by adding to both lists together. Example: package "a.b" with activitynames "X,Y"
     * adds "a.b/X" then "a.b/Y". Because String.split drops trailing empty strings, "X,Y," gives
     * the same two entries.
     */
    private static void getAllowPackageActivity(
            List<String> allowPackages,
            List<String> allowActivityNames,
            List<String> allowList
    ) {
        String[] keepActivityItem;
        int packageSize = allowPackages.size();
        for (int i = 0; i < packageSize; i++) {
            keepActivityItem = allowActivityNames.get(i).split(ACTIVITY_ACTIVITY_SEP);
            for (int j = 0; j < keepActivityItem.length; j++) {
                allowList.add(allowPackages.get(i) + "/" + keepActivityItem[j]);
                // The isDebugOn check skips the per-entry format call when debug logging is off.
                if (Logger.isDebugOn()) {
                    Logger.debug(TAG, "%s / %s.", allowPackages.get(i), keepActivityItem[j]);
                }
            }
        }
    }

    /**
     * Handles a single parser event; only the START_TAG of a whiteapp element changes the lists,
     * and the other cases just log or do nothing.
     */
    private static void parseXml(XmlPullParser pullParser, List<String> allowPackages,
                                 List<String> allowActivityNames, int event) {
        String packageName;
        String activityNameList;

        switch (event) {
            case XmlPullParser.START_DOCUMENT:
                Logger.debug(TAG, "START_DOCUMENT!");
                break;
            case XmlPullParser.START_TAG:
                if (pullParser.getName().equals(NODE_WHITEAPP)) {
                    packageName = pullParser.getAttributeValue(null, NODE_ATTR_PACKAGE);
                    activityNameList = pullParser.getAttributeValue(null, NODE_ATTR_ACTIVITYNAMES);
                    // An element missing either attribute, or with an empty value, is skipped as a
                    // whole, so the two lists never fall out of step.
                    if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityNameList)) {
                        allowPackages.add(packageName);
                        allowActivityNames.add(activityNameList);
                    }
                }
                break;
            case XmlPullParser.END_TAG:
                Logger.debug(TAG, "END_TAG!");
                break;
            default:
                break;
        }

    }

    /**
     * The current event is handled before next() is called, so the START_DOCUMENT event that is
     * already current when the loop starts is seen too. The loop stops once next() returns
     * END_DOCUMENT, which never reaches parseXml. The expansion runs only after a complete parse,
     * so an exception partway through returns an empty list even if some elements were already
     * collected.
     */
    private static List<String> parseXmlForAllowList(XmlPullParser pullParser,
                                                     List<String> allowPackages,
                                                     List<String> allowActivityNames) {
        int event;
        List<String> allowList = new ArrayList<>();

        try {
            event = pullParser.getEventType();
            do {
                parseXml(pullParser, allowPackages, allowActivityNames, event);
                event = pullParser.next();
                Logger.debug(TAG, "eventType = %d.", event);
            } while (event != XmlPullParser.END_DOCUMENT);
            getAllowPackageActivity(allowPackages, allowActivityNames, allowList);
        } catch (XmlPullParserException | IOException e) {
            Logger.error(TAG, "XmlPullParserException or IOException in parseXmlForAllowList");
        }

        return allowList;
    }


    public static List<String> getMediaWhiteList() {
        List<String> allowList = new ArrayList<>();
        List<String> allowPackages;
        List<String> allowActivityNames;

        FileInputStream inputStream = null;
        try {
            // A null result means no config file was found, and the caller gets an empty list
            // without any parsing.
            File configFile = HwCfgFilePolicy.getCfgFile(APP_INIT_LIST_FILE_PATH, 0);
            if (configFile == null) {
                Logger.warn(TAG, "configFile is null.");
                return allowList;
            }
            inputStream = new FileInputStream(configFile.getPath());

            XmlPullParser pullParser = Xml.newPullParser();
            // A null encoding tells the parser to detect the encoding from the document itself.
            pullParser.setInput(inputStream, null);
            allowPackages = new ArrayList<>();
            allowActivityNames = new ArrayList<>();
            allowList = parseXmlForAllowList(pullParser, allowPackages, allowActivityNames);
        } catch (NoClassDefFoundError | NoExtAPIException
                | FileNotFoundException | XmlPullParserException e) {
            // Class-loading errors and NoExtAPIException are caught together with the file and
            // parser errors, so they too end in a logged empty list instead of propagating.
            Logger.error(TAG, "Exception in getMediaAllowList");
        } finally {
            // Runs on every exit path, so the stream opened above is released even when parsing
            // throws.
            CloseUtils.closeStream(inputStream);
        }
        return allowList;
    }
}
