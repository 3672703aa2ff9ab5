/*
 * Holds a tree of recall settings that Gson fills from JSON: a source, domains, intents per
 * domain, and per intent optional backup times, an optional playback progress and label names,
 * each label carrying intent tags. verifyParam walks this tree top-down and stops at the first
 * null or invalid node, logging one warning. convertParamToBean flattens it into one
 * IntentRecallParamBean per domain and intent pair. saveParam clears the IntentRecallParamCache
 * table, inserts those beans and then hands them to ConfigModule. convertParamToBean reads domains
 * and intents with no null checks, so verifyParam should pass before saveParam is called.
 */
package com.huawei.servicesrecommend.config;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.servicesrecommend.data.IntentRecallParamBean;
import com.huawei.servicesrecommend.database.IntentRecallParamCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 交互意图召回参数。
 */
public class IntentRecallParam {
    /**
     * Shared by every nested class below as well, so all validation warnings from this tree carry
     * the same log tag.
     */
    private static final String TAG = "IntentRecallParam";

    /**
     * Copied only by the accessors, equals, hashCode and toString; verifyParam does not check it
     * and convertParamToBean does not put it into any bean.
     */
    @SerializedName("source")
    private String source;

    /**
     * verifyParam rejects a null or empty list, while convertParamToBean iterates it directly and
     * would throw on null.
     */
    @SerializedName("domains")
    private List<Domain> domains;

    /**
     * 将domains参数转换成IntentRecallParamBeans
     *
     * @return intentRecallParamBeans
     */
    public List<IntentRecallParamBean> convertParamToBean() {
        // Beans are added in domain order and then in intent order within each domain, so the
        // result keeps the JSON order.
        List<IntentRecallParamBean> intentRecallParamBeans = new ArrayList<>();
        // Keys are two-element lists because List equality and hashing are element-wise. For
        // domain d1 with intents i1 and i2 plus domain d2 with i1, the keys are [d1,i1], [d1,i2]
        // and [d2,i1], all distinct, so the same intentId under different domains is allowed.
        Set<List<String>> domainIdIntentIds = new HashSet<>();
        for (Domain domain : domains) {
            String domainId = domain.getDomainId();
            for (Intent intent : domain.getIntents()) {
                String intentId = intent.getIntentId();
                List<String> domainIdIntentId = Arrays.asList(domainId, intentId);
                // A repeated pair throws away the whole result rather than skipping one entry.
                // Domain d1 listing intent i1 twice makes the second add return false, so an empty
                // list comes back even though the first bean was already built.
                if (!domainIdIntentIds.add(domainIdIntentId)) {
                    Logger.warn(TAG, "duplicate domainId and intentId");
                    return new ArrayList<>(0);
                }
                // The bean keeps a reference to the whole Intent, so labels, tags and playback
                // progress travel with it.
                intentRecallParamBeans.add(
                    IntentRecallParamBean.builder().domainId(domainId).intentId(intentId).intent(intent).build());
            }
        }
        // A non-null but empty domains list, or domains whose intent lists are all empty, also
        // yields an empty list here.
        return intentRecallParamBeans;
    }

    /**
     * 保存配置参数到数据库
     *
     * @return 是否保存成功
     */
    public boolean saveParam() {
        // The table is cleared before conversion and inserts. When this method returns false, the
        // table therefore holds none or only some of the new rows, and ConfigModule keeps its
        // previous beans.
        ComponentAware.getComponent(IntentRecallParamCache.class).deleteAll();
        // An empty list here covers both duplicate domain and intent pairs and a tree with no
        // intents at all.
        List<IntentRecallParamBean> intentRecallParamBeans = convertParamToBean();
        if (intentRecallParamBeans.isEmpty()) {
            return false;
        }
        // Rows are inserted one at a time, and the first negative return ends the loop with false;
        // rows already inserted stay in the table.
        for (IntentRecallParamBean intentRecallParamBean : intentRecallParamBeans) {
            if (ComponentAware.getComponent(IntentRecallParamCache.class).insertRecallParam(intentRecallParamBean) < 0) {
                return false;
            }
        }
        // Reached only when every insert returned zero or more, so the in-memory beans match what
        // was written.
        ConfigModule.getInstance().setIntentRecallParamBeans(intentRecallParamBeans);
        return true;
    }

