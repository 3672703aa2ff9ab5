/*
 * Connects decision flow fences and snapshots to the context awareness service. Fences are
 * checked, then turned into an AwarenessFenceFactory whose args must all be Serializable, and then
 * registered or unregistered. Each fence operation returns a CompletableFuture. On bad input the
 * future is completed with false at once; otherwise it is tied to a listener passed to the
 * awareness call. Snapshot queries build an AwarenessSnapshot from the SnapshotType data id and
 * mode, block for the result Bundle, and accept its UTF-8 content only when Code equals
 * SUCCESS_CODE. Every failure ends in an empty string or an empty map.
 */
package com.huawei.agent;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.atom.awareness.ca.AwarenessFenceFactory;
import com.huawei.atom.awareness.ca.CaTaskBatchConsumer;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.atom.awareness.ca.DecisionflowUnregisterListener;
import com.huawei.atom.awareness.ca.RegisterListener;
import com.huawei.atom.awareness.ca.UnRegisterAwarenessRequestInfo;
import com.huawei.atom.awareness.ca.UnRegisterListener;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.hiai.awareness.client.AwarenessSnapshot;
import com.huawei.intelligence.hibrain.decisionflow.awareness.Fence;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DecisionflowAwarenessUtils {
    private static final String TAG = "DecisionflowAwarenessUtils";

    private static final String DATA_ID_KEY = "DATA-ID";

    private static final String MODE_KEY = "Mode";

    private static final int SUCCESS_CODE = 10000;

    private static final int SNAPSHOT_SIZE = 100_000_000;

    /**
     * Upper bound on how long querySnapshotContent blocks the calling thread while it waits for
     * the snapshot future.
     */
    private static final long TIMEOUT_MS = 3000L;

    private DecisionflowAwarenessUtils() {
    }

    /**
     * Returns empty as soon as any arg value is not Serializable, so a fence with one bad arg
     * never yields a factory. Keys are copied as given.
     */
    private static Optional<AwarenessFenceFactory> buildFenceFactory(Fence fence) {
        AwarenessFenceFactory factory = new AwarenessFenceFactory(fence.getFenceType());
        factory.setIdentifier(fence.getId());
        factory.setEventCategory(fence.getTriggeringEvent());
        // init the args
        factory.putArg("", 0);
        for (Map.Entry<String, Object> entry : fence.getArgs().entrySet()) {
            Object arg = entry.getValue();
            if (!(arg instanceof Serializable)) {
                Logger.warn(TAG, "fence args should be serializable.");
                return Optional.empty();
            }
            factory.putArg(entry.getKey(), arg);
        }
        return Optional.of(factory);
    }

    /**
     * Resolves the type through SnapshotType for both the DATA-ID and Mode args.
     */
    private static AwarenessSnapshot buildSnapshot(String snapshotType) {
        AwarenessSnapshot snapshot = AwarenessSnapshot
                .create(SNAPSHOT_SIZE)
                .putArg(DATA_ID_KEY, SnapshotType.snapshotValueOf(snapshotType).getSnapshotDataId())
                .putArg(MODE_KEY, SnapshotType.snapshotValueOf(snapshotType).getMode());

        return snapshot;
    }

    /**
     * Returns the content only after these checks pass, in this order: non-null bundle, non-null
     * Content bytes, non-empty decoded text, then Code equal to SUCCESS_CODE. A timeout, an
     * interruption, an execution error or an index exception also returns an empty string.
     */
    private static String querySnapshotContent(String snapshotType) {
        AwarenessSnapshot snapshot = buildSnapshot(snapshotType);
        try {
            // get blocks the caller for up to TIMEOUT_MS, which is 3000 ms. A slower reply raises
            // TimeoutException and ends in an empty string.
            Bundle bundle = (Bundle) ContextAwareness.getInstance()
                    .querySnapshot(snapshot)
                    .get(TIMEOUT_MS, TimeUnit.MILLISECONDS);

            if (bundle == null) {
                Logger.warn(TAG, "get ca snapshot result bundle is null");
                return "";
            }

            final byte[] bundleItem = bundle.getByteArray("Content");

            if (bundleItem == null) {
                Logger.warn(TAG, "get ca snapshot result bundleItem is null");
                return "";
            }

            String content = new String(bundleItem, StandardCharsets.UTF_8);

            if (TextUtils.isEmpty(content)) {
                Logger.warn(TAG, "get ca snapshot result content is empty");
                return "";
            }

            // The code is checked after the content, so a result that has both an error code and
            // empty content is logged as empty content.
            if (bundle.getInt("Code") != SUCCESS_CODE) {
                Logger.warn(TAG, "get ca snapshot result code error");
                return "";
            }
            return content;
        }
        catch ( InterruptedException | ExecutionException | TimeoutException exception) {
            Logger.error(TAG, "get snapshot result from future interrupted or error or timeout");
        }
        catch (IndexOutOfBoundsException exception) {
            Logger.error(TAG, "get Content or code exception");
        }
        return "";
    }

    /**
     * A null fence fails the first test before any getter is called. The id, fence type and
     * triggering event must be non-empty and args must be non-null; task id and business are not
     * checked.
     */
    private static boolean isFenceValid(Fence fence) {
        return fence != null
                && !TextUtils.isEmpty(fence.getId())
                && !TextUtils.isEmpty(fence.getFenceType())
                && !TextUtils.isEmpty(fence.getTriggeringEvent())
                && fence.getArgs() != null;
    }

    /**
     * Parses the snapshot JSON into a map. An empty query result, or a jsonToBean call that
     * returns no value, yields an immutable empty map.
     */
    public static Map<String, Serializable> querySnapshotAsMap(String snapshotType) {
        if (TextUtils.isEmpty(snapshotType)) {
            Logger.warn(TAG, "snapshotType is empty");
            return Collections.emptyMap();
        }

        String content = querySnapshotContent(snapshotType);
        if (TextUtils.isEmpty(content)) {
            Logger.warn(TAG, "get ca snapshot result content is empty");
            return Collections.emptyMap();
        }

        Map<String, Serializable> bean =
                JsonUtils.jsonToBean(content, Map.class).orElse(Collections.emptyMap());

        return bean;
    }

    /**
     * Same type check as querySnapshotAsMap, but it returns the raw JSON text, or an empty string
     * on any failure.
     */
    public static String getSnapshotContent(String snapshotType) {
        if (TextUtils.isEmpty(snapshotType)) {
            Logger.warn(TAG, "snapshotType is empty");
            return "";
        }

        return querySnapshotContent(snapshotType);
    }

    public static CompletableFuture<Boolean> registerFence(@NonNull Fence fence) {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        if (!isFenceValid(fence)) {
            Logger.warn(TAG, "fence is invalid.");
            result.complete(false);
            return result;
        }

        Optional<AwarenessFenceFactory> buildFactory = buildFenceFactory(fence);
        if (!buildFactory.isPresent()) {
            Logger.warn(TAG, "build awareness fence failed.");
            result.complete(false);
            return result;
        }
        AwarenessFenceFactory factory = buildFactory.get();

        // The listener is given the fence key and task id before registration, and its future is
        // what the caller receives. The local result future is used only on the early-failure
        // paths.
        RegisterListener listener = new RegisterListener();
        listener.set(factory.getFenceKey(), fence.getTaskId());
        ContextAwareness.getInstance().registerFence(factory, fence.getTaskId(), listener, true);
        return listener.getFutureResult();
    }

    /**
     * Uses the same checks and factory building as registerFence. Here the local future is handed
     * to DecisionflowUnregisterListener and returned, and the fence's business, not its task id,
     * goes to unRegisterFence.
     */
    public static CompletableFuture<Boolean> unregisterFence(@NonNull Fence fence) {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        if (!isFenceValid(fence)) {
            Logger.warn(TAG, "fence is invalid.");
            result.complete(false);
            return result;
        }

        Optional<AwarenessFenceFactory> buildFactory = buildFenceFactory(fence);
        // If the factory cannot be built, the returned future is completed with false.
        if (!buildFactory.isPresent()) {
            Logger.warn(TAG, "build awareness fence failed.");
            result.complete(false);
            return result;
        }
        buildFactory.ifPresent( fenceFactory -> ContextAwareness.getInstance().unRegisterFence(fenceFactory,
                fence.getBusiness(),
                new DecisionflowUnregisterListener(result)));

        return result;
    }

    /**
     * Builds a factory from type and identifier alone, with no args. It submits the request
     * through CaTaskBatchConsumer instead of calling ContextAwareness directly. taskId is not
     * checked and may be empty or null. The caller gets the UnRegisterListener's future.
     */
    public static CompletableFuture<Boolean> unregisterFenceById(String taskId, String type, String identifier) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(identifier)) {
            Logger.warn(TAG, "identifier or fenceType should not be empty.");
            return CompletableFuture.completedFuture(false);
        }
        AwarenessFenceFactory factory = new AwarenessFenceFactory(type);
        factory.setIdentifier(identifier);
        UnRegisterListener listener = new UnRegisterListener();
        listener.set(identifier, taskId);
        CaTaskBatchConsumer.getInstance().execute(UnRegisterAwarenessRequestInfo.builder()
                .factory(factory).taskId(taskId).isPersisted(true).listener(listener).build());
        return listener.getFutureResult();
    }
}
