/*
 * Compares a version string with the device's own version of the same kind, read from a system
 * property, and returns a list of status codes, one for each member compared. compareVersion tries
 * the base, cust, preload and patch formats in that order and stops at the first one that matches
 * the whole input. The regex helpers split both strings into captured groups through getList.
 * getCompareResult then compares the first four numeric members and applies a type-specific rule
 * to the rest. Each helper call builds a new Matcher, so the one spent on matches() is never the
 * one that getList scans with find().
 */
package com.huawei.common.util;

import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Version related util class, encapsulating tools for version number comparison.
 */
@DecisionflowImportable
public class VersionUtil {
    /**
     * Index of the fifth member in a version member list.
     */
    public static final int FIFTHMEMBER = 4;

    /**
     * Index of the sixth member in a version member list.
     */
    public static final int SIXTHMEMBER = 5;

    /**
     * The default empty string.
     */
    public static final String DEF = "";
    private static final String TAG = "VersionUtil";

    /**
     * Comparison result: the obtained value is greater than the target value.
     */
    public static final int STATUS_GREATER = 1;

    /**
     * Comparison result: the obtained value equals the target value.
     */
    public static final int STATUS_EQUAL = 0;

    /**
     * Comparison result: the obtained value is smaller than the target value.
     */
    public static final int STATUS_SMALLER = -1;

    /**
     * Comparison result: the obtained member differs from the target member.
     */
    public static final int STATUS_CHANGED = 2;

    /**
     * Comparison result: the obtained member is the same as the target member.
     */
    public static final int STATUS_UNCHANGED = 3;
    /**
     * Property holding the local base version; TAG_BASE makes getCompareResult also compare the
     * sixth member as a number.
     */
    public static final String RO_BASE_VERSION = "ro.comp.hl.product_base_version";
    public static final String TAG_BASE = "BASE";
    /**
     * Local cust version; TAG_CUST compares the fifth and sixth members as text and skips any that
     * is empty on either side.
     */
    public static final String RO_CUST_VERSION = "ro.comp.hl.product_cust_version";
    public static final String TAG_CUST = "CUST";
    /**
     * Local preload version; TAG_PRELOAD always compares the fifth and sixth members as text.
     */
    public static final String RO_PRELOAD_VERSION = "ro.comp.hl.product_preload_version";
    public static final String TAG_PRELOAD = "PRELOAD";
    /**
     * Local patch version; patch strings skip getCompareResult and give at most one numeric
     * status.
     */
    public static final String RO_PATCH_VERSION = "ro.patchversion";
    public static final String TAG_PATCH = "PATCH";

    /**
     * Compares the given version with the matching local version read from the system properties.
     *
     * @param patchOrCloudVersion base, cust, preload or patch version to compare against
     * @return comparison result list, empty if the version is empty or matches no known format
     */
    public static List<Integer> compareVersion(String patchOrCloudVersion) {
        // An empty list is returned for null or empty input, for a string that no format accepts,
        // and for any pair that getCompareResult rejects.
        List<Integer> versionResult = new ArrayList<>();
        if (TextUtils.isEmpty(patchOrCloudVersion)) {
            return versionResult;
        }
        // --- base version compare ---
        if (getBasePatternMatcher(patchOrCloudVersion).matches()) {
            // match
            String localBaseVersion = SystemPropertiesEx.get(RO_BASE_VERSION, DEF);
            // The matcher is rebuilt because the one above was used up by matches(). If the local
            // string fits no base pattern, it gets the group-less fallback, and the list comes
            // back empty.
            versionResult = getCompareResult(getList(getBasePatternMatcher(patchOrCloudVersion)),
                    getList(getBasePatternMatcher(localBaseVersion)), TAG_BASE);
            return versionResult;
        }
        // --- cust version compare ---
        if (getCustPatternMatcher(patchOrCloudVersion).matches()) {
            // match
            String localBaseVersion = SystemPropertiesEx.get(RO_CUST_VERSION, DEF);
            // A local value without the parenthesised C-number part makes find() in getList match
            // nothing, so the result is empty.
            versionResult = getCompareResult(getList(getCustPatternMatcher(patchOrCloudVersion)),
                    getList(getCustPatternMatcher(localBaseVersion)), TAG_CUST);
            return versionResult;
        }
        // --- preload version compare ---
        if (getPreloadPatternMatcher(patchOrCloudVersion).matches()) {
            // match
            String localPreloadVersion = SystemPropertiesEx.get(RO_PRELOAD_VERSION, DEF);
            // As with cust, the local value must fit the preload pattern, or both lists differ in
            // size and nothing is compared.
            versionResult = getCompareResult(getList(getPreloadPatternMatcher(patchOrCloudVersion)),
                    getList(getPreloadPatternMatcher(localPreloadVersion)), TAG_PRELOAD);
            return versionResult;
        }
        // --- patch version compare ---
        if (getPatchPatternMatcher(patchOrCloudVersion).matches()) {
            // match
            String localPatchVersion = SystemPropertiesEx.get(RO_PATCH_VERSION, DEF);
            // Only the digits after the word patch are compared. For example, target PATCH3
            // against local patch2 calls compAndFillList("3", "2"), which adds -1 because the
            // local value is older.
            String patchOnObt = DEF;
            String patchOnTar = DEF;
            Matcher tarPatchMatcher = getPatchPatternMatcher(patchOrCloudVersion);
            // The target already matched the pattern as a whole, so this loop sees one match. The
            // local string need not match as a whole, and the next loop keeps the number from the
            // last occurrence it finds.
            while (tarPatchMatcher.find()) {
                patchOnTar = tarPatchMatcher.group(1);
            }
            Matcher obtPatchMatcher = getPatchPatternMatcher(localPatchVersion);
            while (obtPatchMatcher.find()) {
                patchOnObt = obtPatchMatcher.group(1);
            }
            // If the local property has no patch number, patchOnObt keeps DEF, nothing is
            // compared, and the list stays empty.
            if (!TextUtils.isEmpty(patchOnTar) && !TextUtils.isEmpty(patchOnObt)) {
                compAndFillList(patchOnTar, patchOnObt, versionResult);
            }
            return versionResult;
        }
        return versionResult;
    }

