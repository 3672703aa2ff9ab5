/*
 * Reads and writes the subscriptions of listener classes per discovery way in shared preferences.
 * getListeners splits the stored string into a list; addListener and removeListener read each
 * way's list, change it and write all ways through one editor. All three methods lock the same
 * instance, so changes through one instance are not interleaved, and removeListener tells the
 * caller which ways ended with no subscriber.
 */
package com.huawei.profile.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.recsys.HwRecSysApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Records which listener classes are subscribed to each discovery way. The records stay in the
 * SharedPreferences {@link DevProfileConstant#DP_SP_NAME}, one key a way, the class names joined by
 * {@link DevProfileConstant#LISTENERS_SEP}, so every instance reads the same records.
 */
public class SubscriberRecordsCache {
    private static SharedPreferences getPreferences() {
        // Needs the application's onCreate to have run, because getInstance returns null before
        // it.
        return HwRecSysApp.getInstance().getApplicationContext()
            .getSharedPreferences(DevProfileConstant.DP_SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Listener classes subscribed to the way.
     *
     * @param way discovery way
     * @return class names, never null
     */
    public synchronized List<String> getListeners(DeviceDiscoverWay way) {
        // A way that was never recorded reads as "", giving an empty list.
        String value = getPreferences().getString(way.getWayKey(), "");
        List<String> names = new ArrayList<>();
        if (TextUtils.isEmpty(value)) {
            return names;
        }
        // Empty segments and repeated names are dropped, and the stored order is kept.
        for (String name : Arrays.asList(value.split(DevProfileConstant.LISTENERS_SEP))) {
            if (!TextUtils.isEmpty(name) && !names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Records the listener for each way in the ways.
     *
     * @param ways {@link DeviceDiscoverWay} bits
     * @param listenerName class name of the listener
     */
    public synchronized void addListener(int ways, String listenerName) {
        // One editor for all ways, applied once at the end; apply updates the in-memory
        // preferences at once and writes the file later.
        SharedPreferences.Editor editor = getPreferences().edit();
        for (DeviceDiscoverWay way : DeviceDiscoverWay.getWaysByInt(ways)) {
            List<String> names = getListeners(way);
            if (!names.contains(listenerName)) {
                names.add(listenerName);
            }
            // The joined list is written back even when the name was already there.
            editor.putString(way.getWayKey(), String.join(DevProfileConstant.LISTENERS_SEP, names));
        }
        editor.apply();
    }

    /**
     * Removes the listener from each way in the ways.
     *
     * @param ways {@link DeviceDiscoverWay} bits
     * @param listenerName class name of the listener
     * @return the ways among them that keep no listener
     */
    public synchronized int removeListener(int ways, String listenerName) {
        SharedPreferences.Editor editor = getPreferences().edit();
        int emptyWays = 0;
        for (DeviceDiscoverWay way : DeviceDiscoverWay.getWaysByInt(ways)) {
            List<String> names = getListeners(way);
            names.remove(listenerName);
            // A way left with fewer than LISTENERS_MIN_SIZE names loses its key entirely and has
            // its bit set in the result.
            if (names.size() < DevProfileConstant.LISTENERS_MIN_SIZE) {
                emptyWays |= way.getWayType();
                editor.remove(way.getWayKey());
            } else {
                editor.putString(way.getWayKey(), String.join(DevProfileConstant.LISTENERS_SEP, names));
            }
        }
        editor.apply();
        return emptyWays;
    }
}
