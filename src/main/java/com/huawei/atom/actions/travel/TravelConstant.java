/*
 * Holds the string codes used by the flight code: error codes, the SMS flight types that pick a
 * FlightSms handler, and the flight states placed in report beans. ErrorMsg and FlightState carry
 * DecisionflowImportable, while FlightType does not. In FlightState, BEFORE_TWENTY_FOUR_HOUR is
 * "1" and BEFORE_FIVE_HOUR is "2".
 */
package com.huawei.atom.actions.travel;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

@DecisionflowImportable
public class TravelConstant {
    @DecisionflowImportable
    public interface ErrorMsg {
        String SUCCESS = "0";

        String REQUEST_EXCEPTION = "1";

        String FLIGHT_INF_ERROR = "2";

        String SMS_INF_ERROR = "3";
    }

    public interface FlightType {
        String BOOK = "book";

        String REBOOK = "rebook";

        String CHANGE = "change";

        String INFO_CHANGE = "infoChange";

        String RETURN = "return";

        String CANCEL = "cancel";
    }

    @DecisionflowImportable
    public interface FlightState {
        String RECEIVE_MSG = "0";

        String BEFORE_FIVE_HOUR = "2";

        String BEFORE_TWENTY_FOUR_HOUR = "1";

        String BEFORE_TWO_HOUR = "3";

        String BEFORE_ONE_HOUR = "4";

        String IN_ONE_HOUR = "5";

        String FLIGHT_END = "6";

        String EXCEPTION_PROCESS = "-1";
    }
}
