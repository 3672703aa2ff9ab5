/*
 * Static helpers over CaServiceImpl's location fences. The four isAt methods each read the current
 * fence status once and map it to 1, 0, or -1 when there is no fence. Status 0 means home, 1
 * company, 3 residence and 4 oversea, so for a given status at most one returns 1. Each register
 * method builds an Event with a fixed name and registers it under a bit flag (1, 2, 4, 8, 16 or
 * 32). The matching unregister method must use the same flag and name. The home and company
 * registers also add an EventFilter handler for their event name.
 */
package com.huawei.common.awareness;

import com.huawei.decision.engine.framework.data.Event;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.decision.filter.EventFilter;
import com.huawei.decision.filter.Handler;
import com.huawei.decision.integration.operator.devicestatus.ca.CaServiceImpl;

/**
 * Location 封装位置感知相关接口,包括了注册，取消注册围栏，电子围栏事件，以及获取围栏标签
 */
public class Location {
    /**
     * 返回是否经过家发生一次但未发生leavehome事件
     *
     * @return 1 在家,0 不在家,-1 无围栏
     */
    public static int isAtHome() {
        // A status of -1 is passed through unchanged; every other value is reduced to 1 or 0.
        int currentFenceStatus = CaServiceImpl.getInstance().getCurLocationStatusDefault();
        if (currentFenceStatus == -1) {
            return -1;
        }
        // Only status 0 gives 1; status 1 (company), for example, gives 0.
        return currentFenceStatus == 0 ? 1 : 0;
    }

    /**
     * 返回是否经过司发生一次但未发生leavecompany事件
     *
     * @return 1 在司,0 不在司,-1 无围栏
     */
    public static int isAtCompany() {
        int currentFenceStatus = CaServiceImpl.getInstance().getCurLocationStatusDefault();
        if (currentFenceStatus == -1) {
            return -1;
        }
        // Only status 1 gives 1.
        return currentFenceStatus == 1 ? 1 : 0;
    }

    /**
     * 返回是否经过oversea围栏发生一次但未发生ResidenceEvent事件
     *
     * @return 1 在越洋,0 不在越洋,-1 无围栏
     */
    public static int isAtOversea() {
        int currentFenceStatus = CaServiceImpl.getInstance().getCurLocationStatusDefault();
        if (currentFenceStatus == -1) {
            return -1;
        }
        // Only status 4 gives 1.
        return currentFenceStatus == 4 ? 1 : 0;
    }

    /**
     * 返回是否经过居住地围栏发生一次但未发生LeaveResidenceEvent事件
     *
     * @return 1 在居住地,0 不在居住地,-1 无围栏
     */
    public static int isAtResidence() {
        int currentFenceStatus = CaServiceImpl.getInstance().getCurLocationStatusDefault();
        if (currentFenceStatus == -1) {
            return -1;
        }
        // Only status 3 gives 1; status 2, for example, maps to 0 in all four methods.
        return currentFenceStatus == 3 ? 1 : 0;
    }

    /**
     * 注册到家位置围栏
     *
     * @return true注册成功, false注册失败
     */
    public static boolean registerGetHomeFence() {
        Event getHomeEvent = new Event("GetHomeEvent");
        // The handler is keyed by the same event name as the Event registered below.
        EventFilter.addHandler("GetHomeEvent", new Handler() {
            @Override
            public boolean process(BaseFact input) {
                final int addFlag = 1;
                // When the event is processed, flag 1 is registered again with a null Event;
                // process returns true only if that call returns false.
                return !CaServiceImpl.getInstance().registerLocationFence(addFlag, null);
            }
        });
        // Flag 1 must stay equal to the one in unRegisterGetHomeFence, or the fence cannot be
        // removed.
        return CaServiceImpl.getInstance().registerLocationFence(1, getHomeEvent);
    }

    /**
     * 注销到家位置围栏
     *
     * @return true注销成功, false注销失败
     */
    public static boolean unRegisterGetHomeFence() {
        Event getHomeEvent = new Event("GetHomeEvent");
        // Uses the same flag and event name as registerGetHomeFence.
        return CaServiceImpl.getInstance().unRegisterLocationFence(1, getHomeEvent);
    }

