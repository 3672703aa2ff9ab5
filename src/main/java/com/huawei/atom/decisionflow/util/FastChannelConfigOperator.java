/*
 * Lazily reads the fast-channel configuration from the app's assets, parses the JSON into a
 * DecisionflowFastChannelConfig and caches it in one shared instance. getConfig is the only entry
 * point: its first call triggers loadConfig, and later calls reuse the cached object.
 */
package com.huawei.atom.decisionflow.util;

import android.text.TextUtils;

import com.huawei.atom.decisionflow.manager.DecisionflowFastChannelConfig;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.recsys.HwRecSysApp;

import java.io.File;
import java.util.Optional;

/**
 * 获取快速通道配置参数
 *
 */
public class FastChannelConfigOperator {
    private static final String TAG = "FastChannelConfigOperator";

    private static final String FAST_CHANNEL_DIR = "fast_channel";

    private static final String CONFIG_FILE_NAME = "fastChannel.config";

    private DecisionflowFastChannelConfig config;

    /**
     * 获取单例对象
     *
     * @return 返回配置
     */
    public static FastChannelConfigOperator getInstance() {
        return FastChannelConfigOperator.SingletonHolder.INSTANCE;
    }

    // 私有化构造器 单例
    private FastChannelConfigOperator() {
        // 私有化构造
    }

    /**
     * Holder class: INSTANCE is created only when getInstance first touches it, through JVM class
     * initialization.
     */
    private static class SingletonHolder {
        private static final FastChannelConfigOperator INSTANCE = new FastChannelConfigOperator();
    }

    private void loadConfig() {
        Logger.debug(TAG, "init fast channel config");
        String configJson =
                CommonUtil.getFileContentOfAsset(HwRecSysApp.getInstance().getAssets(),
                        FAST_CHANNEL_DIR + File.separator + CONFIG_FILE_NAME);
        // The asset is read from fast_channel/fastChannel.config; empty content returns early and
        // leaves config unchanged.
        if (TextUtils.isEmpty(configJson)) {
            Logger.warn(TAG, "config file is empty.");
            return;
        }

        Optional<DecisionflowFastChannelConfig> configOptional =
                JsonUtils.jsonToBean(configJson, DecisionflowFastChannelConfig.class);
        if (!configOptional.isPresent()) {
            Logger.warn(TAG, "parse config file failed.");
            return;
        }
        config = configOptional.get();
    }

    /**
     * 获取配置
     *
     * @return 出参
     */
    public Optional<DecisionflowFastChannelConfig> getConfig() {
        // After a failed load config is still null, so an empty Optional is returned and the next
        // call tries loading again.
        if (config == null) {
            loadConfig();
        }
        return Optional.ofNullable(config);
    }
}
