package com.huawei.recsys.controller.recsys.result;

/**
 * 任务回调结果基类 所有需要能够通用回调的任务的结果均继承自本类
 * 
 */
public interface ITaskResult {

}
