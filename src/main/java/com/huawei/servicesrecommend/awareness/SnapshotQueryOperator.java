/*
 * Sends context-awareness snapshot requests in batches and turns each reply into a
 * MaterialInfoBean future. Every snapshot gets its own CompletableFuture, created when its request
 * is built and completed by RecordArgumentListener when the envelope arrives: with the built bean,
 * or with null when the envelope, its content or the parsed data are missing. Batch-level results
 * go to a listener that only logs. A batch whose dispatch is refused contributes no futures, so
 * callers only receive futures for accepted batches.
 */
package com.huawei.servicesrecommend.awareness;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.atom.awareness.ca.ContextAwarenessImpl;
import com.huawei.common.userprofile.BundleUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.hiai.awareness.client.AwarenessEnvelope;
import com.huawei.hiai.awareness.client.AwarenessRequest;
import com.huawei.hiai.awareness.client.AwarenessResult;
import com.huawei.hiai.awareness.client.AwarenessSnapshot;
import com.huawei.hiai.awareness.client.OnEnvelopeReceiver;
import com.huawei.hiai.awareness.client.OnResultListener;
import com.huawei.servicesrecommend.data.MaterialInfoBean;
import com.huawei.servicesrecommend.data.MaterialRawDataBean;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public class SnapshotQueryOperator {

    private static final String TAG = "SnapshotQueryOperator";
    private static final String INTENT_NAME_KEY = "intentName";
    private static final String PACKAGE_NAME_KEY = "packageName";
    private static final String LABEL_NAME_KEY = "labelName";
    private static final String MATERIAL_NAME_KEY = "materialName";
    private static final String CONTENT_TYPE_KEY = "Content-Type";
    private static final String CONTENT_KEY = "Content";
    private static final String APP_TYPE_FORM = "2";
    private static final String EMPTY_JSON = "{}";

    /**
     * Maximum snapshots per dispatch; e.g. 120 snapshots go out as batches of 50, 50 and 20.
     */
    private static final int BATCH_SIZE = 50;

    /**
     * Null or empty input returns an empty list without dispatching; batches are sent one after
     * another and their futures appended in snapshot order.
     */
    public List<CompletableFuture<MaterialInfoBean>> queryInBatches(List<AwarenessSnapshot> snapshots) {
        if (snapshots == null || snapshots.isEmpty()) {
            Logger.warn(TAG, "Query batch snapshot failed: input list is invalid!");
            return Collections.emptyList();
        }
        List<CompletableFuture<MaterialInfoBean>> handlingFutures = new ArrayList<>();
        for (int batchOffset = 0; batchOffset < snapshots.size(); batchOffset += BATCH_SIZE) {
            // subList is a view of the caller's list, read while this batch's requests are built.
            List<AwarenessSnapshot> batchSnapshots = snapshots.subList(batchOffset,
                    Math.min(batchOffset + BATCH_SIZE, snapshots.size()));
            handlingFutures.addAll(sendBatchQuery(batchSnapshots));
            logProgress(snapshots.size(), batchOffset);
        }
        return handlingFutures;
    }

    private List<CompletableFuture<MaterialInfoBean>> sendBatchQuery(List<AwarenessSnapshot> snapshots) {
        List<CompletableFuture<MaterialInfoBean>> futures = new ArrayList<>();
        // The stream map adds one future per snapshot to futures, in order, before the batch is
        // dispatched.
        List<AwarenessRequest> requests = snapshots.stream()
                .map(snapshot -> buildRequestFor(futures, snapshot))
                .collect(Collectors.toList());
        boolean success = ContextAwarenessImpl.getInstance().securityDispatchBatch(
                requests, new DoNothingBatchListener());
        // A refused dispatch discards this batch's futures, so they are neither returned nor
        // completed here.
        if (!success) {
            Logger.warn(TAG, "Query material info failed!");
            return Collections.emptyList();
        }
        return futures;
    }

    private void logProgress(int size, int batchOffset) {
        // Snapshots left after this batch; e.g. size 120 logs 20 left at offset 50, while offset
        // 100 gives -30 and logs the finished message.
        int nonStartedCount = size - batchOffset - BATCH_SIZE;
        Logger.info(TAG, nonStartedCount > 0 ? String.format(Locale.ENGLISH,
                "%d snapshot requests left to handle", nonStartedCount) :
                "Query batch snapshot finished");
    }

    private AwarenessRequest buildRequestFor(
            List<CompletableFuture<MaterialInfoBean>> futures,
            AwarenessSnapshot snapshot) {
        return buildRequest(futures, snapshot);
    }

    private AwarenessRequest buildRequest(List<CompletableFuture<MaterialInfoBean>> futures,
                                          AwarenessSnapshot snapshot) {
        // The listener gets both the future and the snapshot's argument bundle, so the reply is
        // paired with the intent, package, label and material name it was requested for.
        CompletableFuture<MaterialInfoBean> future = new CompletableFuture<>();
        futures.add(future);
        return AwarenessRequest.getSnapshot(snapshot,
                new RecordArgumentListener(future, snapshot.getArgs()));
    }

    /**
     * Receives the batch-level result and only logs its code, or null when the result is null.
     */
    private static class DoNothingBatchListener extends OnResultListener.Stub {
        public DoNothingBatchListener() {
        }

        @Override
        public void onResult(AwarenessResult awarenessResult) throws RemoteException {
            Logger.warn(TAG, "DoNothingListener onResult, resultCode = %s",
                    awarenessResult == null ? null : awarenessResult.code());
        }
    }

    /**
     * Completes one request's future from its envelope, using the request arguments to fill the
     * identity fields.
     */
    private static class RecordArgumentListener extends OnEnvelopeReceiver.Stub {
        private CompletableFuture<MaterialInfoBean> future;
        private Bundle bundle;

        public RecordArgumentListener(CompletableFuture<MaterialInfoBean> future, Bundle bundle) {
            this.future = future;
            this.bundle = bundle;
        }

        @Override
        public void onReceive(AwarenessEnvelope awarenessEnvelope) {
            // Every failure path completes the future with null rather than exceptionally, so
            // allOf still completes and the retriever counts it as a non-success.
            if (awarenessEnvelope == null) {
                Logger.warn(TAG, "Receive failed: awareness envelop is null!");
                future.complete(null);
                return;
            }
            String content = getContent(awarenessEnvelope);
            // Rejects empty text and a bare "{}" object.
            if (isEmptyContent(content)) {
                Logger.warn(TAG, "Empty content, will not insert into db!");
                future.complete(null);
                return;
            }

            // The content must parse both as a JSON object and as a MaterialRawDataBean; failing
            // either completes with null.
            JsonObject jsonObject = JsonUtils.getJsonObject(content).orElse(null);
            Optional<MaterialRawDataBean> materialRawDataBeanOptional =
                    JsonUtils.jsonToBean(content, MaterialRawDataBean.class);
           if (!materialRawDataBeanOptional.isPresent() || jsonObject == null) {
                Logger.warn(TAG, "Material content is empty.");
                future.complete(null);
                return;
            }
            MaterialRawDataBean materialRawDataBean = materialRawDataBeanOptional.get();
            Optional<MaterialInfoBean> materialInfo = buildMaterialInfo(materialRawDataBean, content);
            if (!materialInfo.isPresent()) {
                Logger.error(TAG, "materialInfo is empty.");
                future.complete(null);
                return;
            }

            logBuiltMaterial(materialInfo.get());
            future.complete(materialInfo.get());
        }

        private String getContent(AwarenessEnvelope awarenessEnvelope) {
            int type = awarenessEnvelope.getInt(CONTENT_TYPE_KEY);
            // Type 3 carries the content as a string, type 0 as raw bytes.
            switch (type) {
                case 3:
                    return awarenessEnvelope.getString(CONTENT_KEY);
                case 0:
                    // The byte array is decoded with the platform default charset.
                    return new String((byte[]) awarenessEnvelope.getObject(CONTENT_KEY), Charset.defaultCharset());
                default:
                    Logger.warn(TAG, "Failed to get content from envelop!");
                    // An unknown type yields an empty string, which isEmptyContent then rejects.
                    return "";
            }
        }

        private boolean isEmptyContent(String content) {
            return TextUtils.isEmpty(content) || EMPTY_JSON.equals(content);
        }

        /**
         * A non-empty app type other than "2" keeps module, ability and form names empty;
         * otherwise custom form info supplies all three, and without it faInfo supplies module and
         * ability with an empty form name. Missing both returns empty, and null names become empty
         * strings.
         */
        private Optional<MaterialInfoBean> buildMaterialInfo(
                MaterialRawDataBean materialRawDataBean, String content) {
            MaterialRawDataBean.CustomFormInfo customFormInfo =
                    materialRawDataBean.getCustomFormInfo();
            String moduleName = "";
            String abilityName = "";
            String formName = "";
            // The package name comes from the request bundle, not from the reply, and is also used
            // as bundleName.
            String packageName = BundleUtil.getString(bundle, PACKAGE_NAME_KEY);
            String appType = materialRawDataBean.getAppType();
            if (!TextUtils.isEmpty(appType) && !APP_TYPE_FORM.equals(appType)) {
                // Other app types keep empty module, ability and form names.
            } else if (customFormInfo != null) {
                moduleName = Optional.ofNullable(customFormInfo.getModuleName()).orElse("");
                abilityName = Optional.ofNullable(customFormInfo.getAbilityName()).orElse("");
                formName = Optional.ofNullable(customFormInfo.getFormName()).orElse("");

            } else {
                MaterialRawDataBean.IntentTargetInfo intentTargetInfo =
                        materialRawDataBean.getIntentTargetInfo();
                if (intentTargetInfo == null) {
                    Logger.error(TAG, "CustomFormInfo and IntentTargetInfo are empty.");
                    return Optional.empty();
                }
                MaterialRawDataBean.IntentTargetInfo.FaInfo faInfo = intentTargetInfo.getFaInfo();
                if (faInfo == null) {
                    Logger.error(TAG, "CustomFormInfo and IntentTargetInfo.FaInfo are empty.");
                    return Optional.empty();
                }
                moduleName = Optional.ofNullable(faInfo.getModuleName()).orElse("");
                abilityName = Optional.ofNullable(faInfo.getAbilityName()).orElse("");
            }

            // Intent, label and learning key come from the request arguments, and the raw reply
            // content is stored unchanged.
            return Optional.of(MaterialInfoBean.builder()
                    .appIntent(BundleUtil.getString(bundle, INTENT_NAME_KEY))
                    .packageName(packageName)
                    .labelName(BundleUtil.getString(bundle, LABEL_NAME_KEY))
                    .learningKey(BundleUtil.getString(bundle, MATERIAL_NAME_KEY))
                    .content(content)
                    .moduleName(moduleName)
                    .abilityName(abilityName)
                    .formName(formName)
                    .bundleName(packageName)
                    .appType(appType)
                    .build());
        }

        private void logBuiltMaterial(MaterialInfoBean materialInfo) {
            Logger.debug(TAG, "Material info built for package %s; label %s",
                    materialInfo.getPackageName(),
                    materialInfo.getLabelName());
        }
    }
}
