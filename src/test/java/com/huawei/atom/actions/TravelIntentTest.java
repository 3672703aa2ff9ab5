/*
 * Runs two travel flows through one in-process Decision binder, sending category-tagged fact maps
 * and taking each answer from a queue that the callback fills. A shared train ticket intent is
 * stored and then deleted by entity id. A booking SMS then stores a flight, and a flight details
 * event fills in its time and cities. After each event the test reads the stored state directly:
 * train intents through IntentUtil with overdue entries dropped, and flights by parsing the set
 * kept under "flightSmsRule" in the encrypted data store. All times are offsets from one captured
 * instant, so no entry is overdue while the test runs.
 */
package com.huawei.atom.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.huawei.atom.actions.bean.BaseIntentEntity;
import com.huawei.atom.actions.bean.FlightInfo;
import com.huawei.atom.utils.FlightSmsUtil;
import com.huawei.atom.utils.IntentUtil;
import com.huawei.common.service.Callers;
import com.huawei.common.service.Decision;
import com.huawei.common.service.IDecision;
import com.huawei.common.service.IDecisionCallback;
import com.huawei.decision.integration.operator.datacenter.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Travel cards through the Decision binder: the scenes flow keeps train and flight intents and the flights
 * that SMS name in the encrypted fact store.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelIntentTest {
    /**
     * One hour in milliseconds, used to place the ticket window and the departure relative to now.
     */
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);

    private static final String TRAIN_SCENE = IntentUtil.IntentType.TRAIN.getSceneId();

    /**
     * Unbounded, so the callback never blocks. Each send takes exactly one entry, so an event that
     * answered twice would leave a stale result for the next send.
     */
    private final BlockingQueue<Map> results = new LinkedBlockingQueue<>();

    private IDecision decision;

    /**
     * Builds the fact from category=event, the fixed caller id, key/value, and then more as
     * alternating name/value pairs. For example, send("x", "payload", p, "name", "N") yields
     * {category=x, id=com.example.travel, payload=p, name=N}. It blocks for at most 30 seconds for
     * one answer and fails with the event's name if none arrives.
     */
    private Map send(String event, String key, Object value, Object... more) throws Exception {
        Map<String, Object> fact = new HashMap<>();
        fact.put("category", event);
        fact.put("id", "com.example.travel");
        fact.put(key, value);
        // Walks more in pairs. A name that is not a String throws ClassCastException, and an odd
        // count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < more.length; i += 2) {
            fact.put((String) more[i], more[i + 1]);
        }
        decision.executeEvent(fact, new IDecisionCallback.Stub() {
            @Override
            public void onResult(Map result) {
                results.add(result);
            }
        });
        // poll returns null on timeout instead of throwing, which is why the explicit assertion
        // follows.
        Map result = results.poll(30, TimeUnit.SECONDS);
        assertTrue(event + " got no answer", result != null);
        return result;
    }

    /**
     * Renders epoch millis in ISO-8601 with a UTC offset; for example, 0 becomes
     * "1970-01-01T00:00Z", because toString omits zero seconds.
     */
    private static String rfc3339(long time) {
        return OffsetDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneOffset.UTC).toString();
    }

    /**
     * Returns the entity ids of train-scene intents still in force, in the order IntentUtil
     * returns them.
     */
    private static List<String> storedTrainIntents() {
        return IntentUtil.getRecentEntitiesRemovedOverdue(TRAIN_SCENE).stream()
            .map(BaseIntentEntity::getEntityId).collect(Collectors.toList());
    }

    /**
     * Re-reads and re-parses the stored set on every call, so it reflects the latest event's
     * write.
     */
    private static Set<FlightInfo> storedFlights() {
        return FlightSmsUtil.parseFlightInfoSet(DataStore.queryOrCreateEncrypt("flightSmsRule").getString("flightInfoSet"));
    }

    @Test
    public void intentCardsAndFlightSmsAreKeptInTheEncryptedStore() throws Exception {
        // create() runs the service's onCreate before onBind hands out the binder that the calls
        // go through.
        Decision service = Robolectric.buildService(Decision.class).create().get();
        decision = IDecision.Stub.asInterface(Callers.remote(service.onBind(new Intent())));
        // Uses the same package that send puts under "id".
        Callers.callAs("com.example.travel", true);
        // Captured once, so the train window, booking day and departure all derive from the same
        // instant.
        long now = System.currentTimeMillis();

        // a shared train ticket is kept and reminded of
        String train = "{\"intentEntityInfo\":{\"entityId\":\"T1\",\"eventStatus\":\"1\",\"contentStatus\":\"REMIND\","
            + "\"trainNo\":\"G101\",\"availableBeginTime\":\"" + rfc3339(now + 2 * HOUR) + "\","
            + "\"availableEndTime\":\"" + rfc3339(now + 5 * HOUR) + "\"}}";
        // The ticket window starts two hours and ends five hours after now, so it is still ahead
        // when the answer comes back.
        Map shared = send("shareIntent", "payload", train, "name", "ViewTrainTicketInfoLocal", "sceneId", TRAIN_SCENE);
        assertEquals("remindIn", shared.get("notifyType"));
        assertEquals(List.of("T1"), storedTrainIntents());
        // deleting its entity leaves no train to remind of
        Map deleted = send("deleteEntity", "payload", "{\"entityIds\":[\"T1\"]}",
            "name", "ViewTrainTicketInfoLocal", "sceneId", TRAIN_SCENE);
        // "out" is the answer once no train intent is left.
        assertEquals("out", deleted.get("notifyType"));
        assertEquals(List.of(), storedTrainIntents());

        // a booking SMS starts tracking the flight
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(now + 24 * HOUR);
        // The booking day is 24 hours ahead, formatted in the default time zone; the details event
        // reuses the same flight number and day string.
        Map booked = send("flightSms", "eventType", "flight", "smsType", "book",
            "smsInfo", "{\"flightnum\":\"CA1234\",\"departuredate\":\"" + day + "\"}");
        assertEquals("SUCCESS", booked.get("ticketState"));
        assertEquals(1, storedFlights().size());
        // the flight's details give its departure time and cities
        String departure = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(now + 26 * HOUR);
        // The estimated departure is two hours after the booking point, to the second in local
        // time, for example "2030-01-02 14:05:09" for a matching now.
        Map refreshed = send("flightDetails", "eventType", "flight", "ticketDetail", "[{\"flightNo\":\"CA1234\","
            + "\"depDate\":\"" + day + "\",\"estimateDepTime\":\"" + departure + "\",\"depCityName\":\"Beijing\","
            + "\"arrCityName\":\"Shanghai\"}]");
        assertEquals(true, refreshed.get("refreshed"));
        // Exactly one flight was asserted above, so the iterator's first element is that flight.
        FlightInfo flight = storedFlights().iterator().next();
        assertEquals("Beijing", flight.getDepCityName());
        // the details give the time to the second; compared as longs, not as floats that lose the seconds
        assertEquals((now + 26 * HOUR) / 1000, flight.getEstimateDepTime() / 1000);
    }
}
