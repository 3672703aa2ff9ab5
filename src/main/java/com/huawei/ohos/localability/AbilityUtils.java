/*
 * Thin wrappers over Context.bindService and unbindService that treat a missing context, intent or
 * connection as a no-op instead of an error.
 */
package com.huawei.ohos.localability;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Connects to and disconnects from abilities, which are bound as services.
 */
public class AbilityUtils {
    private AbilityUtils() {
    }

    /**
     * Connects to the ability that the intent names.
     *
     * @param context context
     * @param intent the ability to connect to
     * @param connection connection callback
     * @return whether the connection was requested
     */
    public static boolean connectAbility(Context context, Intent intent, ServiceConnection connection) {
        if (context == null || intent == null || connection == null) {
            return false;
        }
        // BIND_AUTO_CREATE creates the service for as long as the binding exists. The result only
        // says whether the bind was accepted; the connection callback reports the actual
        // connection.
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Disconnects from an ability.
     *
     * @param context context
     * @param connection the connection to close
     */
    public static void disconnectAbility(Context context, ServiceConnection connection) {
        if (context == null || connection == null) {
            return;
        }
        context.unbindService(connection);
    }
}
