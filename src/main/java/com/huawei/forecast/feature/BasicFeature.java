/*
 * Holds one snapshot of raw device context (time, connectivity, peripherals, location, motion,
 * weather) and turns it into a numeric vector. Setters and the update methods fill fields
 * independently. setTimestamp is the only place month, day, hour, minute and dayOfWeek are
 * derived, and updateLocation derives gps by classifying the raw point with a GpsCluster.
 * toFeatureVector then builds a "name_value" string per field and maps each string through the
 * String transform held in Global.transforms. Fields never set keep their defaults: -1 for
 * weather, motion state and location type, -273 for temperature, and 0, false or null otherwise.
 */
package com.huawei.forecast.feature;

import android.support.annotation.Nullable;

import com.huawei.forecast.Global;
import com.huawei.forecast.GpsCluster;
import com.huawei.forecast.bean.ConnectInfoBean;
import com.huawei.forecast.bean.LocationBean;
import com.huawei.forecast.transform.Transform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 特征表示类，用于储存所有原始特征
 */
public class BasicFeature {
    /**
     * 未设置天气时的缺省值
     */
    private static final int UNSET_WEATHER = -1;
    /**
     * 未设置运动状态或位置种类时的缺省值
     */
    private static final int UNSET_STATE = -1;

    /**
     * 无效的温度值
     */
    private static final int INVALID_TEMPERATURE = -273;

    /**
     * 获取当前温度时的除数
     */
    private static final int TEMPERATURE_DIVISOR = 3;

    /**
     * 未设置整型属性时的缺省值
     */
    private static final int DEFAULT_UNSET = -1;

    /**
     * 标志蓝牙是否连接
     */
    private boolean isBluetoothConnected;

    /**
     * 标志蓝牙是否开启
     */
    private boolean isBluetoothOn;

    /**
     * 当前已连接的蓝牙地址
     */
    private String connectedBluetoothBssid;

    /**
     * 当前已连接的蓝牙名称
     */
    private String connectedBluetoothSsid;

    /**
     * 基站id
     */
    private int baseStation;

    /**
     * 当前连接的WiFi地址
     */
    private String connectedWifiBssid;

    /**
     * 当前连接的WiFi名称
     */
    private String connectedWifiSsid;

    /**
     * 当前温度（单位：摄氏度）及时间字段
     */
    private int temperature = INVALID_TEMPERATURE, month, day, hour, minute, dayOfWeek;

    /**
     * 标志当前是否有耳机连接到系统
     */
    private boolean isEarphoneIn;
    /**
     * GPS聚类编号
     */
    private int gps;
    
    /**
     * 当前天气
     */
    private int weather = UNSET_WEATHER;
    
    /**
     * 原始GPS坐标
     */
    private double[] rawGpsPoint;
    
    /**
     * 手机运动状态
     */
    private int motionState = UNSET_STATE;
    
    /**
     * 位置种类
     */
    private int locationType = UNSET_STATE;

    /**
     * 标志移动数据是否连接
     */
    private boolean isMobileConnected;

    /**
     * 标志是否有电源连接
     */
    private boolean isPowerConnected;

    /**
     * 时间戳
     */
    private long timestamp;

    /**
     * 标志WIFI是否连接
     */
    private boolean isWifiConnected;

    /**
     * 标志WIFI是否开启
     */
    private boolean isWifiOn;

    public void setBluetoothConnected(boolean bluetoothConnected) {
        isBluetoothConnected = bluetoothConnected;
    }

    public void setBluetoothOn(boolean bluetoothOn) {
        isBluetoothOn = bluetoothOn;
    }

    public void setConnectedBluetoothBssid(String connectedBluetoothBssid) {
        this.connectedBluetoothBssid = connectedBluetoothBssid;
    }

    public void setConnectedBluetoothSsid(String connectedBluetoothSsid) {
        this.connectedBluetoothSsid = connectedBluetoothSsid;
    }

