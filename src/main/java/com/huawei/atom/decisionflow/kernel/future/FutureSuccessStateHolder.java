package com.huawei.atom.decisionflow.kernel.future;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Future holder to get whether the result of Future is successful
 *
 */
@DecisionflowImportable
public class FutureSuccessStateHolder implements Serializable {
    private static final String TAG = "FutureSuccessStateHolder";
    private static final int DEFAULT_SIZE = 10;
    private static final long DEFAULT_TIME_OUT_IN_MILLIS = 1500L;
    private static final long serialVersionUID = 1L;
    /**
     * The map is transient, so only the empty map created in readObject survives deserialization;
     * any futures put before serializing are lost.
     */
    private transient Map<String, CompletableFuture<Boolean>> futures = new HashMap<>(
            DEFAULT_SIZE);

    /**
     * Construct a CompletableFuture
     *
     * @return combined All Future
     */
    private CompletableFuture<Boolean> combineAllFutures() {
        // Stays null when no future was added, and callers treat null as the empty case.
        CompletableFuture<Boolean> combined = null;
        for (Map.Entry<String, CompletableFuture<Boolean>> entry : futures.entrySet()) {
            // On the first entry the future is combined with itself, which still gives its own
            // value because a && a equals a.
            if (combined == null) {
                combined = entry.getValue();
            }
            // Any false makes the combined result false, and a future that completes exceptionally
            // makes the combined future fail as well. HashMap order is unspecified, but AND does
            // not depend on order.
            combined = combined.thenCombine(entry.getValue(), (a, b) -> a && b);
        }
        return combined;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Without this line the map would be null after deserialization, and every lookup would
        // throw.
        futures = new HashMap<>(0);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    /**
     * Check if all futures added to this class is successful or not
     *
     * @return true for is successful
     * @throws DecisionflowException when Future gets a result failed
     */
    public boolean getIsAllSuccessful() throws DecisionflowException {
        CompletableFuture<Boolean> combined = combineAllFutures();
        if (combined == null) {
            // An empty holder is treated as an error here, while the silent variants return true
            // in the same case.
            throw new DecisionflowException("There is no futures");
        }
        try {
            // The timeout counts from this call, not from when the futures were added. A slow
            // future makes the call fail after 1500 ms, even if it later completes with true.
            return combined.get(DEFAULT_TIME_OUT_IN_MILLIS, TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            throw new DecisionflowException("Future get failed :" + e);
        }
    }

    /**
     * Check if all futures added to this class is successful or not
     *
     * @return true for is successful of no exception when get result
     */
    @DecisionflowImportable
    public boolean getIsAllSuccessfulSilently() {
        CompletableFuture<Boolean> combined = combineAllFutures();
        if (combined == null) {
            Logger.warn(TAG, "future is null");
            // Having no futures counts as success, unlike the throwing variant.
            return true;
        }
        try {
            return combined.get(DEFAULT_TIME_OUT_IN_MILLIS, TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            Logger.error(TAG, "Get combined results failed for: %s", e);
            // Failure, interruption and timeout all collapse to false, so they cannot be told
            // apart from a future that returned false.
            return false;
        }
    }

    /**
     * Check if the Future corresponding to the ID is successful or not
     *
     * @param id id of Future
     * @return true for is successful
     * @throws DecisionflowException when Future gets a result failed
     */
    public boolean getIsSuccessful(String id) throws DecisionflowException {
        // A missing id and an id mapped to a null future are handled the same way.
        if (futures.get(id) == null) {
            throw new DecisionflowException("Unknown future id " + id);
        }
        try {
            return futures.get(id).get(DEFAULT_TIME_OUT_IN_MILLIS, TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            throw new DecisionflowException("Future get failed :" + e);
        }
    }

    /**
     * Check if the Future corresponding to the ID is successful or not
     *
     * @param id id of Future
     * @return true for is successful and false for exception or not successful
     */
    public boolean getIsSuccessfulSilently(String id) {
        if (futures.get(id) == null) {
            Logger.warn(TAG, "Unknown future %s", id);
            return false;
        }
        try {
            return futures.get(id).get(DEFAULT_TIME_OUT_IN_MILLIS, TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            Logger.error(TAG, "Get result failed for: %s", e);
            return false;
        }
    }

    /**
     * Add Future and its corresponding ID
     *
     * @param id ID of Future
     * @param future Future
     */
    @DecisionflowImportable
    public void put(String id, CompletableFuture<Boolean> future) {
        // An existing id is replaced, and only the latest future for that id is consulted.
        futures.put(id, future);
    }

    /**
     * Check if all futures added to this class is successful or not
     *
     * @param timeoutInMills Timeout in milliseconds to wait for future
     * @return true for is successful of no exception when get result. Also true when no
     *         future has been added
     * @see FutureSuccessStateHolder#put
     */
    public boolean getIsAllSuccessfulSilently(long timeoutInMills) {
        CompletableFuture<Boolean> combined = combineAllFutures();
        if (combined == null) {
            Logger.warn(TAG, "future is null");
            return true;
        }
        try {
            // A zero or negative timeout fails at once unless the combined future is already
            // complete.
            return combined.get(timeoutInMills, TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            Logger.error(TAG, "Get combined results failed for: %s", e);
            return false;
        }
    }

    /**
     * Check if the Future corresponding to the ID is successful or not
     *
     * @param id Id of future
     * @param timeoutInMills Timeout in milliseconds to wait for future
     * @return true for is successful of no exception when get result. False for an unknown id
     * @see FutureSuccessStateHolder#put
     */
    @DecisionflowImportable
    public boolean getIsSuccessfulSilently(String id, long timeoutInMills) {
        CompletableFuture<Boolean> future = futures.get(id);
        if (future == null) {
            Logger.warn(TAG, "Unknown future %s", id);
            return false;
        }
        try {
            return future.get(timeoutInMills, TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            // This message is built by concatenation, unlike the sibling method, which uses a
            // format argument.
            Logger.error(TAG, "Get result failed for: " + e);
            return false;
        }
    }
}
