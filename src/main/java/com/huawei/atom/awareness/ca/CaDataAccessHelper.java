package com.huawei.atom.awareness.ca;

import com.huawei.common.util.Logger;
import com.huawei.common.util.ThreadPool;
import com.huawei.hiai.awareness.dataaccess.AwarenessClient;
import com.huawei.hiai.awareness.dataaccess.DataBean;
import com.huawei.recsys.HwRecSysApp;

import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;

import lombok.NonNull;

/**
 * <pre>
 * ca dataAccess utility class, used to report data to ca
 * </pre>
 *
 */
public class CaDataAccessHelper {
    private static final String TAG = "CaDataAccessHelper";
    private static final String CA_DATA_ACCESS_VERSION = "1.1";

    private CaDataAccessHelper() {
    }

    /**
     * 生成通用的 ca Data 请求体。
     * 如果需要自定义 Header，可以在生成的 DataBean 上调用设置 Header 的方法。
     *
     * @param name 对应 ca dataAccess 的请求体 Name，请从 ca 侧获取该参数
     * @return ca DataBean 对象
     */
    public static DataBean generateCaDataBean(@NonNull String name) {
        DataBean dataBean = new DataBean();
        // Timestamp is taken when the bean is built, not when it is reported. TimeZone is the
        // short, non-daylight display name of the default zone.
        dataBean.setHeader("Name", name)
            .setHeader("Version", CA_DATA_ACCESS_VERSION)
            .setHeader("Timestamp", System.currentTimeMillis())
            .setHeader("TimeZone", TimeZone.getDefault().getDisplayName(false, 0));
        return dataBean;
    }

    /**
     * 向 ca 上报 data bean 数据。
     *
     * @param dataBean 目标 data bean
     * @return 是否上报成功
     */
    public static boolean reportDataToCa(DataBean dataBean) {
        HwRecSysApp app = HwRecSysApp.getInstance();
        // Without an application instance no client can be built, so the report counts as failed.
        if (app == null) {
            Logger.warn(TAG, "Application context is null. Ignore the data access");
            return false;
        }
        AwarenessClient awarenessClient = new AwarenessClient(app);
        return awarenessClient.reportData(dataBean);
    }

    /**
     * 异步向 ca 上报 data bean 数据。
     *
     * @param dataBean 目标 data bean
     * @return 返回一个 {@link CompletableFuture} 其中 boolean 的返回结果代表是否上报成功
     */
    public static CompletableFuture<Boolean> reportDataToCaAsync(@NonNull DataBean dataBean) {
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        // The future is only ever completed with a value. If the task is rejected or
        // reportDataToCa throws, it never completes, so callers should use a timeout.
        ThreadPool.LIMITED_TASK_EXECUTOR.execute(() -> future.complete(reportDataToCa(dataBean)));
        return future;
    }
}
