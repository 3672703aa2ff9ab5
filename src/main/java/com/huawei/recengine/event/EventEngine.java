/*
 * Builds the map sent to subscribe to two events, RecentAppChange and ScreenOffAndCharge, each
 * with its own time interval in its extra parameters. The events and notify parameters form a
 * payload, the payload goes into one DsContext under a SubscribeEvents header in the Event
 * namespace, and that context list plus a fixed session forms a DsMessage. The message is
 * serialized to JSON and stored under "message" beside a fixed category and id. Each call builds
 * new objects and a new map.
 */
package com.huawei.recengine.event;

import com.google.gson.Gson;
import com.huawei.atom.data.jsondata.Events;
import com.huawei.atom.data.jsondata.ExtraParams;
import com.huawei.atom.data.jsondata.NotifyParams;
import com.huawei.atom.data.jsondata.SubscribeEventPayload;
import com.huawei.common.data.DsContext;
import com.huawei.common.data.DsMessage;
import com.huawei.common.data.Header;
import com.huawei.common.data.Session;
import com.huawei.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * EventEngine
 */
public class EventEngine {
    /**
     * 任务机制上报数据 最近一段时间内的应用开启顺序
     */
    private static final int recentAppChangeInterval = 5 * 60;
    /**
     * 任务机制上报数据 最近一段时间内的息屏充电
     */
    private static final int screenOffAndChargeInterval = 60 * 60 * 12;


    /**
     * 订阅事件
     *
     * @return json数据
     */
    public static Map<String, Object> buildSubscribeMessage() {
        // timeInterval here is 5 * 60 = 300 and apps without an icon are flagged to be filtered;
        // Gson turns the ExtraParams bean into the JsonObject used as extra.
        Events event1 = Events.builder()
                .event("RecentAppChange")
                .extra(new Gson().toJsonTree(ExtraParams
                        .builder()
                        .timeInterval(recentAppChangeInterval)
                        .isFilterNoIconApp(true)
                        .build()).getAsJsonObject())
                .build();
        // timeInterval here is 60 * 60 * 12 = 43200, and isFilterNoIconApp is left unset.
        Events event2 = Events.builder()
                .event("ScreenOffAndCharge")
                .extra(new Gson().toJsonTree(ExtraParams
                        .builder()
                        .timeInterval(screenOffAndChargeInterval)
                        .build()).getAsJsonObject())
                .build();
        // The list holds exactly two events, in the order RecentAppChange then ScreenOffAndCharge.
        List<Events> events = new ArrayList<Events>() {{
            add(event1);
            add(event2);
        }};
        // Notify parameters give the same string as package and service name, with isOhService
        // false.
        SubscribeEventPayload payload = SubscribeEventPayload.builder()
                .events(events)
                .notifyParams(NotifyParams
                        .builder()
                        .isOhService(false)
                        .packageName("com.huawei.recsys")
                        .serviceName("com.huawei.recsys")
                        .build()).build();
        Header header = Header.builder()
                .name("SubscribeEvents")
                .namespace("Event")
                .build();
        List<DsContext> contexts = new ArrayList<DsContext>() {
            {
                add(DsContext
                        .builder()
                        .header(header)
                        .payload(new Gson().toJsonTree(payload).getAsJsonObject())
                        .build());
            }
        };
        // Session fields are constants, so every subscription message carries the same name,
        // sender, receiver, session id and version.
        Session session = Session.builder().messageName("subscribeEvents")
                .receiver("NativeIntentAnalysis")
                .sender("dsRecEngine")
                .sessionId("ds_rec_engine_0x1e06")
                .version("1.0.0").build();
        Map<String, Object> msg = new HashMap<>();
        msg.put("category", "huawei.decision.event.subscribeEvents");
        msg.put("id", "dsRecEngine");
        // The DsMessage is stored as a JSON string rather than a nested map, while category and id
        // stay plain strings.
        msg.put("message", JsonUtils.beanToJson(DsMessage.builder()
                .session(session)
                .context(contexts)
                .build()));
        return msg;
    }
}
