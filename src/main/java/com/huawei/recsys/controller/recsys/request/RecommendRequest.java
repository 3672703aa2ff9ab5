package com.huawei.recsys.controller.recsys.request;

import com.huawei.recsys.aidl.IHwRecSysCallBack;
import com.huawei.recsys.data.entry.HwBusinessEntry;

/**
 * <p>
 * a Recommend Request
 * </p>
 *
 */
public class RecommendRequest implements ITaskRequest {

    /**
     *  this field is business type
     */
    private String business;

    /**
     * HwBusinessEntry info
     */
    private HwBusinessEntry hwBusinessEntry;

    /**
     *a callback interface to distribute the result data
     */
    private IHwRecSysCallBack hwRecSysCallBack;

    /**
     * the motion type to be used
     */
    private int motionType;

    /**
     * getBusiness
     * @return String
     */
    public String getBusiness() {
        // May be null until setBusiness is called.
        return business;
    }

    /**
     * getHwBusinessEntry
     * @return HwBusinessEntry
     */
    public HwBusinessEntry getHwBusinessEntry() {
        return hwBusinessEntry;
    }

    /**
     * getHwRecSysCallBack
     * @return IHwRecSysCallBack
     */
    public IHwRecSysCallBack getHwRecSysCallBack() {
        // Callback that receives the result data; null if never set.
        return hwRecSysCallBack;
    }

    /**
     * getMotionType
     * @return int
     */
    public int getMotionType() {
        // Defaults to 0 when setMotionType was never called.
        return motionType;
    }

    /**
     * setBusiness
     * @param business set the business type
     */
    public void setBusiness(String business) {
        this.business = business;
    }

    /**
     * setHwBusinessEntry
     * @param hwBusinessEntry set the hwBusinessEntry .
     */
    public void setHwBusinessEntry(HwBusinessEntry hwBusinessEntry) {
        this.hwBusinessEntry = hwBusinessEntry;
    }

    /**
     * setHwRecSysCallBack
     * @param hwRecSysCallBack a IHwRecSysCallBack
     */
    public void setHwRecSysCallBack(IHwRecSysCallBack hwRecSysCallBack) {
        this.hwRecSysCallBack = hwRecSysCallBack;
    }

    /**
     * setMotionType
     * @param motionType to recommended type
     */
    public void setMotionType(int motionType) {
        // Stored as given; the value is not checked here.
        this.motionType = motionType;
    }
}
