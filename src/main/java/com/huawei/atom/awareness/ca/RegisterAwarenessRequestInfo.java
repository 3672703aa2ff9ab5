/*
 * Describes one fence registration: a fence factory, a task id, and transient listener, intent and
 * persist fields, all set through the Lombok builder. toAwarenessRequest turns it into a
 * registerFence request. Without an intent, the request targets a fixed service class name; with
 * one, it targets a PendingIntent built from that intent. Java serialization keeps only the
 * factory and taskId. readObject marks the restored copy as persistable, gives it a RebindListener
 * and no intent, so a record read back through buildBy re-registers through the service-name path.
 */
package com.huawei.atom.awareness.ca;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.hiai.awareness.client.AwarenessRequest;
import com.huawei.intelligence.hibrain.decisionflow.util.SerializationUtil;
import com.huawei.recsys.HwRecSysApp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Optional;

import lombok.Builder;

@Builder
public class RegisterAwarenessRequestInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "RegisterAwarenessRequestInfo";
    private AwarenessFenceFactory factory;
    private String taskId;
    /**
     * Left false unless the builder sets it; readObject forces it to true.
     */
    private transient boolean isToPersist;

    private transient RegisterListener listener;

    private transient Intent intent;

    public static Optional<RegisterAwarenessRequestInfo> buildBy(byte[] caParamBytes) {
        return SerializationUtil.deserializeSafely(caParamBytes, RegisterAwarenessRequestInfo.class);
    }

    /**
     * Writes the extras into the held intent itself rather than a copy, so getIntent later shows
     * fenceKey and eventCategory. The intent must be non-null here; toAwarenessRequest only calls
     * this after its null check.
     */
    private PendingIntent buildPendingIntent() {
        Intent caIntent = this.intent;
        caIntent.putExtra("fenceKey", this.factory.getFenceKey());
        String eventCategory = this.factory.getEventCategory();
        if (!TextUtils.isEmpty(eventCategory)) {
            caIntent.putExtra("eventCategory", eventCategory);
        }
        Context context = HwRecSysApp.getInstance();
        // A missing extra reads as 0 and falls to the broadcast branch. For example, type 2
        // produces getService and type 7 produces getBroadcast.
        int type = this.intent.getIntExtra("PendingIntentType", 0);
        switch (type) {
            case 1: // activity
                // A fresh request code for each call stops Android from treating two fences'
                // PendingIntents as the same one, since FLAG_UPDATE_CURRENT would otherwise
                // overwrite the earlier fence's extras.
                return PendingIntent.getActivity(context,
                    RequestCodeHelper.getInstance().getRequestCode(),
                    caIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            case 2: // service
                return PendingIntent.getService(context,
                    RequestCodeHelper.getInstance().getRequestCode(),
                    caIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            case 3: // foreground service
                return PendingIntent.getForegroundService(context,
                    RequestCodeHelper.getInstance().getRequestCode(),
                    caIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            default: // broadcast
                return PendingIntent.getBroadcast(context,
                    RequestCodeHelper.getInstance().getRequestCode(),
                    caIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Transient fields come back at their defaults, so they are set explicitly here: no intent, a
     * RebindListener, and isToPersist true.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.listener = new RebindListener();
        this.intent = null;
        this.isToPersist = true;
    }


    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    public AwarenessFenceFactory getFactory() {
        return this.factory;
    }

    public Intent getIntent() {
        return this.intent;
    }

    /**
     * Stamps the fence key into the listener and passes taskId as its business value, so callbacks
     * and logs see the task id. Returns null if no listener was set.
     */
    public RegisterListener getListener() {
        if (this.listener != null) {
            this.listener.set(this.factory.getFenceKey(), this.taskId);
        }
        return this.listener;
    }

    /**
     * Returns an empty array both when the record is not marked for persistence and when
     * serialization fails.
     */
    public byte[] getPersistenceData() {
        try {
            return this.isToPersist ? SerializationUtil.serialize(this) : new byte[0];
        } catch (IOException e) {
            Logger.error(TAG, "CA fence parameter can not be serialized.");
            return new byte[0];
        }
    }

    public String getTaskId() {
        return this.taskId;
    }

    public boolean isToPersist() {
        return this.isToPersist;
    }

    public AwarenessRequest toAwarenessRequest() {
        if (this.intent == null) {
            return AwarenessRequest.registerFence(this.factory.getAwarenessFence(),
                "com.huawei.atom.awareness.service.AwarenessEventService");
        }
        return AwarenessRequest.registerFence(this.factory.getAwarenessFence(), buildPendingIntent());
    }

    /**
     * On failure it also clears the stored record for the fence key through AwarenessRecordHelper;
     * on success it only does what the base class does.
     */
    private static final class RebindListener extends RegisterListener {
        @Override
        protected void failCallback(String fenceKey, String business) {
            super.failCallback(fenceKey, business);
            AwarenessRecordHelper.clearWhenRebindFailed(fenceKey);
        }

        @Override
        protected void successfulCallback(String fenceKey, String business) {
            super.successfulCallback(fenceKey, business);
        }
    }
}
