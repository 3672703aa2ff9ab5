/*
 * Answers a destination-recommendation request event with a fixed default result: an empty
 * address, zero coordinates and resultCode -1. The result is posted back through the event, and
 * the posting outcome is logged. A null event is logged and ignored.
 */
package com.huawei.agent;

import com.huawei.common.util.Logger;
import com.huawei.schedule.data.RequestEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 目的地推荐结果返回类
 */
public class DestinationRecommend {
    private static final String TAG = "DestinationRecommend";

    private static final String KEY_DEST_ADDRESS = "destAddress";

    private static final String KEY_GPS_POINT_LNG = "gpsPointLng";

    private static final String KEY_GPS_POINT_LAT = "gpsPointLat";

    private Map<String, Object> buildDefaultResult() {
        // Capacity 4 matches the four keys put below.
        Map<String, Object> result = new HashMap<>(4);
        result.put(KEY_DEST_ADDRESS, "");
        result.put(KEY_GPS_POINT_LNG, 0.0D);
        result.put(KEY_GPS_POINT_LAT, 0.0D);
        result.put("resultCode", -1);
        return result;
    }

    public void handleRequestEvent(RequestEvent event) {
        if (event == null) {
            Logger.warn(TAG, "event is null");
            return;
        }
        Logger.info(TAG, "return destination recommend result: %s", event.hasPosted(buildDefaultResult()));
    }
}
