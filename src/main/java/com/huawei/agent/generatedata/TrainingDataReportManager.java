/*
 * Produces training data from four generators and uploads it through the DisDataLoop singleton.
 * generateDataAndReport builds the generators in a fixed order. executeDataGenerators asks each
 * one for its cached SeRecData, converts it to ReportData, and passes the list with the
 * generator's label to doReportDataToCloud, which reports each item individually. A single flush
 * follows once all generators have reported.
 */
package com.huawei.agent.generatedata;

import com.huawei.agent.generatedata.correlation.PoiSwitchInfoGenerator;
import com.huawei.agent.generatedata.correlation.ServiceFeedbackInfoGenerator;
import com.huawei.agent.generatedata.correlation.ServiceSearchInfoGenerator;
import com.huawei.agent.generatedata.correlation.ServiceUsageInfoGenerator;
import com.huawei.agent.generatedata.dataupload.data.SeRecData;
import com.huawei.common.util.Logger;
import com.huawei.dis.data.ReportData;
import com.huawei.dis.upload.DisDataLoop;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

/**
 * 训练数据生成与上报
 */
public class TrainingDataReportManager {
    private static final String TAG = "TrainingDataReportManager";

    /**
     * 将数据上报到云端
     *
     * @param reportingDatas 数据
     * @param labelName 数据的标签
     */
    private static void doReportDataToCloud(@NonNull List<ReportData> reportingDatas,
        String labelName) {
        // Lombok's @NonNull rejects a null list with NullPointerException, while an empty list is
        // only logged, so a generator without data adds nothing to the upload.
        if (reportingDatas.isEmpty()) {
            Logger.info(TAG, "reportingData is empty, labelName:%s", labelName);
            return;
        }

        reportingDatas
                .forEach(reportData -> DisDataLoop.getInstance().reportData(reportData, labelName));

        Logger.info(TAG, "doReportDataToCloud finished, labelName:%s , size:%d", labelName,
                reportingDatas.size());
    }

    private static void executeDataGenerators(List<DataGenerator> generators) {
        generators.forEach(generator -> {
            SeRecData seRecData = generator.getSeRecData();
            List<ReportData> reportDataList = seRecData.toReportDataList();
            doReportDataToCloud(reportDataList, generator.getLabelName());
        });

        // Flushed once after the loop rather than per generator, so the data for all four labels
        // is queued before the push; an exception thrown inside the loop skips the flush.
        DisDataLoop.getInstance().flush();
    }

    /**
     * 初始化所有的数据生成器并上报生成的数据
     */
    public static void generateDataAndReport() {
        Logger.info(TAG, "training data report start");
        List<DataGenerator> generators = new ArrayList<>(4);

        // 实例化所有数据生成类
        generators.add(new PoiSwitchInfoGenerator());
        generators.add(new ServiceFeedbackInfoGenerator());
        generators.add(new ServiceUsageInfoGenerator());
        generators.add(new ServiceSearchInfoGenerator());

        executeDataGenerators(generators);
        Logger.info(TAG, "training data report end");
    }
}
