/*
 * A cross-device grouping record: a group id, device-type and room-type flags, a HiLink device id
 * and a field named at. Lombok supplies accessors, equals, hashCode, toString and both
 * constructors.
 */
package com.huawei.decision.intention.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 跨设备泛化group 信息
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CrossInfoGroup {
    private int groupId;

    private boolean isHasDeviceType;

    private boolean isHasRoomType;

    private String hilinkDeviceId;

    private String at;
}
