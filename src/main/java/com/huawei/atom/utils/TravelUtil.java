/*
 * Maps a travel event type to a travel model. "flight" yields a new FlightModel each call. An
 * empty or null type gives an empty Optional silently, and any other type gives an empty Optional
 * and logs an error.
 */
package com.huawei.atom.utils;

import android.text.TextUtils;

import com.huawei.atom.actions.travel.FlightModel;
import com.huawei.atom.actions.travel.ITravelModel;
import com.huawei.common.util.Logger;

import java.util.Optional;

/**
 * travel util.
 *
 */
public class TravelUtil {
    private static final String TAG = "TravelUtil";

    private static final String FLIGHT_EVENT = "flight";

    private TravelUtil() {
    }

    /**
     * generate travel model
     *
     * @param eventType eventType
     * @return Optional<ITravelModel>
     */
    public static Optional<ITravelModel> generateTravelModel(String eventType) {
        if (TextUtils.isEmpty(eventType)) {
            return Optional.empty();
        }

        if (FLIGHT_EVENT.equals(eventType)) {
            return Optional.of(new FlightModel());
        }

        Logger.error(TAG, "only support flight, current eventType: " + eventType);
        return Optional.empty();
    }
}
