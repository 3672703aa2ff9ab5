/*
 * Rewrites complaint-related candidates in place into the "make complaints heavily" intent, but
 * only when the vars mark the request as belonging to that case. The public method checks its
 * inputs and the vars flag once, then applies the private per-candidate conversion to every
 * element of the caller's list.
 */
package com.huawei.decision.intention.phone.complains;

import com.huawei.common.util.Logger;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class PhoneComplainVoiceRule {
    private static final String TAG = "PhoneComplainVoiceRule";

    /*
    * 投诉声音助手转投诉厉害
    * */

    private static void convertComplainVoiceIntent(Candidate candidate){
        // Only the voice-assistant complaint intent is converted; every other candidate is left
        // untouched, and both the ID and the name are overwritten so they stay consistent.
        if (Intention.COMPLAIN_VOICE_ASSISTANT.getIntentId().equals(candidate.getIntentId())){
            candidate.setIntentId(Intention.MAKE_COMPLAINTS_HEAVILY.getIntentId());
            candidate.setIntentName(Intention.MAKE_COMPLAINTS_HEAVILY.getIntentName());
        }
    }

    //投诉相关意图转换成投诉厉害
    public void applyComplainVoiceRule(List<Candidate> candidateList, Map<String, Object> vars){
        // Empty input is logged and ignored, so the list comes back unchanged.
        if (CollectionUtils.isEmpty(candidateList) || MapUtils.isEmpty(vars)) {
            Logger.e(TAG, "complainVoiceRule candidateList and vars cannot empty");
            return;
        }
        // The flag is read once for the whole list, so either all matching candidates are
        // converted or none are.
        boolean flag = VarsUtils.isBelongComplaintsHeavily(vars);
        if (flag) {
            candidateList.forEach(candidate -> {
                convertComplainVoiceIntent(candidate);
            });
        }
    }

}