    /**
     * 校验参数的完整性和正确性
     *
     * @return 是否通过校验
     */
    public boolean verifyParam() {
        // CollectionUtils.isEmpty treats null and an empty list the same, so both fail.
        if (CollectionUtils.isEmpty(domains)) {
            Logger.warn(TAG, "domains is empty");
            return false;
        }
        // Domains are checked in list order, and the first null or invalid one ends the check;
        // later domains are never looked at.
        for (Domain domain : domains) {
            if (domain == null) {
                Logger.warn(TAG, "domain is null");
                return false;
            } else if (!domain.verifyDomain()) {
                return false;
            }
        }
        // Reached only when every domain, intent, playback progress and label has passed its own
        // check.
        return true;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Returns the field itself, so changes made through the returned list change this object.
     */
    public List<Domain> getDomains() {
        return domains;
    }

    public void setDomains(List<Domain> domains) {
        this.domains = domains;
    }

    @Override
    public String toString() {
        // Nested toString methods are called through the lists, so the output spells out the whole
        // tree down to each intent tag.
        return "IntentRecallParam(source=" + this.getSource() + ", domains=" + this.getDomains() + ")";
    }

    /**
     * Equal when source and domains are both equal, each treating two nulls as equal. List
     * equality compares Domain elements pairwise, so the same domains in another order are not
     * equal.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof IntentRecallParam)) {
            return false;
        }
        IntentRecallParam otherParam = (IntentRecallParam) object;
        // The other side's canEqual is asked, so a subclass that overrides canEqual can refuse
        // equality with a plain instance, which keeps equals symmetric.
        if (!otherParam.canEqual(this)) {
            return false;
        }
        String thisSource = this.getSource();
        String otherSource = otherParam.getSource();
        if (!(thisSource == null ? otherSource == null : thisSource.equals(otherSource))) {
            return false;
        }
        List<Domain> thisDomains = this.getDomains();
        List<Domain> otherDomains = otherParam.getDomains();
        if (!(thisDomains == null ? otherDomains == null : thisDomains.equals(otherDomains))) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object object) {
        return object instanceof IntentRecallParam;
    }

    @Override
    public int hashCode() {
        // Starting at 1, each field multiplies the running value by 59 and adds its hash, or 43
        // when the field is null. With both fields null: (1*59+43)*59+43 = 102*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        String source = this.getSource();
        result = result * PRIME + (source == null ? 43 : source.hashCode());
        List<Domain> domains = this.getDomains();
        result = result * PRIME + (domains == null ? 43 : domains.hashCode());
        return result;
    }

    /**
     * 业务领域。
     */
    public static class Domain {
        @SerializedName("domainId")
        private String domainId;

        @SerializedName("intents")
        private List<Intent> intents;

        /**
         * Private, yet the outer verifyParam can call it because nested classes share access. It
         * checks that domainId is non-empty and intents is non-empty, then checks each intent in
         * order.
         */
        private boolean verifyDomain() {
            if (TextUtils.isEmpty(domainId)) {
                Logger.warn(TAG, "domainId is empty");
                return false;
            } else if (CollectionUtils.isEmpty(intents)) {
                Logger.warn(TAG, "intents is empty");
                return false;
            }
            // Stops at the first null or invalid intent; verifyIntent logs the reason for an
            // invalid one.
            for (Intent intent : intents) {
                if (intent == null) {
                    Logger.warn(TAG, "intent is null");
                    return false;
                } else if (!intent.verifyIntent()) {
                    return false;
                }
            }
            return true;
        }

        public String getDomainId() {
            return domainId;
        }

        public void setDomainId(String domainId) {
            this.domainId = domainId;
        }

        public List<Intent> getIntents() {
            return intents;
        }

        public void setIntents(List<Intent> intents) {
            this.intents = intents;
        }

        @Override
        public String toString() {
            return "IntentRecallParam.Domain(domainId=" + this.getDomainId() + ", intents=" + this.getIntents() + ")";
        }

        /**
         * Compares domainId and then the intents list, pairwise and in order, with the same null
         * handling as the outer class.
         */
        @Override
        public boolean equals(Object object) {
            if (object == this) {
                return true;
            } else if (!(object instanceof Domain)) {
                return false;
            }
            Domain otherDomain = (Domain) object;
            if (!otherDomain.canEqual(this)) {
                return false;
            }
            String thisDomainId = this.getDomainId();
            String otherDomainId = otherDomain.getDomainId();
            if (!(thisDomainId == null ? otherDomainId == null : thisDomainId.equals(otherDomainId))) {
                return false;
            }
            List<Intent> thisIntents = this.getIntents();
            List<Intent> otherIntents = otherDomain.getIntents();
            if (!(thisIntents == null ? otherIntents == null : thisIntents.equals(otherIntents))) {
                return false;
            }
            return true;
        }

        protected boolean canEqual(Object object) {
            return object instanceof Domain;
        }

        @Override
        public int hashCode() {
            // Uses the same scheme of starting at 1, multiplying by 59 and using 43 for null, over
            // domainId and intents.
            final int PRIME = 59;
            int result = 1;
            String domainId = this.getDomainId();
            result = result * PRIME + (domainId == null ? 43 : domainId.hashCode());
            List<Intent> intents = this.getIntents();
            result = result * PRIME + (intents == null ? 43 : intents.hashCode());
            return result;
        }
    }

    /**
     * One intent within a domain. Only intentId, playbackProgress and labelNames are checked by
     * verifyIntent; learningKey and backupTimes pass through unchecked.
     */
    public static class Intent {
        /**
         * Lower bound only: five or more label names pass the count check, and there is no upper
         * limit.
         */
        private static final int NUM_OF_LABEL_NAMES_PER_INTENT = 5;

        @SerializedName("intentId")
        private String intentId;

        @SerializedName("learningKey")
        private String learningKey;

        /**
         * The JSON key is the singular "backupTime" even though the field holds a list.
         */
        @SerializedName("backupTime")
        private List<BackupTime> backupTimes;

        /**
         * Optional: a null value skips its check, while a present one must pass
         * verifyPlaybackProgress.
         */
        @SerializedName("playbackProgress")
        private PlaybackProgress playbackProgress;

        @SerializedName("labelNames")
        private List<LabelName> labelNames;

        /**
         * The order of checks is intentId non-empty, then playback progress if present, then the
         * label count, then each label. The first failure returns false.
         */
        private boolean verifyIntent() {
            if (TextUtils.isEmpty(intentId)) {
                Logger.warn(TAG, "intentId is empty");
                return false;
            } else if (playbackProgress != null && !playbackProgress.verifyPlaybackProgress()) {
                return false;
            } else if (CollectionUtils.isEmpty(labelNames) || labelNames.size() < NUM_OF_LABEL_NAMES_PER_INTENT) {
                Logger.warn(TAG, "labelNames size is less than %d", NUM_OF_LABEL_NAMES_PER_INTENT);
                return false;
            }
            // Each label must be non-null and pass verifyLabelName; the first failure ends the
            // loop.
            for (LabelName labelName : labelNames) {
                if (labelName == null) {
                    Logger.warn(TAG, "label is null");
                    return false;
                } else if (!labelName.verifyLabelName()) {
                    return false;
                }
            }
            return true;
        }

        public String getIntentId() {
            return intentId;
        }

        public void setIntentId(String intentId) {
            this.intentId = intentId;
        }

        public String getLearningKey() {
            return learningKey;
        }

        public void setLearningKey(String learningKey) {
            this.learningKey = learningKey;
        }

        public List<BackupTime> getBackupTimes() {
            return backupTimes;
        }

        public void setBackupTimes(List<BackupTime> backupTimes) {
            this.backupTimes = backupTimes;
        }

        public PlaybackProgress getPlaybackProgress() {
            return playbackProgress;
        }

        public void setPlaybackProgress(PlaybackProgress playbackProgress) {
            this.playbackProgress = playbackProgress;
        }

        public List<LabelName> getLabelNames() {
            return labelNames;
        }

        public void setLabelNames(List<LabelName> labelNames) {
            this.labelNames = labelNames;
        }

        @Override
        public String toString() {
            return "IntentRecallParam.Intent(intentId=" + this.getIntentId() + ", learningKey=" + this.getLearningKey()
                + ", backupTimes=" + this.getBackupTimes() + ", playbackProgress=" + getPlaybackProgress()
                + ", labelNames=" + this.getLabelNames() + ")";
        }

        /**
         * All five fields take part, each compared with null-safe equality, and the lists are
         * compared element by element in order.
         */
        @Override
        public boolean equals(Object object) {
            if (object == this) {
                return true;
            } else if (!(object instanceof Intent)) {
                return false;
            }
            Intent otherIntent = (Intent) object;
            if (!otherIntent.canEqual(this)) {
                return false;
            }
            String thisIntentId = this.getIntentId();
            String otherIntentId = otherIntent.getIntentId();
            if (!(thisIntentId == null ? otherIntentId == null : thisIntentId.equals(otherIntentId))) {
                return false;
            }
            String thisLearningKey = this.getLearningKey();
            String otherLearningKey = otherIntent.getLearningKey();
            if (!(thisLearningKey == null ? otherLearningKey == null : thisLearningKey.equals(otherLearningKey))) {
                return false;
            }
            List<BackupTime> thisBackupTimes = this.getBackupTimes();
            List<BackupTime> otherBackupTimes = otherIntent.getBackupTimes();
            if (!(thisBackupTimes == null ? otherBackupTimes == null : thisBackupTimes.equals(otherBackupTimes))) {
                return false;
            }
            PlaybackProgress thisPlaybackProgress = this.getPlaybackProgress();
            PlaybackProgress otherPlaybackProgress = otherIntent.getPlaybackProgress();
            if (!(thisPlaybackProgress == null ? otherPlaybackProgress == null
                : thisPlaybackProgress.equals(otherPlaybackProgress))) {
                return false;
            }
            List<LabelName> thisLabelNames = this.getLabelNames();
            List<LabelName> otherLabelNames = otherIntent.getLabelNames();
            if (!(thisLabelNames == null ? otherLabelNames == null : thisLabelNames.equals(otherLabelNames))) {
                return false;
            }
            return true;
        }

        protected boolean canEqual(Object object) {
            return object instanceof Intent;
        }

        @Override
        public int hashCode() {
            // Combines the five fields in the same order equals compares them, multiplying by 59
            // each time and using 43 for null.
            final int PRIME = 59;
            int result = 1;
            String intentId = this.getIntentId();
            result = result * PRIME + (intentId == null ? 43 : intentId.hashCode());
            String learningKey = this.getLearningKey();
            result = result * PRIME + (learningKey == null ? 43 : learningKey.hashCode());
            List<BackupTime> backupTimes = this.getBackupTimes();
            result = result * PRIME + (backupTimes == null ? 43 : backupTimes.hashCode());
            PlaybackProgress playbackProgress = this.getPlaybackProgress();
            result = result * PRIME + (playbackProgress == null ? 43 : playbackProgress.hashCode());
            List<LabelName> labelNames = this.getLabelNames();
            result = result * PRIME + (labelNames == null ? 43 : labelNames.hashCode());
            return result;
        }
    }

    /**
     * A start and end pair kept as raw strings. Nothing here parses them, checks their format, or
     * checks that the start comes before the end.
     */
    public static class BackupTime {
        @SerializedName("backupStartTime")
        private String backupStartTime;

        @SerializedName("backupEndTime")
        private String backupEndTime;

        public String getBackupStartTime() {
            return backupStartTime;
        }

        public void setBackupStartTime(String backupStartTime) {
            this.backupStartTime = backupStartTime;
        }

        public String getBackupEndTime() {
            return backupEndTime;
        }

        public void setBackupEndTime(String backupEndTime) {
            this.backupEndTime = backupEndTime;
        }

        @Override
        public String toString() {
            return "IntentRecallParam.BackupTime(backupStartTime=" + this.getBackupStartTime() + ", backupEndTime="
                + this.getBackupEndTime() + ")";
        }

        /**
         * Equal when both strings are equal, so two values that describe the same time in
         * different text do not match.
         */
        @Override
        public boolean equals(Object object) {
            if (object == this) {
                return true;
            } else if (!(object instanceof BackupTime)) {
                return false;
            }
            BackupTime otherBackupTime = (BackupTime) object;
            if (!otherBackupTime.canEqual(this)) {
                return false;
            }
            String thisBackupStartTime = this.getBackupStartTime();
            String otherBackupStartTime = otherBackupTime.getBackupStartTime();
            if (!(thisBackupStartTime == null ? otherBackupStartTime == null
                : thisBackupStartTime.equals(otherBackupStartTime))) {
                return false;
            }
            String thisBackupEndTime = this.getBackupEndTime();
            String otherBackupEndTime = otherBackupTime.getBackupEndTime();
            if (!(thisBackupEndTime == null ? otherBackupEndTime == null
                : thisBackupEndTime.equals(otherBackupEndTime))) {
                return false;
            }
            return true;
        }

        protected boolean canEqual(Object object) {
            return object instanceof BackupTime;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            String backupStartTime = this.getBackupStartTime();
            result = result * PRIME + (backupStartTime == null ? 43 : backupStartTime.hashCode());
            String backupEndTime = this.getBackupEndTime();
            result = result * PRIME + (backupEndTime == null ? 43 : backupEndTime.hashCode());
            return result;
        }
    }

    /**
     * Optional block of an intent. When present, the progress must parse to a number in the range
     * 0 to 100 and at least one supported package must be listed.
     */
    public static class PlaybackProgress {
        @SerializedName("progress")
        private String progress;

        /**
         * The JSON key is the singular "supportPackage" even though the field holds a list.
         */
        @SerializedName("supportPackage")
        private List<String> supportPackages;

        private boolean verifyPlaybackProgress() {
            // -1 is passed as the fallback, so any result outside 0 to 100, the fallback included,
            // fails the next check.
            int progressInt = CommonUtil.getInteger(progress, -1);
            // Both ends are inclusive: "0" and "100" pass, while "101" fails.
            if ((progressInt < 0) || (progressInt > 100)) {
                Logger.warn(TAG, "progress is invalid");
                return false;
            } else if (CollectionUtils.isEmpty(supportPackages)) {
                Logger.warn(TAG, "supportPackage is empty");
                return false;
            } else {
                return true;
            }
        }

        public String getProgress() {
            return progress;
        }

        public void setProgress(String progress) {
            this.progress = progress;
        }

        public List<String> getSupportPackages() {
            return supportPackages;
        }

        public void setSupportPackages(List<String> supportPackages) {
            this.supportPackages = supportPackages;
        }

        @Override
        public String toString() {
            return "IntentRecallParam.PlaybackProgress(progress=" + this.getProgress() + ", supportPackages=" + this
                .getSupportPackages() + ")";
        }

        /**
         * Compares the progress as a raw string, so "50" and "050" count as different even though
         * both would pass validation.
         */
        @Override
        public boolean equals(Object object) {
            if (object == this) {
                return true;
            } else if (!(object instanceof PlaybackProgress)) {
                return false;
            }
            PlaybackProgress otherPlaybackProgress = (PlaybackProgress) object;
            if (!otherPlaybackProgress.canEqual(this)) {
                return false;
            }
            String thisProgress = this.getProgress();
            String otherProgress = otherPlaybackProgress.getProgress();
            if (!(thisProgress == null ? otherProgress == null : thisProgress.equals(otherProgress))) {
                return false;
            }
            List<String> thisSupportPackages = this.getSupportPackages();
            List<String> otherSupportPackages = otherPlaybackProgress.getSupportPackages();
            if (!(thisSupportPackages == null ? otherSupportPackages == null
                : thisSupportPackages.equals(otherSupportPackages))) {
                return false;
            }
            return true;
        }

        protected boolean canEqual(Object object) {
            return object instanceof PlaybackProgress;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            String progress = this.getProgress();
            result = result * PRIME + (progress == null ? 43 : progress.hashCode());
            List<String> supportPackages = this.getSupportPackages();
            result = result * PRIME + (supportPackages == null ? 43 : supportPackages.hashCode());
            return result;
        }
    }

    /**
     * One label of an intent. Its tags always have to be non-empty, and the level key rules apply
     * only when the category is one of FREQUENCY_LABEL_CATEGORY.
     */
    public static class LabelName {
        /**
         * Categories that turn on the level key rules in verifyLabelName. Any other category,
         * including null, needs only a non-empty tag list.
         */
        private static final List<String> FREQUENCY_LABEL_CATEGORY = Arrays.asList("Frequency", "EntityFrequency");

        /**
         * The only level keys accepted on the first two tags of a frequency label.
         */
        private static final List<String> SUPPORT_LEVEL_KEY = Arrays.asList("level_1days", "level_7days");

        /**
         * Positions of the two tags whose level keys are checked; tags after the second are never
         * read by verifyLabelName.
         */
        private static final int FIRST_INTENT_TAG = 0;

        private static final int SECOND_INTENT_TAG = 1;

        /**
         * Minimum tag count for a frequency label, checked before indices 0 and 1 are read.
         */
        private static final int NUM_OF_INTENT_TAGS = 2;

        @SerializedName("labelName")
        private String labelName;

        @SerializedName("labelType")
        private String labelType;

        /**
         * The JSON key is the singular "intentTag" even though the field holds a list.
         */
        @SerializedName("intentTag")
        private List<IntentTag> intentTags;

        @SerializedName("labelCategory")
        private String labelCategory;

        /**
         * Labels pass or fail in three stages. A null or empty tag list fails. A category outside
         * the frequency list passes at once. A frequency label needs at least two tags whose first
         * two level keys are both supported and differ.
         */
        private boolean verifyLabelName() {
            if (CollectionUtils.isEmpty(intentTags)) {
                Logger.warn(TAG, "intentTags is empty");
                return false;
            } else if (!FREQUENCY_LABEL_CATEGORY.contains(labelCategory)) {
                return true;
            } else if (intentTags.size() < NUM_OF_INTENT_TAGS) {
                Logger.warn(TAG, "intentTags size is less than %d", NUM_OF_INTENT_TAGS);
                return false;
            }
            // For tags with level keys level_1days and level_7days, in either order, both keys are
            // supported and distinct, so the label passes.
            String levelKey1 = intentTags.get(FIRST_INTENT_TAG).getLevelKey();
            String levelKey2 = intentTags.get(SECOND_INTENT_TAG).getLevelKey();
            // Two identical supported keys, such as level_7days twice, fail on the equality test,
            // and any key not in SUPPORT_LEVEL_KEY, null included, fails containsAll.
            if (!(SUPPORT_LEVEL_KEY.containsAll(Arrays.asList(levelKey1, levelKey2)))
                || TextUtils.equals(levelKey1, levelKey2)) {
                Logger.warn(TAG, "levelKey is invalid");
                return false;
            }
            return true;
        }

        public String getLabelName() {
            return labelName;
        }

        public void setLabelName(String labelName) {
            this.labelName = labelName;
        }

        public String getLabelType() {
            return labelType;
        }

        public void setLabelType(String labelType) {
            this.labelType = labelType;
        }

        public List<IntentTag> getIntentTags() {
            return intentTags;
        }

        public void setIntentTags(List<IntentTag> intentTags) {
            this.intentTags = intentTags;
        }

        public String getLabelCategory() {
            return labelCategory;
        }

        public void setLabelCategory(String labelCategory) {
            this.labelCategory = labelCategory;
        }

        @Override
        public String toString() {
            return "IntentRecallParam.LabelName(labelName=" + this.getLabelName() + ", labelType=" + this
                .getLabelType() + ", intentTags=" + this.getIntentTags() + ", labelCategory=" + this.getLabelCategory()
                + ")";
        }

        /**
         * Compares labelName, labelType, the tag list and labelCategory in that order; the tag
         * list is compared element by element in order.
         */
        @Override
        public boolean equals(Object object) {
            if (object == this) {
                return true;
            } else if (!(object instanceof LabelName)) {
                return false;
            }
            LabelName otherLabelName = (LabelName) object;
            if (!otherLabelName.canEqual(this)) {
                return false;
            }
            String thisLabelName = this.getLabelName();
            String otherLabelName2 = otherLabelName.getLabelName();
            if (!(thisLabelName == null ? otherLabelName2 == null : thisLabelName.equals(otherLabelName2))) {
                return false;
            }
            String thisLabelType = this.getLabelType();
            String otherLabelType = otherLabelName.getLabelType();
            if (!(thisLabelType == null ? otherLabelType == null : thisLabelType.equals(otherLabelType))) {
                return false;
            }
            List<IntentTag> thisIntentTags = this.getIntentTags();
            List<IntentTag> otherIntentTags = otherLabelName.getIntentTags();
            if (!(thisIntentTags == null ? otherIntentTags == null : thisIntentTags.equals(otherIntentTags))) {
                return false;
            }
            String thisLabelCategory = this.getLabelCategory();
            String otherLabelCategory = otherLabelName.getLabelCategory();
            if (!(thisLabelCategory == null ? otherLabelCategory == null
                : thisLabelCategory.equals(otherLabelCategory))) {
                return false;
            }
            return true;
        }

        protected boolean canEqual(Object object) {
            return object instanceof LabelName;
        }

        @Override
        public int hashCode() {
            // Combines labelName, labelType, intentTags and labelCategory in order, multiplying by
            // 59 each time and using 43 for null.
            final int PRIME = 59;
            int result = 1;
            String labelName = this.getLabelName();
            result = result * PRIME + (labelName == null ? 43 : labelName.hashCode());
            String labelType = this.getLabelType();
            result = result * PRIME + (labelType == null ? 43 : labelType.hashCode());
            List<IntentTag> intentTags = this.getIntentTags();
            result = result * PRIME + (intentTags == null ? 43 : intentTags.hashCode());
            String labelCategory = this.getLabelCategory();
            result = result * PRIME + (labelCategory == null ? 43 : labelCategory.hashCode());
            return result;
        }
    }

    /**
     * One tag of a label. levelKey is read only by LabelName.verifyLabelName for frequency
     * categories, and levelFilter is not checked anywhere in this class.
     */
    public static class IntentTag {
        @SerializedName("levelKey")
        private String levelKey;

        @SerializedName("levelFilter")
        private String levelFilter;

        public String getLevelKey() {
            return levelKey;
        }

        public void setLevelKey(String levelKey) {
            this.levelKey = levelKey;
        }

        public String getLevelFilter() {
            return levelFilter;
        }

        public void setLevelFilter(String levelFilter) {
            this.levelFilter = levelFilter;
        }

        @Override
        public String toString() {
            return "IntentRecallParam.IntentTag(levelKey=" + this.getLevelKey() + ", levelFilter=" + this
                .getLevelFilter() + ")";
        }

        /**
         * Equal when levelKey and levelFilter are both equal, treating two nulls as equal; list
         * equality in LabelName depends on this.
         */
        @Override
        public boolean equals(Object object) {
            if (object == this) {
                return true;
            } else if (!(object instanceof IntentTag)) {
                return false;
            }
            IntentTag otherIntentTag = (IntentTag) object;
            if (!otherIntentTag.canEqual(this)) {
                return false;
            }
            String thisLevelKey = this.getLevelKey();
            String otherLevelKey = otherIntentTag.getLevelKey();
            if (!(thisLevelKey == null ? otherLevelKey == null : thisLevelKey.equals(otherLevelKey))) {
                return false;
            }
            String thisLevelFilter = this.getLevelFilter();
            String otherLevelFilter = otherIntentTag.getLevelFilter();
            if (!(thisLevelFilter == null ? otherLevelFilter == null : thisLevelFilter.equals(otherLevelFilter))) {
                return false;
            }
            return true;
        }

        protected boolean canEqual(Object object) {
            return object instanceof IntentTag;
        }

        @Override
        public int hashCode() {
            // Uses the same scheme as the other classes over levelKey then levelFilter, so two
            // tags that are equal under equals always get the same hash.
            final int PRIME = 59;
            int result = 1;
            String levelKey = this.getLevelKey();
            result = result * PRIME + (levelKey == null ? 43 : levelKey.hashCode());
            String levelFilter = this.getLevelFilter();
            result = result * PRIME + (levelFilter == null ? 43 : levelFilter.hashCode());
            return result;
        }
    }
}