    public void setConnectedWifiBssid(String connectedWifiBssid) {
        this.connectedWifiBssid = connectedWifiBssid;
    }

    public void setConnectedWifiSsid(String connectedWifiSsid) {
        this.connectedWifiSsid = connectedWifiSsid;
    }

    /**
     * Stores degrees Celsius as given; toFeatureVector later divides by TEMPERATURE_DIVISOR with
     * integer division, so for example 24, 25 and 26 all produce the same token.
     */
    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setEarphoneIn(boolean earphoneIn) {
        isEarphoneIn = earphoneIn;
    }

    /**
     * Sets the cluster number directly; a later updateLocation call may overwrite it when both a
     * point and a GpsCluster are available.
     */
    public void setGps(int gps) {
        this.gps = gps;
    }

    /**
     * Sets both values in one call with no range check, so passing -273 puts the temperature back
     * to its invalid default.
     */
    public void setWeatherAndTemperature(int weather, int temperature) {
        this.weather = weather;
        this.temperature = temperature;
    }

    /**
     * The cell id is always copied from the bean, but gps only changes when the bean yields a
     * point and a cluster is given; otherwise the previous cluster number stays, so gps can
     * describe an older position than rawGpsPoint. locationBean must not be null.
     */
    public void updateLocation(LocationBean locationBean, GpsCluster gpsCluster) {
        this.baseStation = locationBean.getLocationCellId();

        this.rawGpsPoint = locationBean.getRawGpsPoint();
        if(this.rawGpsPoint != null && gpsCluster != null) {
            this.gps = gpsCluster.classify(this.rawGpsPoint);
        }
    }
    
    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public void setMobileConnected(boolean mobileConnected) {
        isMobileConnected = mobileConnected;
    }

    public void setMotionState(int motionState) {
        this.motionState = motionState;
    }

    public void setPowerConnected(boolean powerConnected) {
        isPowerConnected = powerConnected;
    }

    /**
     * Stores a copy so later changes to the caller's array do not alter this feature; null clears
     * the point.
     */
    public void setRawGpsPoint(double[] rawGpsPoint) {
        this.rawGpsPoint = rawGpsPoint == null ? null : rawGpsPoint.clone();
    }

    /**
     * Splits the epoch millisecond value into calendar fields in the default time zone; until this
     * is called the five time fields stay 0.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        Date date = new Date(timestamp);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.MONTH is zero-based and DAY_OF_WEEK starts at 1 for Sunday, so 14:05 on a
        // Sunday in March gives month 2, dayOfWeek 1, hour 14 and minute 5.
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
    }

    public void setWeather(int weather) {
        this.weather = weather;
    }

    /**
     * 根据连接的wifi信息更新连接
     *
     * @param connectInfoBean 连接信息, 见ConnectInfoBean
     */
    public void updateWifiConnection(ConnectInfoBean connectInfoBean) {
        // Replaces all three WiFi fields from the bean, even when its SSID or BSSID is null; a
        // null bean throws NullPointerException.
        this.isWifiConnected = connectInfoBean.isConnected();
        this.connectedWifiSsid = connectInfoBean.getSsid();
        this.connectedWifiBssid = connectInfoBean.getBssid();
    }

    public void setWifiConnected(boolean wifiConnected) {
        isWifiConnected = wifiConnected;
    }

    public void setWifiOn(boolean wifiOn) {
        isWifiOn = wifiOn;
    }

