/*
 * Looks up which package should receive a notification for an event registration. Only the first
 * matching registration is used. Its notifyParams JSON is parsed, and the package name inside it
 * is returned, which may differ from the packageName used for the lookup.
 */
package com.huawei.voicekit;

import com.huawei.atom.data.EventRegister;
import com.huawei.atom.database.EventRegisterDao;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.List;
import java.util.Optional;

/**
 * VoiceKitUtil工具类
 */
@DecisionflowImportable
public final class VoiceKitUtil {
    private static final String TAG = "VoiceKitUtil";

    /**
     * 根据通知参数获取数据库中的包名
     *
     * @param packageName 包名
     * @param eventId 事件ID
     * @return 包名
     */
    @DecisionflowImportable
    public static Optional<String> getPackageNameFromNotifyParams(String packageName, String eventId) {
        List<EventRegister> eventRegisterList = EventRegisterDao.queryRegisterEvent(packageName, eventId);
        // An empty result, unparsable params and a missing package name in the params all give an
        // empty Optional.
        if (eventRegisterList == null || eventRegisterList.isEmpty()) {
            Logger.warn(TAG, "eventRegisterInfoList is null or empty");
            return Optional.empty();
        }
        Optional<EventRegister.NotifyParams> optionalNotifyParams =
                JsonUtils.jsonToBean(eventRegisterList.get(0).getNotifyParams(), EventRegister.NotifyParams.class);
        if (!optionalNotifyParams.isPresent()) {
            Logger.warn(TAG, "notify params is invalid");
            return Optional.empty();
        }
        String packageNameValue = optionalNotifyParams.get().getPackageName();
        Logger.debug(TAG, "package name is:" + packageNameValue);
        return Optional.ofNullable(packageNameValue);
    }
}
