/*
 * Each test binds a freshly created DecisionEngineService and wraps its binder with
 * Callers.remote, so messageProcess goes through parcels. It chooses the caller with
 * Callers.callAs, then passes an Answer that records the result code and text and counts down a
 * latch. A valid message from a system caller is answered FAILED with the message itself, and a
 * malformed one is answered at once. A non-system caller, or any caller after destroy, gets no
 * answer at all.
 */
package com.huawei.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;

import com.huawei.ability.basesdk.IBaseSdkService;
import com.huawei.ability.basesdk.IServiceCallback;
import com.huawei.decision.util.FusedSdkResultCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The fused SDK entry: a caller binds DecisionEngineService and calls messageProcess on its binder.
 */
@RunWith(RobolectricTestRunner.class)
public class DecisionEngineServiceTest {
    /**
     * The session's senderName matches the package passed to callAs, and contentData holds one
     * Intent/Decide entry.
     */
    private static final String MESSAGE = "{\"session\":{\"serviceName\":\"decision\",\"messageName\":"
        + "\"com.huawei.intent.hivoice.intentDecision\",\"senderName\":\"com.example.voice\",\"traceId\":\"t1\","
        + "\"messageVersion\":\"1.0\"},\"content\":{\"contentData\":[{\"header\":{\"namespace\":\"Intent\","
        + "\"name\":\"Decide\"},\"payload\":{\"businessId\":\"voice\"}}]}}";

    /**
     * These are instance initializers, so JUnit's new instance per test gives every test its own
     * created service and binder.
     */
    private final ServiceController<DecisionEngineService> controller =
        Robolectric.buildService(DecisionEngineService.class).create();

    private final IBinder binder = controller.get().onBind(new Intent());

    private final IBaseSdkService service = IBaseSdkService.Stub.asInterface(Callers.remote(binder));

    @Test
    public void validMessageReachesTheComponentAndIsAnswered() throws Exception {
        Callers.callAs("com.example.voice", true);
        Answer answer = new Answer();
        service.messageProcess(MESSAGE, answer);
        // the intent decision component answers with its own map, which carries no fused response
        assertTrue(answer.latch.await(10, TimeUnit.SECONDS));
        assertEquals(FusedSdkResultCode.FAILED.getValue(), answer.code);
        assertEquals(MESSAGE, answer.result);
    }

    @Test
    public void malformedMessageIsAnsweredFailedWithItsParams() throws Exception {
        Callers.callAs("com.example.voice", true);
        Answer answer = new Answer();
        service.messageProcess("{\"session\":", answer);
        // The latch is already at zero when the call returns, so the unparsable message is
        // answered during the call itself.
        assertEquals(0, answer.latch.getCount());
        assertEquals(FusedSdkResultCode.FAILED.getValue(), answer.code);
        assertEquals("{\"session\":", answer.result);
    }

    @Test
    public void refusedCallerAndDestroyedServiceAreNotServed() throws Exception {
        Callers.callAs("com.example.thirdparty", false);
        Answer answer = new Answer();
        service.messageProcess("{\"session\":", answer);
        // A count still at 1 means onResult never ran for the non-system caller.
        assertEquals(1, answer.latch.getCount());

        // a system caller is not served either once the service is destroyed
        Callers.callAs("com.example.voice", true);
        controller.destroy();
        // The same Answer is reused with its count still at 1, so any answer after destroy would
        // have brought it to 0.
        service.messageProcess("{\"session\":", answer);
        assertEquals(1, answer.latch.getCount());
    }

    /**
     * The latch admits a single answer; code and result are read only after the latch shows that
     * it came.
     */
    private static class Answer extends IServiceCallback.Stub {
        private final CountDownLatch latch = new CountDownLatch(1);

        private int code;

        private String result;

        @Override
        public void onResult(int resultCode, String resultText) {
            code = resultCode;
            result = resultText;
            latch.countDown();
        }
    }
}
