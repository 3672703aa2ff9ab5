/*
 * Describes one piece of device capability to read, at one of three levels: a device-info field, a
 * whole service, or a characteristic inside a service. Each of the three static factories picks
 * the private constructor for its level, which sets accessType and fills only the matching parts,
 * leaving the rest null. Device-info and characteristic labels also carry an expected value class
 * and a default value, both kept as given. getAccessType tells which getters return non-null
 * parts.
 */
package com.huawei.hosp.sift;

/**
 * the label of device, service, character
 *
 */
public class AbilityIndex<T> {
    private AccessType accessType;

    private DeviceInfoType<T> deviceInfoType;

    private ServiceType<T> serviceType;

    private CharacterType<T> characterType;

    /**
     * Only the three narrower constructors below call this, and each fixes accessType to match the
     * parts it passes.
     */
    private AbilityIndex(AccessType accessType,
                         DeviceInfoType<T> deviceInfoType,
                         ServiceType<T> serviceType,
                         CharacterType<T> characterType) {
        this.accessType = accessType;
        this.deviceInfoType = deviceInfoType;
        this.serviceType = serviceType;
        this.characterType = characterType;
    }

    private AbilityIndex(DeviceInfoType<T> deviceInfoType) {
        this(AccessType.DEVICEINFO, deviceInfoType, null, null);
    }

    private AbilityIndex(ServiceType<T> serviceType) {
        this(AccessType.SERVICEINFO, null, serviceType, null);
    }

    /**
     * A characteristic label keeps its owning service too, so CHARACTERINFO is the only level with
     * two non-null parts.
     */
    private AbilityIndex(ServiceType<T> serviceType, CharacterType<T> characterType) {
        this(AccessType.CHARACTERINFO, null, serviceType, characterType);
    }

    /**
     * generate the character type
     *
     * @param serviceId id of service
     * @param cccId     id of character
     * @param datatype  type of character
     */
    public static <T> AbilityIndex<T> generalCharLabel(String serviceId, String cccId, Class<T> datatype, T defaultVal) {
        // Ids are stored as given, with no null or emptiness check. Example:
        // generalCharLabel("s1", "c1", Integer.class, 0) yields a CHARACTERINFO label with service
        // s1, character c1 and default 0.
        return new AbilityIndex<>(new ServiceType<>(serviceId), new CharacterType<>(cccId, datatype, defaultVal));
    }

    /**
     * generate the device info type
     *
     * @param deviceInfo deviceInfo
     */
    public static <T> AbilityIndex<T> generalDevLabel(String deviceInfo, Class<T> datatype, T defaultVal) {
        // Yields a DEVICEINFO label whose service and character parts are null.
        return new AbilityIndex<>(new DeviceInfoType<>(deviceInfo, datatype, defaultVal));
    }

    /**
     * generate service type
     *
     * @param serviceId id of service
     */
    public static <T> AbilityIndex<T> generalSerLabel(String serviceId) {
        // A service label carries no value type or default, so nothing in the arguments fixes T.
        return new AbilityIndex<>(new ServiceType<>(serviceId));
    }

    public AccessType getAccessType() {
        return accessType;
    }

    public DeviceInfoType<T> getDeviceInfoType() {
        return deviceInfoType;
    }

    /**
     * Returns the raw ServiceType, dropping the type parameter, and is null for DEVICEINFO labels.
     */
    public ServiceType getServiceType() {
        return serviceType;
    }

    public CharacterType<T> getCharacterType() {
        return characterType;
    }

    /**
     * Each level has a string name, exposed through getType.
     */
    public enum AccessType {
        DEVICEINFO("deviceLevel"),
        SERVICEINFO("serviceLevel"),
        CHARACTERINFO("characterLevel");

        private String type;

        AccessType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * info of device
     *
     */
    public static class DeviceInfoType<T> {
        private String deviceInfo;

        private Class<T> dataType;

        private T defaultValue;

        private DeviceInfoType(String deviceInfo, Class<T> dataType, T defaultValue) {
            this.deviceInfo = deviceInfo;
            this.dataType = dataType;
            this.defaultValue = defaultValue;
        }

        public String getDeviceInfo() {
            return deviceInfo;
        }

        public Class<T> getDataType() {
            return dataType;
        }

        public T getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * info of service type
     *
     */
    public static class ServiceType<T> {
        private String serviceId;

        private ServiceType(String serviceId) {
            this.serviceId = serviceId;
        }

        public String getServiceId() {
            return serviceId;
        }
    }

    /**
     * id and type of character
     *
     */
    public static class CharacterType<T> {
        private String characterId;

        private Class<T> dataType;

        private T defaultValue;

        private CharacterType(String characterId, Class<T> dataType, T defaultValue) {
            this.characterId = characterId;
            // 数据类型由调用方确定，本模块不验证数据类型的正确性
            this.dataType = dataType;
            this.defaultValue = defaultValue;
        }

        public String getCharacterId() {
            return characterId;
        }

        public Class<T> getDataType() {
            return dataType;
        }

        public T getDefaultValue() {
            return defaultValue;
        }
    }
}
