/*
 * Applies one parsed ticket SMS to the encrypted stored flight list, with the update rule chosen
 * by flight type. create maps a type string to one of six private subclasses. Each subclass's
 * process parses the JSON into SmsInfo, and a failed parse gives FAILED. The handler then loads
 * the fact under the shared rule key, adds, removes or updates FlightInfo entries, and saves both
 * the set and the SMS's identifier set through saveFlightState. Return and cancel share handleSms,
 * change and rebook share applyFlightSms, and book and info-change build their entries directly.
 */
package com.huawei.atom.actions.travel;

import android.text.TextUtils;

import com.huawei.agent.freqcontrol.TimeUtil;
import com.huawei.atom.actions.bean.FlightInfo;
import com.huawei.atom.actions.bean.FlightReportInfo;
import com.huawei.atom.actions.bean.RefreshTicketInfoState;
import com.huawei.atom.actions.bean.SmsInfo;
import com.huawei.atom.actions.travel.TravelConstant.ErrorMsg;
import com.huawei.atom.actions.travel.TravelConstant.FlightState;
import com.huawei.atom.actions.travel.TravelConstant.FlightType;
import com.huawei.atom.decisionflow.datareporter.HaReportHelper;
import com.huawei.atom.decisionflow.datareporter.ReportInfoBean;
import com.huawei.atom.utils.FlightSmsUtil;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.decision.integration.operator.datacenter.DataStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public abstract class FlightSms {
    private static final String LOG_TAG = "FlightSms";

    private static final String SMS_RULE_KEY = "flightSmsRule";

    private static final String FLIGHT_INFO_SET_KEY = "flightInfoSet";

    /**
     * Holds the identifier set of the SmsInfo passed to the most recent save, or "[]" when that
     * SmsInfo was null.
     */
    private static final String SMS_FLIGHT_CHANGE_SET_KEY = "smsFlightChangeSet";

    private static final String BOOK = FlightType.BOOK;

    private static final String RETURN = FlightType.RETURN;

    private static final String CHANGE = FlightType.CHANGE;

    private static final String CANCEL = FlightType.CANCEL;

    private static final String REBOOK = FlightType.REBOOK;

    private static final String INFO_CHANGE = FlightType.INFO_CHANGE;

    /**
     * If the set already holds an equal entry, add leaves the set as it was, but a success bean is
     * queued either way.
     */
    private static void addFlight(Set<FlightInfo> flightInfoSet, FlightInfo flightInfo,
            List<ReportInfoBean> needReportInfo) {
        Logger.info(LOG_TAG, "add flight: " + CommonUtil.anonymous(flightInfo.getIdentifier()));
        flightInfoSet.add(flightInfo);
        needReportInfo.add(FlightReportInfo.getReportBean(flightInfo, FlightState.RECEIVE_MSG, ErrorMsg.SUCCESS));
    }

    /**
     * Always saves and returns SUCCESS, even when nothing matched. With no flight number, every
     * stored flight is removed and reported as an exception. When getTimestamp returns -1, every
     * flight with that number is removed, whatever its date. Otherwise removeFlight drops at most
     * one entry that matches both number and date string.
     */
    private static RefreshTicketInfoState handleSms(SmsInfo smsInfo, String flightType) {
        Fact smsFact = DataStore.queryOrCreateEncrypt(SMS_RULE_KEY);
        Set<FlightInfo> flightInfoSet = FlightSmsUtil.parseFlightInfoSet(smsFact.getString(FLIGHT_INFO_SET_KEY));

        List<ReportInfoBean> flightReportInfoList = new ArrayList<>();
        // The timestamp is only compared against -1 and is not used after that.
        long date = TimeUtil.getTimestamp(TimeUtil.DateFormat.DATE_FORMAT_DATE, smsInfo.getDepartureDate());
        if (TextUtils.isEmpty(smsInfo.getFlightNum())) {
            Logger.warn(LOG_TAG, "flightNo null, delete all");
            // Each entry is tagged and reported before clear() empties the set, because the report
            // beans are built from those entries.
            flightInfoSet.forEach(info -> markFlightType(flightType, flightReportInfoList, info));
            flightInfoSet.clear();
        } else if (date == -1) {
            Logger.warn(LOG_TAG, "depDate error, delete " + CommonUtil.anonymous(smsInfo.getFlightNum()));
            // The predicate has side effects: each flight whose number matches is tagged and
            // reported as well as removed.
            flightInfoSet.removeIf(info -> removeMatchingFlight(smsInfo, flightType, flightReportInfoList, info));
        } else {
            removeFlight(flightInfoSet, smsInfo, flightType, flightReportInfoList);
        }

        // The set is saved even when it did not change, and this save also overwrites the stored
        // change-identifier set.
        saveFlightState(smsFact, flightInfoSet, smsInfo);
        HaReportHelper.getInstance().reportHaInfoList(flightReportInfoList);
        return RefreshTicketInfoState.SUCCESS;
    }

    private static void markFlightType(String flightType, List<ReportInfoBean> needReportInfo,
            FlightInfo info) {
        info.setFlightType(flightType);
        needReportInfo.add(FlightReportInfo.getReportBean(info, ErrorMsg.SMS_INF_ERROR, FlightState.EXCEPTION_PROCESS));
    }

    /**
     * This is the removeIf predicate, and true removes the entry. Only flight numbers are
     * compared, not departure dates.
     */
    private static boolean removeMatchingFlight(SmsInfo smsInfo, String flightType,
            List<ReportInfoBean> needReportInfo, FlightInfo info) {
        if (TextUtils.equals(info.getFlightNum(), smsInfo.getFlightNum())) {
            info.setFlightType(flightType);
            needReportInfo.add(FlightReportInfo.getReportBean(info, ErrorMsg.SMS_INF_ERROR, FlightState.EXCEPTION_PROCESS));
            return true;
        }
        return false;
    }

    /**
     * Compares the raw departure-date strings, so the same date written in two formats does not
     * match.
     */
    private static boolean isSameFlight(SmsInfo smsInfo, FlightInfo info) {
        return TextUtils.equals(smsInfo.getFlightNum(), info.getFlightNum())
                && TextUtils.equals(smsInfo.getDepartureDate(), info.getDepartureDate());
    }

    /**
     * The branch depends on which parts of the SMS are valid. With both old and new valid, the old
     * entry is removed and the new one added, built with true. With only new valid, new is added;
     * with only old valid, REBOOK removes an equal stored entry and any other case adds it. With
     * neither valid, false is returned and callers neither save nor report.
     */
    private static boolean applyFlightSms(Set<FlightInfo> flightInfoSet, List<ReportInfoBean> needReportInfo,
            SmsInfo smsInfo, String flightType) {
        if (smsInfo.isFlightValid() && smsInfo.isNewFlightValid()) {
            removeFlight(flightInfoSet, smsInfo, flightType, needReportInfo);
            addFlight(flightInfoSet, smsInfo.buildNewFlight(flightType, true), needReportInfo);
        } else if (smsInfo.isNewFlightValid()) {
            addFlight(flightInfoSet, smsInfo.buildNewFlight(flightType, false), needReportInfo);
        } else if (smsInfo.isFlightValid()) {
            FlightInfo flight = smsInfo.buildFlight(flightType, false);
            // contains uses FlightInfo.equals, while the removal itself goes through
            // removeFlight's number-and-date match.
            if (FlightType.REBOOK.equals(flightType) && flightInfoSet.contains(flight)) {
                removeFlight(flightInfoSet, smsInfo, flightType, needReportInfo);
            } else {
                addFlight(flightInfoSet, flight, needReportInfo);
            }
        } else {
            Logger.error(LOG_TAG, "sms info error");
            return false;
        }
        return true;
    }

    /**
     * Removes only the first match in the set's stream order. When nothing matches, it neither
     * removes nor reports anything.
     */
    private static void removeFlight(Set<FlightInfo> flightInfoSet, SmsInfo smsInfo, String flightType,
            List<ReportInfoBean> needReportInfo) {
        FlightInfo flightInfo = flightInfoSet.stream()
                .filter(info -> isSameFlight(smsInfo, info))
                .findFirst()
                .orElse(null);
        if (flightInfo != null) {
            Logger.info(LOG_TAG, "remove flight:" + CommonUtil.anonymous(flightInfo.getIdentifier()));
            // The entry is tagged with the SMS type and reported as ended before it leaves the
            // set.
            flightInfo.setFlightType(flightType);
            needReportInfo.add(FlightReportInfo.getReportBean(flightInfo, FlightState.RECEIVE_MSG, FlightState.FLIGHT_END));
            flightInfoSet.remove(flightInfo);
        }
    }

    /**
     * Both keys are set on the same fact and then written by a single storeEncrypt call.
     */
    private static void saveFlightState(Fact smsFact, Set<FlightInfo> flightInfoSet, SmsInfo smsInfo) {
        String allFlightIdentifierJson;
        if (smsInfo != null) {
            allFlightIdentifierJson = JsonUtils.beanToJson(smsInfo.getAllFlightIdentifierSet());
        } else {
            allFlightIdentifierJson = "[]";
        }
        smsFact.set(FLIGHT_INFO_SET_KEY, JsonUtils.beanToJson(flightInfoSet));
        smsFact.set(SMS_FLIGHT_CHANGE_SET_KEY, allFlightIdentifierJson);
        DataStore.storeEncrypt(smsFact);
    }

    /**
     * A switch on a String compares with equals. An unmatched type gives an empty Optional, which
     * FlightModel turns into UNKNOWN.
     */
    public static Optional<FlightSms> create(String flightType) {
        switch (flightType) {
            case BOOK:
                return Optional.of(new FlightBookSms());
            case CHANGE:
                return Optional.of(new FlightChangeSms());
            case REBOOK:
                return Optional.of(new FlightRebookSms());
            case RETURN:
                return Optional.of(new FlightReturnSms());
            case CANCEL:
                return Optional.of(new FlightCancelSms());
            case INFO_CHANGE:
                return Optional.of(new FlightInfoChangeSms());
            default:
                return Optional.empty();
        }
    }

    /**
     * Takes the raw SMS JSON. Every subclass returns FAILED when that JSON does not parse into
     * SmsInfo.
     */
    public abstract RefreshTicketInfoState process(String flightInfo);

    private static class FlightBookSms extends FlightSms {
        /**
         * Collects the main, flight1, flight2, transfer, return and return-transfer flights, each
         * only if its own validity check passes. Only the main flight is built with true. Reports
         * are sent from here, before the caller stores anything, and only when at least one flight
         * was added.
         */
        private Set<FlightInfo> buildBookedFlights(SmsInfo smsInfo) {
            HashSet<FlightInfo> flightInfoSet = new HashSet<>();
            List<ReportInfoBean> needReportInfo = new ArrayList<>();
            if (smsInfo.isFlightValid()) {
                addFlight(flightInfoSet, smsInfo.buildFlight(BOOK, true), needReportInfo);
            }
            if (smsInfo.isFlight1Valid()) {
                addFlight(flightInfoSet, smsInfo.buildFlight1(BOOK), needReportInfo);
            }
            if (smsInfo.isFlight2Valid()) {
                addFlight(flightInfoSet, smsInfo.buildFlight2(BOOK), needReportInfo);
            }
            if (smsInfo.isTransferFlightValid()) {
                addFlight(flightInfoSet, smsInfo.buildTransferFlight(BOOK), needReportInfo);
            }
            if (smsInfo.isReturnFlightValid()) {
                addFlight(flightInfoSet, smsInfo.buildReturnFlight(BOOK), needReportInfo);
            }
            if (smsInfo.isReturnTransferFlightValid()) {
                addFlight(flightInfoSet, smsInfo.buildReturnTransferFlight(BOOK), needReportInfo);
            }
            if (!needReportInfo.isEmpty()) {
                HaReportHelper.getInstance().reportHaInfoList(needReportInfo);
            }
            return flightInfoSet;
        }

        /**
         * An empty booking gives FAILED with nothing saved. addAll keeps the stored entry when a
         * booked one equals it.
         */
        private RefreshTicketInfoState handleBook(SmsInfo smsInfo) {
            Fact smsFact = DataStore.queryOrCreateEncrypt(SMS_RULE_KEY);
            Set<FlightInfo> flightInfoSet = FlightSmsUtil.parseFlightInfoSet(smsFact.getString(FLIGHT_INFO_SET_KEY));
            Set<FlightInfo> bookedFlightInfoSet = buildBookedFlights(smsInfo);
            if (bookedFlightInfoSet.isEmpty()) {
                return RefreshTicketInfoState.FAILED;
            }
            flightInfoSet.addAll(bookedFlightInfoSet);
            saveFlightState(smsFact, flightInfoSet, smsInfo);
            return RefreshTicketInfoState.SUCCESS;
        }

        @Override
        public RefreshTicketInfoState process(String flightInfo) {
            return JsonUtils.jsonToBean(flightInfo, SmsInfo.class)
                    .map(this::handleBook)
                    .orElse(RefreshTicketInfoState.FAILED);
        }
    }

    private static class FlightChangeSms extends FlightSms {
        /**
         * The change and rebook handlers differ only in the type they pass to applyFlightSms.
         */
        private RefreshTicketInfoState handleChange(SmsInfo smsInfo) {
            Fact smsFact = DataStore.queryOrCreateEncrypt(SMS_RULE_KEY);
            Set<FlightInfo> flightInfoSet = FlightSmsUtil.parseFlightInfoSet(smsFact.getString(FLIGHT_INFO_SET_KEY));
            List<ReportInfoBean> needReportInfo = new ArrayList<>();
            if (!applyFlightSms(flightInfoSet, needReportInfo, smsInfo, CHANGE)) {
                return RefreshTicketInfoState.FAILED;
            }
            saveFlightState(smsFact, flightInfoSet, smsInfo);
            HaReportHelper.getInstance().reportHaInfoList(needReportInfo);
            return RefreshTicketInfoState.SUCCESS;
        }

        @Override
        public RefreshTicketInfoState process(String flightInfo) {
            return JsonUtils.jsonToBean(flightInfo, SmsInfo.class)
                    .map(this::handleChange)
                    .orElse(RefreshTicketInfoState.FAILED);
        }
    }

    private static class FlightRebookSms extends FlightSms {
        private RefreshTicketInfoState handleRebook(SmsInfo smsInfo) {
            Fact smsFact = DataStore.queryOrCreateEncrypt(SMS_RULE_KEY);
            Set<FlightInfo> flightInfoSet = FlightSmsUtil.parseFlightInfoSet(smsFact.getString(FLIGHT_INFO_SET_KEY));
            List<ReportInfoBean> needReportInfo = new ArrayList<>();
            if (!applyFlightSms(flightInfoSet, needReportInfo, smsInfo, REBOOK)) {
                return RefreshTicketInfoState.FAILED;
            }
            saveFlightState(smsFact, flightInfoSet, smsInfo);
            HaReportHelper.getInstance().reportHaInfoList(needReportInfo);
            return RefreshTicketInfoState.SUCCESS;
        }

        @Override
        public RefreshTicketInfoState process(String flightInfo) {
            return JsonUtils.jsonToBean(flightInfo, SmsInfo.class)
                    .map(this::handleRebook)
                    .orElse(RefreshTicketInfoState.FAILED);
        }
    }

    private static class FlightReturnSms extends FlightSms {
        /**
         * Return and cancel both go through handleSms and differ only in the type tag.
         */
        private static RefreshTicketInfoState handleReturn(SmsInfo smsInfo) {
            return handleSms(smsInfo, RETURN);
        }

        @Override
        public RefreshTicketInfoState process(String flightInfo) {
            return JsonUtils.jsonToBean(flightInfo, SmsInfo.class)
                    .map(FlightReturnSms::handleReturn)
                    .orElse(RefreshTicketInfoState.FAILED);
        }
    }

    private static class FlightCancelSms extends FlightSms {
        private static RefreshTicketInfoState handleCancel(SmsInfo smsInfo) {
            return handleSms(smsInfo, CANCEL);
        }

        @Override
        public RefreshTicketInfoState process(String flightInfo) {
            return JsonUtils.jsonToBean(flightInfo, SmsInfo.class)
                    .map(FlightCancelSms::handleCancel)
                    .orElse(RefreshTicketInfoState.FAILED);
        }
    }

    private static class FlightInfoChangeSms extends FlightSms {
        /**
         * Uses the same FlightInfo.equals test as the contains check in handleInfoChange.
         */
        private static boolean matchesFlight(FlightInfo newFlightInfo, FlightInfo info) {
            return info.equals(newFlightInfo);
        }

        private static void copyFlightId(FlightInfo newFlightInfo, FlightInfo info) {
            newFlightInfo.setFlightId(info.getFlightId());
        }

        /**
         * Requires a valid main flight. A new flight is added to the set. If an equal one is
         * already stored, the stored entry stays unchanged and only its flight id is copied onto
         * the new object, which is used solely for the report bean.
         */
        private RefreshTicketInfoState handleInfoChange(SmsInfo smsInfo) {
            if (!smsInfo.isFlightValid()) {
                return RefreshTicketInfoState.FAILED;
            }
            Fact smsFact = DataStore.queryOrCreateEncrypt(SMS_RULE_KEY);
            Set<FlightInfo> flightInfoSet = FlightSmsUtil.parseFlightInfoSet(smsFact.getString(FLIGHT_INFO_SET_KEY));
            FlightInfo newFlightInfo = smsInfo.buildFlight(INFO_CHANGE, true);
            if (!flightInfoSet.contains(newFlightInfo)) {
                flightInfoSet.add(newFlightInfo);
            } else {
                flightInfoSet.stream()
                        .filter(info -> matchesFlight(newFlightInfo, info))
                        .findAny()
                        .ifPresent(info -> copyFlightId(newFlightInfo, info));
            }
            // Unlike the other handlers, this one reports a single bean, and does so before
            // saving.
            HaReportHelper.getInstance().reportHaInfo(FlightReportInfo.getReportBean(newFlightInfo, FlightState.RECEIVE_MSG, ErrorMsg.SUCCESS));
            saveFlightState(smsFact, flightInfoSet, smsInfo);
            return RefreshTicketInfoState.SUCCESS;
        }

        @Override
        public RefreshTicketInfoState process(String flightInfo) {
            return JsonUtils.jsonToBean(flightInfo, SmsInfo.class)
                    .map(this::handleInfoChange)
                    .orElse(RefreshTicketInfoState.FAILED);
        }
    }
}