    /**
     * Method use to convert basic feature to vector feature
     * 将基本特征转换为用于预测和训练的特征向量
     *
     * @return 特征向量，用double表示
     */
    public double[] toFeatureVector() {
        /* 依次将各个特征加入到特征向量 */
        List<Double> list = new ArrayList<>();
        // Global.transforms must contain a Transform for String.class before this runs; Map.get
        // would otherwise return null and the first transform call would throw
        // NullPointerException.
        Map<Class<?>, Transform> transforms = Global.transforms;
        // Every field, numeric or textual, becomes a "name_value" token passed through the same
        // transform, so all are treated as categories; hour 14, for example, becomes "hour_14".
        list.add(transforms.get(String.class).transform("month_" + month));
        list.add(transforms.get(String.class).transform("day_" + day));
        list.add(transforms.get(String.class).transform("hour_" + hour));
        list.add(transforms.get(String.class).transform("minute_" + minute));
        list.add(transforms.get(String.class).transform("dayOfWeek_" + dayOfWeek));
        // Booleans concatenate as true or false, giving tokens such as "isWifiOn_true".
        list.add(transforms.get(String.class).transform("isMobileConnected_" + isMobileConnected));
        list.add(transforms.get(String.class).transform("isPowerConnected_" + isPowerConnected));
        list.add(transforms.get(String.class).transform("isWifiOn_" + isWifiOn));
        list.add(transforms.get(String.class).transform("isWifiConnected_" + isWifiConnected));

        list.add(transforms.get(String.class).transform("isBluetoothOn_" + isBluetoothOn));
        list.add(transforms.get(String.class).transform("isBluetoothConnected_" + isBluetoothConnected));
        list.add(transforms.get(String.class).transform("isEarphoneIn_" + isEarphoneIn));

        // Unset motion state and location type give "motionState_-1" and "locationType_-1", so the
        // unset state has its own token.
        list.add(transforms.get(String.class).transform("motionState_" + motionState));
        list.add(transforms.get(String.class).transform("gps_" + gps));
        list.add(transforms.get(String.class).transform("locationType_" + locationType));
        list.add(transforms.get(String.class).transform("baseStation_" + baseStation));

        // A null SSID or BSSID concatenates as the text null, so an absent connection yields
        // "connectedWifiSSID_null" rather than an exception.
        list.add(transforms.get(String.class).transform("connectedWifiSSID_" + connectedWifiSsid));
        list.add(transforms.get(String.class).transform("connectedWifiBSSID_" + connectedWifiBssid));
        list.add(transforms.get(String.class).transform("connectedBluetoothSSID_" + connectedBluetoothSsid));
        list.add(transforms.get(String.class).transform("connectedBluetoothBSSID_" + connectedBluetoothBssid));

        list.add(transforms.get(String.class).transform("weather_" + weather));
        // Integer division buckets the temperature: 25 gives "currentTemperature_8", and the unset
        // value -273 gives "currentTemperature_-91".
        list.add(transforms.get(String.class).transform("currentTemperature_" + (temperature / TEMPERATURE_DIVISOR)));

        // The list always holds 22 entries in the order of the add calls above, so inserting or
        // reordering a feature shifts the column that every later value lands in.
        int n = list.size();
        double[] features = new double[n];
        for (int i = 0; i < n; i++) {
            features[i] = list.get(i);
        }
        return features;
    }

    public int getBaseStation() {
        return baseStation;
    }

    public String getConnectedBluetoothBssid() {
        return connectedBluetoothBssid;
    }

    public String getConnectedBluetoothSsid() {
        return connectedBluetoothSsid;
    }

    /**
     * 获取已连接wifi bssid
     */
    public String getConnectedWifiBssid() {
        return connectedWifiBssid;
    }

    /**
     * 获取已连接wifi ssid
     */
    public String getConnectedWifiSsid() {
        return connectedWifiSsid;
    }

    /**
     * 获取当前温度
     *
     * @return 温度, 单位摄氏度
     */
    public int getTemperature() {
        // Returns -273 until a temperature has been set.
        return temperature;
    }

    /**
     * 获取日
     */
    public int getDay() {
        return day;
    }

    /**
     * 获取星期
     */
    public int getDayOfWeek() {
        return dayOfWeek;
    }

    /**
     * gps聚类
     */
    public int getGps() {
        // Returns 0 if neither setGps nor a classification in updateLocation has run.
        return gps;
    }

    /**
     * 获取小时
     */
    public int getHour() {
        return hour;
    }
    