    /**
     * Compares the members of the target version with those of the obtained version.
     *
     * @param target rule version
     * @param obtain obtain version
     * @param types BASE, CUST or PRELOAD
     * @return List: calculation results
     */
    private static List<Integer> getCompareResult(List<String> target, List<String> obtain, String types) {
        List<Integer> results = new ArrayList<>();
        if (target == null || obtain == null) {
            Logger.debug(TAG, "target or obtained is null.");
            return results;
        }
        int tarSize = target.size();
        int obtSize = obtain.size();
        // Requiring equal, non-zero sizes also keeps obtain.get(i) in range for every index of
        // target in the loops below.
        if (tarSize == 0 || obtSize == 0 || tarSize != obtSize) {
            Logger.debug(TAG, "tarSize or obtSize is invalid.");
            return results;
        }
        // At least six members are required. Each of the three patterns captures exactly six
        // groups, so one whole-string match gives six.
        if (tarSize <= SIXTHMEMBER || obtSize <= SIXTHMEMBER) {
            Logger.debug(TAG, "tarSize or obtSize is invalid.");
            return results;
        }
        // --- First four members (numbers compared directly), STATUS_* ---
        for (int i = 0; i < FIFTHMEMBER; i++) {
            compAndFillList(target.get(i), obtain.get(i), results);
        }
        // --- Remaining members ---
        if (types.equals(TAG_BASE)) {
            // sixth member
            if (target.get(SIXTHMEMBER).isEmpty() || obtain.get(SIXTHMEMBER).isEmpty()) {
                return results;
            }
            compAndFillList(target.get(SIXTHMEMBER), obtain.get(SIXTHMEMBER), results);
        }
        // Cust and preload compare indices 4 onward as strings rather than numbers.
        if (types.equals(TAG_CUST)) {
            compareCust(target, obtain, results);
        }
        if (types.equals(TAG_PRELOAD)) {
            comparePreload(target, obtain, results);
        }
        return results;
    }

    /**
     * Split the version number into a list and return it.
     *
     * @param matcher Version number intercepted by regular expressions
     * @return list of all captured groups of every match
     */
    private static List<String> getList(Matcher matcher) {
        List<String> list = new ArrayList<>();
        // Each successful find() adds all its groups in order. Groups that matched nothing, such
        // as the empty ()() of the base pattern without parentheses, add empty strings, and the
        // digit-only fallback adds none.
        while (matcher.find()) {
            int count = matcher.groupCount();
            // Group 0 is the whole match and is left out.
            for (int i = 1; i <= count; i++) {
                // from one
                list.add(matcher.group(i));
            }
        }
        return list;
    }

    /**
     * Compare two numeric string and fill comparison result in the list.
     *
     * @param target target data type
     * @param obtain obtain data type
     * @param resultList list the comparison result is added to
     */
    private static void compAndFillList(String target, String obtain, List<Integer> resultList) {
        if (resultList == null) {
            Logger.warn(TAG, "list to be filled is null.");
            return;
        }
        // Both members are converted with Integer.MIN_VALUE as the default. If either conversion
        // yields that value, the pair adds no entry, so a result list can be shorter than the
        // member lists.
        int tar = CommonUtil.getInteger(target, Integer.MIN_VALUE);
        int obt = CommonUtil.getInteger(obtain, Integer.MIN_VALUE);
        if (tar != Integer.MIN_VALUE && obt != Integer.MIN_VALUE) {
            // The sign is seen from the local side. Target 10 against obtained 9 adds -1
            // (STATUS_SMALLER), and target 9 against obtained 10 adds 1.
            if (tar > obt) {
                resultList.add(-1);
            } else if (tar < obt) {
                resultList.add(1);
            } else {
                resultList.add(0);
            }
        }
    }

