/*
 * Carries the outcome of one recommendation task as a mutable bean implementing the ITaskResult
 * marker, so generic callback code can handle it. A producer fills it through the setters, and a
 * consumer reads the status, message, recommended items and callback from it.
 */
package com.huawei.recsys.controller.recsys.result;

import com.huawei.recsys.aidl.HwRecResult;
import com.huawei.recsys.aidl.IHwRecSysCallBack;

import java.util.List;

/**
 * 推荐任务结果
 * 
 */
public class RecommendResult implements ITaskResult {
  private String business;
  private long duration;
  private List<HwRecResult> hwRecResults;
  /**
   * Callback interface kept with the results; this class only stores it and never invokes it.
   */
  private IHwRecSysCallBack hwRecSysCallBack;
  private String message;
  private int status;

  public String getBusiness() {
    return business;
  }

  public long getDuration() {
    return duration;
  }

  public List<HwRecResult> getHwRecResults() {
    return hwRecResults;
  }

  public IHwRecSysCallBack getHwRecSysCallBack() {
    return hwRecSysCallBack;
  }

  public String getMessage() {
    return message;
  }

  public int getStatus() {
    return status;
  }

  public void setBusiness(String business) {
    this.business = business;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public void setHwRecResults(List<HwRecResult> hwRecResults) {
    this.hwRecResults = hwRecResults;
  }

  public void setHwRecSysCallBack(IHwRecSysCallBack hwRecSysCallBack) {
    this.hwRecSysCallBack = hwRecSysCallBack;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  /**
   * The text covers status, business, message and duration only; the result list and callback are
   * left out of it.
   */
  @Override
  public String toString() {
    return "RecommendResult{" +
        "status=" + status +
        "business=" + business +
        ", message='" + message + '\'' +
        ", duration=" + duration +
        '}';
  }
}
