/*
 * Stores a FlightEasyCheckConfigBean as JSON under one key of the DecisionflowKeyValue component
 * and reads it back as a flat list of airport codes. saveFlightEasyCheckConfig writes the whole
 * bean, while getAirportCodeList parses it and keeps only the code of each entry.
 */
package com.huawei.decision.database;

import android.text.TextUtils;

import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.common.util.JsonUtils;
import com.huawei.decision.resource.bean.FlightEasyCheckConfigBean;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.utils.ComponentAware;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * FlightEasyCheckConfigDao
 */
@DecisionflowImportable
public class FlightEasyCheckConfigDao {

    /**
     * The single key under which the whole config bean is stored as JSON; both the reader and the
     * saver use it.
     */
    private static final String FLIGHT_EASY_CHECK_AIRPORT_CODE_LIST = "flight_easy_check_airport_code_list";

    /**
     * getAirportCodeList
     *
     * @return List<String>
     */
    @DecisionflowImportable
    public static List<String> getAirportCodeList() {
        // The key-value component is looked up on each call rather than held in a field.
        String value = getDecisionflowKeyValue().getValue(FLIGHT_EASY_CHECK_AIRPORT_CODE_LIST);
        // A null or empty stored string returns a new empty list without any parsing.
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<>(0);
        }

        // Parses the bean, takes its airport code list and maps each entry through getCode; an
        // empty parse result or a null list both end in an empty list, and two stored entries with
        // codes A and B give [A, B] in that order.
        return JsonUtils.jsonToBean(value, FlightEasyCheckConfigBean.class).filter(Objects::nonNull).map(
                FlightEasyCheckConfigBean::getAirportCodeList).orElse(new ArrayList<>(0)).stream().map(
                FlightEasyCheckConfigBean.AirportCodeInfo::getCode).collect(Collectors.toList());
    }

    private static DecisionflowKeyValue getDecisionflowKeyValue() {
        return ComponentAware.getComponent(DecisionflowKeyValue.class);
    }

    /**
     * 保存 flightEasyCheckConfig
     *
     * @param flightEasyCheckConfig config
     */
    public static void saveFlightEasyCheckConfig(FlightEasyCheckConfigBean flightEasyCheckConfig) {
        // Overwrites whatever is stored under the key with the bean's full JSON, although the
        // reader uses only the codes from it.
        getDecisionflowKeyValue().save(FLIGHT_EASY_CHECK_AIRPORT_CODE_LIST,
                JsonUtils.beanToJson(flightEasyCheckConfig));
    }
}