    /**
     * Compare preload versions and fill in comparison results in the list.
     *
     * @param target target data type
     * @param obtain obtain data type
     * @param resultList list the comparison results are added to
     */
    private static void comparePreload(List<String> target, List<String> obtain, List<Integer> resultList) {
        // Called only after getCompareResult has checked that both lists have the same size of at
        // least six. Indices 4 and 5 hold the C and R parts, compared as whole strings, so C01
        // against C1 counts as STATUS_CHANGED.
        int tarSize = target.size();
        for (int i = FIFTHMEMBER; i < tarSize; i++) {
            if (target.get(i).equals(obtain.get(i))) {
                resultList.add(STATUS_UNCHANGED);
            } else {
                resultList.add(STATUS_CHANGED);
            }
        }
    }

    /**
     * Compare customization versions and fill in comparison results in the list.
     *
     * @param target target data type
     * @param obtain obtain data type
     * @param resultList list the comparison results are added to
     */
    private static void compareCust(List<String> target, List<String> obtain, List<Integer> resultList) {
        int tarSize = target.size();
        for (int i = FIFTHMEMBER; i < tarSize; i++) {
            // Unlike preload, a member that is empty on either side adds no entry; the fifth
            // member is an optional letter run that the pattern allows to be empty.
            if (target.get(i).isEmpty()) {
                continue;
            }
            if (obtain.get(i).isEmpty()) {
                continue;
            }
            if (target.get(i).equals(obtain.get(i))) {
                resultList.add(STATUS_UNCHANGED);
            } else {
                resultList.add(STATUS_CHANGED);
            }
        }
    }

    /**
     * Judge whether it is a pure number string.
     *
     * @param text string that need to be judged
     * @return true: pure number string，false: not pure number string
     */
    @DecisionflowImportable
    public static boolean isAllNumbers(String text) {
        // Null or empty text gives false. Otherwise the whole string must be ASCII digits: "0123"
        // gives true, while "12a" and "-1" give false. The pattern is compiled on every call.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]+");
        return pattern.matcher(text).matches();
    }

    /**
     * Match the product base version.
     *
     * <p>The version is matched either with a trailing part in parentheses or without it; in the latter case the
     * last two groups are empty.
     *
     * @param baseVersion product base version number
     * @return Pattern.matcher
     */
    private static Matcher getBasePatternMatcher(String baseVersion) {
        // Matches a name without spaces, whitespace, four dot-separated numbers, optional letters,
        // and then parentheses holding optional S/P letters, optional digits and at least one
        // letter; groups 5 and 6 capture the letters and the digits.
        Pattern pattern0 = Pattern.compile(
                "[a-zA-Z0-9\\-]+\\s+(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)[a-zA-Z]*\\(([SP]*)(\\d*)[a-zA-Z]+\\)");
        Matcher matcherT0 = pattern0.matcher(baseVersion);

        // if the part in parentheses exists, then it will match pattern0
        // if the part in parentheses does not exist, then it will match pattern1
        Pattern pattern1 = Pattern.compile("[a-zA-Z0-9\\-]+\\s+(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)()()");
        // Ends right after the fourth number and adds two empty groups, so both patterns yield six
        // members.
        Matcher matchrwv1 = pattern1.matcher(baseVersion);
        if (matcherT0.matches()) {
            // A new matcher is returned because matcherT0 already ran matches(), and getList needs
            // find() to start at the beginning.
            return pattern0.matcher(baseVersion);
        } else if (matchrwv1.matches()) {
            return pattern1.matcher(baseVersion);
        }
        // Fallback matcher that only finds digit runs.
        return Pattern.compile("\\d+").matcher(baseVersion);
    }

    /**
     * Match the customization version.
     *
     * @param custVersion product customization version
     * @return Pattern.matcher
     */
    private static Matcher getCustPatternMatcher(String custVersion) {
        Pattern pattern0 = Pattern.compile(
                "[a-zA-Z0-9\\-]+\\s+(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)[a-zA-Z]*\\(([a-zA-Z]*)(C\\d+)\\)");
        // Groups 5 and 6 capture the optional letters and the C followed by digits inside the
        // parentheses.
        return pattern0.matcher(custVersion);
    }

    /**
     * Match the preload version.
     *
     * @param preloadVersion product preload version
     * @return Pattern.matcher
     */
    private static Matcher getPreloadPatternMatcher(String preloadVersion) {
        Pattern pattern0 = Pattern
                .compile("[a-zA-Z0-9\\-]+\\s+(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)[a-zA-Z]*\\((C\\d+)(R\\d+)\\)");
        // The parentheses must hold a C-number directly followed by an R-number, captured as
        // groups 5 and 6.
        return pattern0.matcher(preloadVersion);
    }

    /**
     * Match patch version.
     *
     * @param patchVersion product patch version, e.g. PATCH1 or patch1
     * @return Pattern.matcher
     */
    private static Matcher getPatchPatternMatcher(String patchVersion) {
        Pattern pattern0 = Pattern.compile("[pP][aA][tT][cC][hH](\\d+)");
        // The character classes make the word case-insensitive; group 1 is the digits after it.
        return pattern0.matcher(patchVersion);
    }
}
