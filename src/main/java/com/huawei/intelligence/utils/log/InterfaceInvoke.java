package com.huawei.intelligence.utils.log;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * 接口监控日志。<br/>
 * <ul>
 * <li>对外、内部接口的进行监控打印</li>
 * </ul>
 *
 *
 */
@Builder
@Getter
@Setter
@AllArgsConstructor
public class InterfaceInvoke {
    /**
     * 微服务名称
     */
    private String service;
    /**
     * 微服务的版本号
     */
    private String version;
    /**
     * 日志标志：ClientInvoke或ServerReceive
     */
    private String type;
    /**
     * 调用的接口名称
     */
    private String name;
    /**
     * 调用方IP
     */
    private String sourceId;
    /**
     * 服务端IP。UE的IP或版本号
     */
    private String destinationId;
    /**
     * 客户端调用服务端的时间，单位毫秒
     */
    private String responseTime;
    /**
     * 接口调用成功或失败的标识
     */
    private String flag;
    /**
     * 错误码
     */
    private String returnCode;
    /**
     * 调用的接收方接口应用名
     */
    private String translocationId;
    /**
     * 错误描述
     */
    private String returnInfo;
    /**
     * 输出请求或响应的包大小，单位：字节
     */
    private String packageSize;
    /**
     * 额外信息，如线程ID或事务ID
     */
    private String additionInfo;
    /**
     * 请求类名或对象名称
     */
    private String devName;
    /**
     * 请求接入用户
     */
    private String userId;
    /**
     * 写日志时间，单位：ms。
     */
    private long logTime;

}
