/*
 * Holds the Directive a handler serves and defines the four hooks of its life cycle. handleRequest
 * starts a request on the sending side, execute and feedback run on the receiving side, and
 * onExecuteResult handles the reply when it returns. getDisName reads its value from the Dis
 * singleton.
 */
package com.huawei.dis.directive;

import androidx.annotation.NonNull;

import com.huawei.dis.Dis;
import com.huawei.dis.communication.DistanceType;
import com.huawei.dis.data.TransferData;
import com.huawei.dis.service.IDisCallback;

public abstract class BaseDirectiveHandler {
    private Directive directive;

    BaseDirectiveHandler(@NonNull Directive directive) {
        this.directive = directive;
    }

    public Directive getDirective() {
        return directive;
    }

    public int getDirectiveValue() {
        return directive.getValue();
    }

    public String getDisName() {
        return Dis.getInstance().getNameValue();
    }

    public abstract void execute(@NonNull DistanceType distanceType, @NonNull TransferData transferData);

    public abstract void feedback(@NonNull DistanceType distanceType, @NonNull TransferData transferData);

    public abstract void onExecuteResult(@NonNull TransferData transferData);

    public abstract void handleRequest(String requestContent, IDisCallback dissdkCallback);
}
