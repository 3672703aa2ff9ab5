/*
 * Process-wide singleton that holds Tips event listeners and a first-install flag. Listeners are
 * added and removed through contains checks, so a listener appears at most once, and
 * notifyOnTipsEventChanged passes an intent to each listener in the order they were added. The
 * flag is an AtomicBoolean that is false until setFirstInstallApp stores a value.
 */
package com.huawei.recsys.cache;

import android.content.Intent;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@DecisionflowImportable
public class AppCache {
    private AtomicBoolean mAtomicBoolean = new AtomicBoolean();

    /**
     * Listeners must not add or remove listeners inside onTipsEventReceive, because the for-each
     * loop over this ArrayList would then throw ConcurrentModificationException.
     */
    private List<OnTipsEventChangeListener> mOnTipsEventChangeListener = new ArrayList<OnTipsEventChangeListener>();

    @DecisionflowImportable
    public static AppCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AppCache() {

    }

    /**
     * Duplicates are found with equals, so adding the same listener twice keeps a single entry.
     */
    public void addOnTipsEventChangeListener(final OnTipsEventChangeListener listener) {
        if (null != mOnTipsEventChangeListener && !mOnTipsEventChangeListener.contains(listener)) {
            mOnTipsEventChangeListener.add(listener);
        }
    }

    /**
     * 是否是第一次安装应用
     */
    public boolean isFirstInstallApp() {
        return mAtomicBoolean.get();
    }

    public void notifyOnTipsEventChanged(Intent intent) {
        for (OnTipsEventChangeListener listener : mOnTipsEventChangeListener) {
            // Null listeners are skipped rather than causing a NullPointerException.
            if (null != listener) {
                listener.onTipsEventReceive(intent);
            }
        }
    }

    /**
     * remove(Object) removes the first equal entry; removing an absent listener has no effect.
     */
    public void removeOnTipsEventChangeListener(final OnTipsEventChangeListener listener) {
        if (null != mOnTipsEventChangeListener && mOnTipsEventChangeListener.contains(listener)) {
            mOnTipsEventChangeListener.remove(listener);
        }
    }

    /**
     * 是否是第一次安装应用
     */
    @DecisionflowImportable
    public void setFirstInstallApp(final boolean isFirstInstall) {
        mAtomicBoolean.set(isFirstInstall);
    }

    private static class InstanceHolder {
        private static final AppCache INSTANCE = new AppCache();
    }

}
