/*
 * Declares a single callback for handling an Android Message.
 */
package com.huawei.dis.service;

import android.os.Message;

public interface RemoteMsgHandler {

    void handleMessage(Message msg);
}