    /**
     * 注册离家位置围栏
     *
     * @return true注册成功, false注册失败
     */
    public static boolean registerLeaveHomeFence() {
        Event leaveHomeEvent = new Event("LeaveHomeEvent");
        EventFilter.addHandler("LeaveHomeEvent", new Handler() {
            @Override
            public boolean process(BaseFact input) {
                // Same pattern as the home handler, with flag 2.
                final int addFlag = 2;
                return !CaServiceImpl.getInstance().registerLocationFence(addFlag, null);
            }
        });
        return CaServiceImpl.getInstance().registerLocationFence(2, leaveHomeEvent);
    }

    /**
     * 注销离家位置围栏
     *
     * @return true注销成功, false注销失败
     */
    public static boolean unRegisterLeaveHomeFence() {
        Event leaveHomeEvent = new Event("LeaveHomeEvent");
        // Flag 2 and the name "LeaveHomeEvent" match registerLeaveHomeFence.
        return CaServiceImpl.getInstance().unRegisterLocationFence(2, leaveHomeEvent);
    }

    /**
     * 注册到司位置围栏
     *
     * @return true注册成功, false注册失败
     */
    public static boolean registerGetCompanyFence() {
        Event getCompanyEvent = new Event("GetCompanyEvent");
        EventFilter.addHandler("GetCompanyEvent", new Handler() {
            @Override
            public boolean process(BaseFact input) {
                // Same pattern, with flag 4.
                final int addFlag = 4;
                return !CaServiceImpl.getInstance().registerLocationFence(addFlag, null);
            }
        });
        return CaServiceImpl.getInstance().registerLocationFence(4, getCompanyEvent);
    }

    /**
     * 注销到司位置围栏
     *
     * @return true注销成功, false注销失败
     */
    public static boolean unRegisterGetCompanyFence() {
        Event getCompanyEvent = new Event("GetCompanyEvent");
        // Flag 4 matches registerGetCompanyFence.
        return CaServiceImpl.getInstance().unRegisterLocationFence(4, getCompanyEvent);
    }

    /**
     * 注册离司位置围栏
     *
     * @return true注册成功, false注册失败
     */
    public static boolean registerLeaveCompanyFence() {
        Event leaveCompanyEvent = new Event("LeaveCompanyEvent");
        EventFilter.addHandler("LeaveCompanyEvent", new Handler() {
            @Override
            public boolean process(BaseFact input) {
                // Same pattern, with flag 8.
                final int addFlag = 8;
                return !CaServiceImpl.getInstance().registerLocationFence(addFlag, null);
            }
        });
        return CaServiceImpl.getInstance().registerLocationFence(8, leaveCompanyEvent);
    }

    /**
     * 注销离司位置围栏
     *
     * @return true注销成功, false注销失败
     */
    public static boolean unRegisterLeaveCompanyFence() {
        Event leaveCompanyEvent = new Event("LeaveCompanyEvent");
        // Flag 8 matches registerLeaveCompanyFence.
        return CaServiceImpl.getInstance().unRegisterLocationFence(8, leaveCompanyEvent);
    }

    /**
     * 注册到越洋位置围栏
     *
     * @return true注册成功, false注册失败
     */
    public static boolean registerGetOverseaFence() {
        Event getOverseaEvent = new Event("GetOverseaEvent");
        // Unlike the home and company fences, this adds no EventFilter handler before registering
        // flag 16.
        return CaServiceImpl.getInstance().registerLocationFence(16, getOverseaEvent);
    }

    /**
     * 注销到越洋位置围栏
     *
     * @return true注销成功, false注销失败
     */
    public static boolean unRegisterGetOverseaFence() {
        Event getOverseaEvent = new Event("GetOverseaEvent");
        return CaServiceImpl.getInstance().unRegisterLocationFence(16, getOverseaEvent);
    }

    /**
     * 注册到达非居住地位置围栏
     *
     * @return true注册成功, false注册失败
     */
    public static boolean registerGetNotResidenceFence() {
        Event getNotResidenceEvent = new Event("GetNotResidenceEvent");
        // No EventFilter handler here either; flag 32 is shared with the unregister below.
        return CaServiceImpl.getInstance().registerLocationFence(32, getNotResidenceEvent);
    }

    /**
     * 注销到达非居住地位置围栏
     *
     * @return true注销成功, false注销失败
     */
    public static boolean unRegisterGetNotResidenceFence() {
        Event getNotResidenceEvent = new Event("GetNotResidenceEvent");
        // Flag 32 and the name "GetNotResidenceEvent" match registerGetNotResidenceFence.
        return CaServiceImpl.getInstance().unRegisterLocationFence(32, getNotResidenceEvent);
    }
}
