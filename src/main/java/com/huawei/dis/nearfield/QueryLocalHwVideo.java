/*
 * Asks a locally running video app for its play info over a messenger and reduces the reply to a
 * status integer, waiting at most 1500 ms. queryLocalVideoStatusAsync runs getLocalVideoPkgStatus
 * on the given executor. That method sends the request through queryHiMovieInfo and blocks on a
 * future completed by an IDisCallback. handleMessengerReply turns the messenger reply into that
 * callback. onQueryComplete stores the outcome, which getLocalVideoStatus reads, returning
 * STATUS_UNKNOWN until a query finishes.
 */
package com.huawei.dis.nearfield;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.common.userprofile.BundleUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.dis.data.ReplyBean;
import com.huawei.dis.service.DisMessengerClient;
import com.huawei.dis.service.IDisCallback;
import com.huawei.dis.service.RemoteMsgHandler;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class QueryLocalHwVideo {
    private static final String TAG = "QueryLocalHwVideo";
    /**
     * How long getLocalVideoPkgStatus waits for the callback before returning STATUS_UNKNOWN.
     */
    private static final long TIMEOUT_MS = 1500;
    /**
     * Result when no answer arrives in time or the wait fails, and the value localVideoStatus
     * holds before any query completes.
     */
    private static final int STATUS_UNKNOWN = -999;
    private static final int RESULT_FAILED = -1;
    private static final int MSG_VIDEO_INFO = 0x110;
    /**
     * Written by onQueryComplete on the executor's thread and read by getLocalVideoStatus.
     */
    private int localVideoStatus;

    public QueryLocalHwVideo() {
        localVideoStatus = STATUS_UNKNOWN;
    }

    /**
     * handleMessengerReply accepts only replies with this same what value.
     */
    private Message buildVideoInfoMessage() {
        Message msg = Message.obtain();
        msg.what = MSG_VIDEO_INFO;
        msg.arg1 = 0;
        msg.arg2 = 100;
        Bundle bundle = new Bundle();
        bundle.putString(
            "callParams",
            "{'actionType':1,'command':'hivoice.continue.getPlayInfo'}");
        msg.setData(bundle);
        return msg;
    }

    /**
     * If the app isn't running, the callback gets RESULT_FAILED at once, so the waiting future
     * does not run into the timeout. Otherwise the reply goes to handleMessengerReply. When
     * sendRemoteMessage returns -1, only a warning is logged and the callback is not invoked, so
     * the caller waits the full TIMEOUT_MS.
     */
    private void queryHiMovieInfo(IDisCallback msgCallback) {
        if (!SystemUtil.isAppRunning("com.huawei.himovie")) {
            try {
                msgCallback.onStatusChanged(0, RESULT_FAILED, "");
            } catch (RemoteException e) {
                Logger.error(
                        TAG, " HiMovie is not playing and something wrong exception happened.");
            }
            return;
        }
        Logger.debug(TAG, "start to get local HiMovie info");
        RemoteMsgHandler msgHandler =
                msg -> {
                    handleMessengerReply(msgCallback, msg);
                };
        Message msg = buildVideoInfoMessage();
        if (DisMessengerClient.getInstance()
                    .sendRemoteMessage(
                            msg, "com.huawei.himovie", "com.huawei.himovie.handleVoice", msgHandler)
                == -1) {
            Logger.warn(TAG, "execute sendRemoteMessage fail!");
        } else {
            Logger.debug(TAG, "execute sendRemoteMessage success!");
        }
    }

    /**
     * Blocks the calling thread for up to TIMEOUT_MS. The callback's status argument becomes the
     * result: 0 when the reply's errorCode was 0, RESULT_FAILED otherwise. Interruption, an
     * execution failure or a timeout each yield STATUS_UNKNOWN.
     */
    private int getLocalVideoPkgStatus() {
        CompletableFuture<Integer> completableFuture = new CompletableFuture<>();
        queryHiMovieInfo(
            new IDisCallback.Stub() {
                @Override
                public void onStatusChanged(int errorCode, int status, String videoInfo) {
                    Logger.debug(TAG, "[time delay] end HwVideo");
                    completableFuture.complete(status);
                }
            });
        try {
            Object videoStatus = completableFuture.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (videoStatus instanceof Integer) {
                return (int) videoStatus;
            }
        } catch (InterruptedException e) {
            Logger.error(TAG, "in getLocalVideoPkgStatus InterruptedException");
        } catch (ExecutionException e) {
            Logger.error(TAG, "in getLocalVideoPkgStatus ExecutionException");
        } catch (TimeoutException e) {
            Logger.error(TAG, "in getLocalVideoPkgStatus TimeoutException");
        }
        return STATUS_UNKNOWN;
    }

    /**
     * Called through whenComplete after the supplier finishes; any exception is only logged by its
     * class name.
     */
    private void onQueryComplete(Integer localVideoStatus, Throwable except) {
        this.localVideoStatus = localVideoStatus;
        if (except != null) {
            Logger.debug(TAG, except.getClass().getName());
        }
    }

    /**
     * A reply with another what value is dropped without calling the callback. Otherwise the
     * serviceReply JSON is parsed into a ReplyBean. With errorCode 0, status 0 is reported and the
     * vod info text is the payload. Anything else, including a missing bundle or unparsable JSON,
     * reports RESULT_FAILED with null data.
     */
    private static void handleMessengerReply(IDisCallback msgCallback, Message msg) {
        Logger.debug(TAG, "handle messenger from service");
        if (msg.what != MSG_VIDEO_INFO) {
            Logger.warn(TAG, "invalid message id %s", msg.what);
            return;
        }
        int errorCode = RESULT_FAILED;
        String resultData = null;
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String msgResult = BundleUtil.getString(bundle, "serviceReply");
            Logger.info(TAG, "receive videoServer result %s", msgResult);
            Optional<ReplyBean> serviceReply = JsonUtils.jsonToBean(msgResult, ReplyBean.class);
            if (serviceReply.map(ReplyBean::getErrorCode).orElse(RESULT_FAILED) == 0) {
                resultData = serviceReply.map(ReplyBean::getVodInfo).map(ReplyBean.VodInfo::toString).orElse("");
                Logger.debug(TAG, "receive videoServer resultData %s", resultData);
                errorCode = 0;
            }
        }
        try {
            // send result to the caller
            msgCallback.onStatusChanged(0, errorCode, resultData);
        } catch (android.os.RemoteException ex) {
            Logger.error(TAG, "RemoteException in msgCallback");
        }
    }

    /**
     * The returned future completes with the same status only after localVideoStatus has been
     * updated, so getLocalVideoStatus called after it completes sees that value.
     */
    public CompletableFuture<Integer> queryLocalVideoStatusAsync(ExecutorService executor) {
        Logger.debug(TAG, "[time delay] start HwVideo ");
        return CompletableFuture.supplyAsync(() -> getLocalVideoPkgStatus(), executor)
                .whenComplete((videoPkgStatus, except) -> onQueryComplete(videoPkgStatus, except));
    }

    public int getLocalVideoStatus() {
        Logger.debug(TAG, "this localVideoStatus %d", localVideoStatus);
        return localVideoStatus;
    }
}
