/*
 * Reconciles the stored flight list with fetched flight details, and hands ticket SMS off to a
 * handler chosen by flight type. processFlightDetails loads the encrypted fact under the shared
 * rule key and parses its flight set. It runs the set through filterByFlightDetails and then
 * confirmFlights, writes the result back, and reports the collected beans as one batch. Both steps
 * append to one shared report list instead of reporting on their own. refreshTicketInfo passes the
 * work to FlightSms, which reads and writes the same stored key.
 */
package com.huawei.atom.actions.travel;

import com.huawei.atom.actions.bean.FlightDetail;
import com.huawei.atom.actions.bean.FlightInfo;
import com.huawei.atom.actions.bean.FlightReportInfo;
import com.huawei.atom.actions.bean.RefreshTicketInfoState;
import com.huawei.atom.actions.travel.TravelConstant.ErrorMsg;
import com.huawei.atom.actions.travel.TravelConstant.FlightState;
import com.huawei.atom.decisionflow.datareporter.HaReportHelper;
import com.huawei.atom.decisionflow.datareporter.ReportInfoBean;
import com.huawei.atom.utils.FlightSmsUtil;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.decision.integration.operator.datacenter.DataStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class FlightModel implements ITravelModel {
    private static final String LOG_TAG = "FlightModel";

    /**
     * The key strings here equal those in FlightSms, so both classes read and write the same
     * stored fact.
     */
    private static final String SMS_RULE_KEY = "flightSmsRule";

    private static final String FLIGHT_INFO_SET_KEY = "flightInfoSet";

    /**
     * Keeps only flights that have a matching, live detail entry, and copies that entry's
     * departure time, city names and location onto the kept FlightInfo. Each dropped flight adds
     * one report bean to needReportInfo.
     */
    private Set<FlightInfo> filterByFlightDetails(Set<FlightInfo> fetchFlightSet, String flightDetailInfo,
            List<ReportInfoBean> needReportInfo) {
        List<FlightDetail> flightDetailList = FlightSmsUtil.parseFlightDetailList(flightDetailInfo);
        if (CollectionUtils.isEmpty(flightDetailList)) {
            Logger.info(LOG_TAG, "flight detail info empty");
            // An empty result here is still passed on and stored, so a detail string with no
            // entries clears every stored flight without reporting any of them.
            return new HashSet<>(0);
        }

        Set<FlightInfo> filteredFlightInfoSet = new HashSet<>(fetchFlightSet.size());
        for (FlightInfo flightInfo : fetchFlightSet) {
            FlightDetail flightDetail = flightInfo.findMatchedFlight(flightDetailList).orElse(null);
            // A missing detail is reported as an exception. Overdue and canceled flights both
            // produce the same FLIGHT_END bean, so the reports cannot tell them apart.
            if (flightDetail == null) {
                Logger.warn(LOG_TAG, "flight %s not find", CommonUtil.anonymous(flightInfo.getIdentifier()));
                needReportInfo.add(FlightReportInfo.getReportBean(flightInfo, ErrorMsg.FLIGHT_INF_ERROR,
                        FlightState.EXCEPTION_PROCESS));
            } else if (flightDetail.isOverdue()) {
                Logger.warn(LOG_TAG, "flight %s overdue", CommonUtil.anonymous(flightInfo.getIdentifier()));
                needReportInfo.add(FlightReportInfo.getReportBean(flightInfo, FlightState.RECEIVE_MSG,
                        FlightState.FLIGHT_END));
            } else if (flightDetail.isFlightCancel()) {
                Logger.warn(LOG_TAG, "flight %s canceled", CommonUtil.anonymous(flightInfo.getIdentifier()));
                needReportInfo.add(FlightReportInfo.getReportBean(flightInfo, FlightState.RECEIVE_MSG,
                        FlightState.FLIGHT_END));
            } else {
                // Mutates the FlightInfo in place, and these same objects are what
                // processFlightDetails stores.
                flightDetail.printLogIfLocationEmpty();
                flightInfo.setEstimateDepTime(flightDetail.getEstimateDepTimeLong());
                flightInfo.setDepCityName(flightDetail.getDepCityName());
                flightInfo.setArrCityName(flightDetail.getArrCityName());
                flightInfo.setLocationStr(flightDetail.getLocationStr());
                filteredFlightInfoSet.add(flightInfo);
            }
        }

        return filteredFlightInfoSet;
    }

    /**
     * Gathers the location strings of flights whose confirm flag is still false. Duplicate
     * locations collapse into one set entry.
     */
    private Set<String> collectUnconfirmedLocations(Set<FlightInfo> flightInfoSet) {
        return flightInfoSet.stream()
                .filter(FlightModel::isUnconfirmed)
                .map(FlightInfo::getLocationStr)
                .collect(Collectors.toSet());
    }

    private static boolean isUnconfirmed(FlightInfo info) {
        return !info.isConfirm();
    }

    // Drops confirmed flights whose route matches a newly received one, then marks the rest as confirmed.
    private Set<FlightInfo> confirmFlights(Set<FlightInfo> flightSet, List<ReportInfoBean> needReportInfo) {
        // This set is collected before the loop because the loop flips confirm flags. Example: a
        // confirmed flight and an unconfirmed one share location X, so the confirmed one is
        // dropped and reported as ended, and the other is kept and set to confirmed.
        Set<String> unConfirmCity = collectUnconfirmedLocations(flightSet);
        Set<FlightInfo> confirmedFlight = new HashSet<>(flightSet.size());
        for (FlightInfo flightInfo : flightSet) {
            if (flightInfo.isConfirm() && unConfirmCity.contains(flightInfo.getLocationStr())) {
                Logger.warn(LOG_TAG, "dep and arr city same, so %s removed", CommonUtil.anonymous(flightInfo.getIdentifier()));
                needReportInfo.add(FlightReportInfo.getReportBean(flightInfo, FlightState.RECEIVE_MSG, FlightState.FLIGHT_END));
                continue;
            }
            // After the loop, every flight that was kept is confirmed.
            if (!flightInfo.isConfirm()) {
                flightInfo.setConfirm(true);
            }
            confirmedFlight.add(flightInfo);
        }

        return confirmedFlight;
    }

    @Override
    public boolean processFlightDetails(String flightDetailInfo) {
        // When the parsed flight set is null or empty, the method returns false with nothing
        // stored or reported.
        final BaseFact baseFact = DataStore.queryOrCreateEncrypt(SMS_RULE_KEY);

        Set<FlightInfo> fetchFlightSet = FlightSmsUtil.parseFlightInfoSet(baseFact.getString(FLIGHT_INFO_SET_KEY));
        if (CollectionUtils.isEmpty(fetchFlightSet)) {
            return false;
        }

        List<ReportInfoBean> needReportInfo = new ArrayList<>();

        // Details are applied before duplicate routes are resolved, because confirmFlights
        // compares the location strings set here.
        fetchFlightSet = filterByFlightDetails(fetchFlightSet, flightDetailInfo, needReportInfo);

        fetchFlightSet = confirmFlights(fetchFlightSet, needReportInfo);

        // The whole surviving set is serialized again and replaces the previous value under
        // FLIGHT_INFO_SET_KEY.
        baseFact.set(FLIGHT_INFO_SET_KEY, JsonUtils.beanToJson(fetchFlightSet));
        DataStore.storeEncrypt(baseFact);
        HaReportHelper.getInstance().reportHaInfoList(needReportInfo);
        return true;
    }

    @Override
    public RefreshTicketInfoState refreshTicketInfo(String flightType, String smsInfo) {
        // An unrecognised flightType gives UNKNOWN without touching storage. Otherwise the
        // handler's own result is returned.
        Optional<FlightSms> optional = FlightSms.create(flightType);
        if (!optional.isPresent()) {
            Logger.warn(LOG_TAG, "refreshTicketInfo travel sms not present");
            return RefreshTicketInfoState.UNKNOWN;
        }
        return optional.get().process(smsInfo);
    }
}
