package com.huawei.atom.loader.up;

import com.huawei.common.userprofile.UserProfileUtil;
import com.huawei.recsys.HwRecSysApp;

/**
 * to query different json data from phone
 *
 */
public class UpAbilityOther implements UpAbility {

    /**
     * to query different json data from phone
     *
     * @param type load tag, used when query up
     * @return json format string of up content associate with type
     */
    @Override
    public String getUpJson(String type) {
        // The type is appended to the provider path as is, so a null type becomes the literal
        // segment "null".
        String loadUri = "content://com.huawei.pengine.UserProfileProvider/" + type;
        return UserProfileUtil.getUpJson(loadUri, HwRecSysApp.getInstance());
    }
}
