package com.huawei.recsys.controller.recsys.request;

/**
 * <p>
 *   ITaskRequest
 * </p>
 */
public interface ITaskRequest {

}