    /**
     * 获取位置种类
     */
    public int getLocationType() {
        return locationType;
    }

    /**
     * 获取分钟
     */
    public int getMinute() {
        return minute;
    }

    /**
     * 获取月份
     */
    public int getMonth() {
        return month;
    }
    
    /**
     * 获取手机运动状态
     */
    public int getMotionState() {
        return motionState;
    }

    /**
     * 获取原始GPS坐标
     * @return 若位置信息无效则为null
     */
    @Nullable
    public double[] getRawGpsPoint() {
        // Returns a copy, as setRawGpsPoint stores one, so callers cannot change the stored point;
        // null means no point has been set or supplied.
        return rawGpsPoint == null ? null : rawGpsPoint.clone();
    }

    /**
     * Method use to get the feature time
     * 获取特征所在的时间
     */
    public long getTimestamp() {
        return timestamp;
    }
    
    /**
     * 获取当前天气
     */
    public int getWeather() {
        return weather;
    }

    /**
     * 获取蓝牙是否连接
     *
     * @return 布尔值
     */
    public boolean isBluetoothConnected() {
        return isBluetoothConnected;
    }

    /**
     * 获取蓝牙是否开启
     *
     * @return 布尔值
     */
    public boolean isBluetoothOn() {
        return isBluetoothOn;
    }

    public boolean isEarphoneIn() {
        return isEarphoneIn;
    }

    @Override
    public String toString() {
        // Unlike toFeatureVector, this prints the undivided temperature and includes rawGpsPoint,
        // which the vector leaves out.
        return "BasicFeature{" +
                "timestamp=" + timestamp + ", month=" + month + ", day=" + day + ", hour=" + hour + ", minute="
                + minute + ", dayOfWeek=" + dayOfWeek + ", isMobileConnected=" + isMobileConnected + ", isPowerConnected="
                + isPowerConnected + ", isWifiOn=" + isWifiOn + ", isWifiConnected=" + isWifiConnected + ", isBluetoothOn="
                + isBluetoothOn + ", isBluetoothConnected=" + isBluetoothConnected + ", isEarphoneIn=" + isEarphoneIn
                + ", motionState=" + motionState + ", gps=" + gps + ", locationType=" +locationType + ", baseStation=" + baseStation + ", connectedWifiSSID='"
                + connectedWifiSsid + '\'' + ", connectedWifiBSSID='" + connectedWifiBssid + '\'' + ", connectedBluetoothSSID='"
                + connectedBluetoothSsid + '\'' + ", connectedBluetoothBSSID='" + connectedBluetoothBssid + '\'' + ", weather=" + weather
                + ", currentTemperature=" + temperature + ", rawGpsPoint=" + Arrays.toString(rawGpsPoint) + '}';
    }
    
    /**
     * 获取是否有移动数据
     */
    public boolean isMobileConnected() {
        return isMobileConnected;
    }

    /**
     * 获取是否有外接电源连接
     */
    public boolean isPowerConnected() {
        return isPowerConnected;
    }

    /**
     * 获取是否连接了wifi
     */
    public boolean isWifiConnected() {
        return isWifiConnected;
    }

    /**
     * 获取WiFi是否开启
     */
    public boolean isWifiOn() {
        return isWifiOn;
    }

    /**
     * 指定基站id
     * @param baseStation 指定的基站id
     */
    public void setBaseStation(int baseStation) {
        this.baseStation = baseStation;
    }

    /**
     * 根据连接的蓝牙信息更新连接
     * @param connectInfo 蓝牙连接信息
     */
    public void updateBluetoothConnection(ConnectInfoBean connectInfo) {
        // Follows the same pattern as updateWifiConnection for the Bluetooth fields; connectInfo
        // must not be null.
        this.isBluetoothConnected = connectInfo.isConnected();
        this.connectedBluetoothSsid = connectInfo.getSsid();
        this.connectedBluetoothBssid = connectInfo.getBssid();
    }
    
}
