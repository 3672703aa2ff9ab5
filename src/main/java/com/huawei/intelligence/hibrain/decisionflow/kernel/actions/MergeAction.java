/*
 * Concatenates several lists from the context into one new list stored under outputKey.
 * mergeGroups names the source keys, separated by commas. Each name is trimmed, and the lists are
 * appended in the listed order, leaving the source lists in place.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.actions;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.LinkedList;
import java.util.List;

import lombok.NonNull;

/**
 * Merge several candidates result into a new list object.
 *
 */
public class MergeAction extends AbstractAction {
    private static final String LOG_TAG = "MergeAction";
    private static final String GROUP_SEPARATOR = ",";
    private static final long serialVersionUID = 1L;
    private String outputKey = "";
    private String mergeGroups = "";

    @Override
    public void checkSanity() {
        expectNonEmptyOf("outputKey", outputKey);
        expectNonEmptyOf("mergeGroups", mergeGroups);
    }

    /**
     * Merge several candidates result into a new list object.
     *
     * @param context context
     */
    @Override
    protected void doExecute(@NonNull final Context context) {
        // For "a, b,,c" the names are a, b, an empty piece that is skipped, and c. A name given
        // twice is merged twice.
        final String[] mergeGroupList = mergeGroups.split(GROUP_SEPARATOR);
        List<Object> result = new LinkedList<>();
        for (String mergeGroup : mergeGroupList) {
            String groupName = mergeGroup.trim();
            if (TextUtils.isEmpty(groupName)) {
                continue;
            }
            final Object object = context.get(groupName);
            // A missing or non-list group is logged and skipped rather than failing the action.
            if (!(object instanceof List)) {
                Logger.info(LOG_TAG, "%s should be List", groupName);
                continue;
            }
            List<?> groupList = (List<?>) object;
            final int groupCnt = groupList.size();
            // Only non-empty groups are logged. Empty ones are still passed to addAll, which adds
            // nothing.
            if (groupCnt >= 1) {
                Logger.info(LOG_TAG, "merge group is %s, size is %s", groupName, groupCnt);
            }
            result.addAll(groupList);
        }

        // outputKey is always written, with an empty list when no group contributed elements.
        context.put(outputKey, result);
    }

    /**
     * getMergeGroups.
     *
     * @return merge lists.
     */
    public String getMergeGroups() {
        return mergeGroups;
    }

    /**
     * getOutputKey.
     *
     * @return outputKey
     */
    public String getOutputKey() {
        return outputKey;
    }

    /**
     * setMergeGroups.
     *
     * @param mergeGroups merge lists
     */
    public void setMergeGroups(final String mergeGroups) {
        this.mergeGroups = mergeGroups;
    }

    /**
     * setOutputKey.
     *
     * @param outputKey outputKey
     */
    public void setOutputKey(final String outputKey) {
        this.outputKey = outputKey;
    }
}
