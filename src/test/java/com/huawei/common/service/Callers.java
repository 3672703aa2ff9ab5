/*
 * callAs installs a package, maps a fixed uid to it and sets that uid as the binder caller, so
 * code that resolves Binder.getCallingUid through the package manager sees that package. remote
 * wraps a binder so that AIDL asInterface yields a Proxy, which makes every call go through
 * parcels. executeEvent sends a fact and hands back a future completed by the first callback
 * result that carries a given key.
 */
package com.huawei.common.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Makes the next binder calls come from an installed package, and reaches a service's binder the way
 * another process does: through transactions, not through the local object.
 */
public final class Callers {
    /**
     * Every package shares this one uid, so each callAs remaps it and only the latest package
     * counts as the caller.
     */
    public static final int CALLER_UID = 10077;

    private Callers() {
    }

    /**
     * The next binder calls come from this package.
     *
     * @param packageName caller package
     * @param isSystem whether it is a system app
     */
    public static void callAs(String packageName, boolean isSystem) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = CALLER_UID;
        // FLAG_SYSTEM or no flags decides whether the caller is treated as a system app.
        info.applicationInfo.flags = isSystem ? ApplicationInfo.FLAG_SYSTEM : 0;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(info);
        packageManager.setPackagesForUid(CALLER_UID, packageName);
        // Binder calls made after this one report CALLER_UID as their calling uid.
        ShadowBinder.setCallingUid(CALLER_UID);
    }

    /**
     * A binder that hands every transaction on to the service's binder, so that asInterface gives a Proxy.
     *
     * @param service the service's binder
     * @return the remote view of it
     */
    public static IBinder remote(IBinder service) {
        // This binder has no local interface attached, so queryLocalInterface finds nothing,
        // asInterface builds a Proxy, and every call is marshalled into parcels and handed to the
        // service's transact.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
    }

    /**
     * Sends a fact to the decision service as a caller app does.
     *
     * @param decision the service, as the caller reaches it
     * @param fact the fact
     * @param answerKey the key that the awaited answer carries (a decision flow may answer too)
     * @return the first answer that carries the key
     * @throws RemoteException if the call fails
     */
    public static CompletableFuture<Map> executeEvent(IDecision decision, Map<String, Object> fact, String answerKey)
            throws RemoteException {
        CompletableFuture<Map> answer = new CompletableFuture<>();
        decision.executeEvent(fact, new IDecisionCallback.Stub() {
            @Override
            public void onResult(Map result) {
                // Results without the key are ignored, and later matching results cannot change a
                // completed future. If no result ever carries the key, the future never completes,
                // so callers must bound their wait.
                if (result.containsKey(answerKey)) {
                    answer.complete(result);
                }
            }
        });
        return answer;
    }
}
