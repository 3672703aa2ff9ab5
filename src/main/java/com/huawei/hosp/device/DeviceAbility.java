/*
 * Wraps one device's profile in a DeviceInfo and answers capability questions about it. The
 * constructor copies id, type, name and network id out of the DeviceInfo into the inherited
 * fields. getAbility dispatches on the access type of an AbilityIndex and returns an IAbility
 * built by buildServiceAbility or buildValueAbility, while the typed getters pass straight through
 * to DeviceInfo. Identity is the device id alone: equals, hashCode and update all key on it, so
 * update can merge in another query result for the same device.
 */
package com.huawei.hosp.device;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.hosp.sift.AbilityIndex;
import com.huawei.profile.data.DeviceInfo;
import com.huawei.profile.profile.DeviceProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class DeviceAbility extends BaseDeviceAbility {
    private static final String TAG = "DeviceAbility";

    /**
     * Marked transient, so default Java serialization skips it; it is assigned only in the
     * constructor, and every capability read goes through it.
     */
    private transient DeviceInfo deviceInfo;

    /**
     * 带profile 参数构造函数
     *
     * @param deviceProfile profile
     */
    public DeviceAbility(@NonNull DeviceProfile deviceProfile) {
        this.deviceInfo = new DeviceInfo(deviceProfile);

        this.deviceId = deviceInfo.getDeviceId();
        this.deviceType = deviceInfo.getDeviceType();
        this.deviceName = deviceInfo.getDeviceName();
        this.networkId = deviceInfo.getNetworkId();
    }

    private <T> IAbility<T> buildServiceAbility(final boolean hasService) {
        return new IAbility<T>() {
            @Override
            public boolean hasAbility() {
                return hasService;
            }

            @Override
            public Optional<T> getValue() {
                //服务类能力的值为设备支持的服务id列表
                List<String> servicesAbility = null;
                try {
                    servicesAbility = getServiceAbilities();
                } catch (ClassCastException e) {
                    Logger.error(TAG, "buildServiceAbility failed ！ ServiceComplexSiftRule generic type error.");
                }
                // The value is the device's whole list of service ids, not just the requested one,
                // and it ignores hasService; it is empty only when reading the list threw.
                return Optional.ofNullable((T) servicesAbility);
            }
        };
    }

    private <T> IAbility<T> buildValueAbility(final T data) {
        return new IAbility<T>() {
            @Override
            public Optional<T> getValue() {
                // A null value from DeviceInfo becomes an empty Optional, while hasAbility keeps
                // the interface default of true.
                return Optional.ofNullable(data);
            }
        };
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof DeviceAbility) {
            DeviceAbility that = (DeviceAbility) object;
            // Two instances whose ids are both null compare equal, which matches hashCode on the
            // same field.
            return Objects.equals(this.deviceId, that.deviceId);
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public <T> IAbility<T> getAbility(AbilityIndex<T> siftIndex) {
        switch (siftIndex.getAccessType()) {
            case SERVICEINFO:
                String serviceId = siftIndex.getServiceType().getServiceId();
                // Example: if the device lacks the service, hasAbility is false but getValue still
                // returns the device's service id list.
                return buildServiceAbility(this.deviceInfo.isSupportSpecService(serviceId));
            case CHARACTERINFO:
                String characterServiceId = siftIndex.getServiceType().getServiceId();
                AbilityIndex.CharacterType<T> characterType = siftIndex.getCharacterType();
                String characterId = characterType.getCharacterId();
                // The index supplies the default value and data type that are passed to DeviceInfo
                // along with the service and characteristic ids.
                return buildValueAbility(this.deviceInfo.getProfileCharacter(characterServiceId, characterId,
                                             characterType.getDefaultValue(), characterType.getDataType()));
            case DEVICEINFO:
                AbilityIndex.DeviceInfoType<T> infoType = siftIndex.<T>getDeviceInfoType();
                String info = infoType.getDeviceInfo();
                return buildValueAbility(this.deviceInfo.getProfileElement(info, infoType.getDefaultValue(),
                                                                          infoType.getDataType()));
            // Unknown access types get an ability that reports itself present with an empty value,
            // through the interface defaults.
            default:
                //使用空实现兜底
                return new IAbility<T>() {
                };
        }
    }

    public boolean getBooleanCharacter(String serviceId, String characterId) {
        return this.deviceInfo.isBoolCharacterTure(serviceId, characterId);
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public <T> T getFromDeviceInfo(String key, T defaultValue, Class<T> classT) {
        return this.deviceInfo.getProfileElement(key, defaultValue, classT);
    }

    public int getIntCharacter(String serviceId, String characterId) {
        return this.deviceInfo.getIntCharacter(serviceId, characterId);
    }

    public List<String> getServiceAbilities() {
        Map<String, Map<String, Object>> serviceMaps = this.deviceInfo.getDeviceServicesMap();
        if (serviceMaps == null || serviceMaps.isEmpty()) {
            return Collections.emptyList();
        }

        // Returns a new list of the map's keys, so callers can change it without touching
        // DeviceInfo's map; with no services it returns an immutable empty list instead.
        return new ArrayList<>(serviceMaps.keySet());
    }

    public Map<String, Object> getServiceAbility(String serviceId) {
        Map<String, Map<String, Object>> serviceMaps = this.deviceInfo.getDeviceServicesMap();
        if (TextUtils.isEmpty(serviceId) || serviceMaps == null || serviceMaps.isEmpty()) {
            return Collections.emptyMap();
        }
        // An empty serviceId and an unknown one both yield an empty map.
        return serviceMaps.getOrDefault(serviceId, Collections.emptyMap());
    }

    public String getStringCharacter(String serviceId, String characterId) {
        return this.deviceInfo.getStringCharacter(serviceId, characterId);
    }

    /**
     * 只需关注deviceId即可判断设备唯一性
     * <p>
     * 覆写后，在放入Set等不重复集合时避免出现重复元素
     *
     * @return hash code
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(deviceId);
    }

    @Override
    public String toString() {
        return "DeviceAbility {" + "deviceId='" + CommonUtil.anonymous(deviceId) + '\'' + ", deviceName='" + deviceName + '\''
                   + ", deviceType='" + deviceType + '\'' + ", networkId='" + CommonUtil.anonymous(networkId) + '\'' + '}';
    }

    /**
     * 根据其他同个设备的id 更新设备信息
     *
     * @param otherAbility 其他设备ability
     */
    public void update(DeviceAbility otherAbility) {
        // A null argument or one with a different id is ignored, since equals returns false for
        // both.
        if (!equals(otherAbility)) {
            return;
        }

        String newName = otherAbility.getDeviceName();
        // Empty names and types from the other device never overwrite the stored ones.
        if (!TextUtils.isEmpty(newName) && !newName.equals(this.deviceName)) {
            this.deviceName = newName;
        }

        String newType = otherAbility.getDeviceType();
        if (!TextUtils.isEmpty(newType) && !newType.equals(this.deviceType)) {
            this.deviceType = newType;
        }

        // A network id already held is kept; the other device's value is taken only to fill an
        // empty one, even if that value is empty too.
        if (TextUtils.isEmpty(this.networkId)) {
            this.networkId = otherAbility.getNetworkId();
        }
        // DeviceInfo merges the profile data itself once the copied fields are settled.
        this.deviceInfo.updateInfosWithOther(otherAbility.getDeviceInfo());
    }
}
