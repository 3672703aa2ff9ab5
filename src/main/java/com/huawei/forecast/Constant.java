/*
 * Collects shared constants for the forecast code. They include preference names, a map from
 * feature type names to Java classes, a registry from integer algorithm keys to implementation
 * classes, the supported feature type names, the basic feature keys, a shared atomic counter, and
 * integer result codes with 0 for success. The collections are filled by instance initializer
 * blocks of anonymous subclasses when the class is first loaded. Only the type map is handed out
 * through a read-only view; the lists and the algorithm array are public fields that callers use
 * directly.
 */
package com.huawei.forecast;

import android.util.SparseArray;

import com.huawei.forecast.ml.LrFtrl;
import com.huawei.forecast.ml.NaiveBayes;
import com.huawei.forecast.ml.NoAlgorithm;
import com.huawei.forecast.ml.Svm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通用常量
 */

public final class Constant {

    /**
     * sps 文件 tag
     */
    public static final String SPS_FORECAST_TAG = "forecast";

    public static final String SPS_FORECAST_MODEL_TAG = "forecast_model";

    public static final String AGENT_SP_NAME = "AgentSharePreferences";

    /**
     * Maps each lowercase type name to its Class. The five numeric and boolean names give
     * primitive classes such as Boolean.TYPE (boolean.class), not the wrapper classes, while
     * "string" gives String.class. A name not in the map, e.g. "Integer", yields null from get.
     */
    private static final Map<String, Class> TYPE_STR_MAPPERS = new HashMap<String, Class>() {
        {
            put("boolean", Boolean.TYPE);
            put("int", Integer.TYPE);
            put("long", Long.TYPE);
            put("float", Float.TYPE);
            put("double", Double.TYPE);
            // The keys match FEATURE_SUPPORT_TYPES one for one, so any type name in that list can
            // be resolved here.
            put("string", String.class);
        }
    };

    /**
     * No instances; all members are static.
     */
    private Constant() {
    }

    /**
     * 获取类型string和Class的映射
     *
     * @return Class不可修改版本
     */
    public static Map<String, Class> getTypeStrMappers() {
        // Wraps the private map in an unmodifiable view on each call, so callers can read it but
        // cannot put or remove entries.
        return Collections.unmodifiableMap(TYPE_STR_MAPPERS);
    }

    /**
     * 算法key : lr+ftrl
     */
    public static final int LRFTRL_ALGORITHM_KEY = 0;

    /**
     * 算法key : NB
     */
    public static final int NB_ALGORITHM_KEY = 1;

    /**
     * 算法key : SVM
     */
    public static final int SVM_ALGORITHM_KEY = 2;

    /**
     * 算法key : GBDT
     */
    public static final int GBDT_ALGORITHM_KEY = 3;

    /**
     * 算法key : RandomForest
     */
    public static final int RF_ALGORITHM_KEY = 4;

    /**
     * 算法key : no algorithm
     */
    public static final int NO_ALGORITHM_KEY = -1;

    /**
     * Registry of implementation classes keyed by the algorithm key constants above, and
     * SparseArray allows the negative NO_ALGORITHM_KEY. GBDT_ALGORITHM_KEY and RF_ALGORITHM_KEY
     * have no entry here, so get returns null for 3 or 4.
     */
    public static final SparseArray<Class> ALGORITHMS = new SparseArray<Class>() {
        {
            put(NO_ALGORITHM_KEY, NoAlgorithm.class);
            put(LRFTRL_ALGORITHM_KEY, LrFtrl.class);
            put(NB_ALGORITHM_KEY, NaiveBayes.class);
            put(SVM_ALGORITHM_KEY, Svm.class);
        }
    };

    /**
     * 所有特征表达支持的类型
     */
    public static final List<String> FEATURE_SUPPORT_TYPES = new ArrayList<String>() {
        {
            // The same six names as the keys of TYPE_STR_MAPPERS, in the same order.
            add("boolean");
            add("int");
            add("long");
            add("float");
            add("double");
            add("string");
        }
    };

    /**
     * Holds 93 feature keys in six groups: date, state, location, wifi, bluetooth and sensor. Each
     * group opens with a "group.*" entry, followed by its concrete keys in "group.name" form.
     */
    public static final List<String> BASIC_FEATURE_KEYS = new ArrayList<String>() {
        {
            // Five date keys follow: month, day, hour, minute and dayOfWeek.
            add("date.*");
            add("date.month");
            add("date.day");
            add("date.hour");
            add("date.minute");
            add("date.dayOfWeek");
            // Seven state keys follow, from isNetwork through motionState.
            add("state.*");
            add("state.isNetwork");
            add("state.isWifiOn");
            add("state.isBluetoothOn");
            add("state.isEarphoneIn");
            add("state.isBackMusic");
            add("state.isTaxi");
            add("state.motionState");
            add("location.*");
            add("location.gps");
            add("location.baseStation");
            // Wifi keys come in blocks of four (SSID, BSSID, LEVEL, FRQ): one block for the
            // connected network and one each for roundFirst, roundSecond and roundThird, 16 keys
            // in all.
            add("wifi.*");
            add("wifi.connectedWifiSSID");
            add("wifi.connectedWifiBSSID");
            add("wifi.connectedWifiLEVEL");
            add("wifi.connectedWifiFRQ");
            add("wifi.roundFirstWifiSSID");
            add("wifi.roundFirstWifiBSSID");
            add("wifi.roundFirstWifiLEVEL");
            add("wifi.roundFirstWifiFRQ");
            add("wifi.roundSecondWifiSSID");
            add("wifi.roundSecondWifiBSSID");
            add("wifi.roundSecondWifiLEVEL");
            add("wifi.roundSecondWifiFRQ");
            add("wifi.roundThirdWifiSSID");
            add("wifi.roundThirdWifiBSSID");
            add("wifi.roundThirdWifiLEVEL");
            add("wifi.roundThirdWifiFRQ");
            // Bluetooth has only SSID, BSSID and LEVEL, without the FRQ key used by wifi.
            add("bluetooth.*");
            add("bluetooth.connectedBluetoothSSID");
            add("bluetooth.connectedBluetoothBSSID");
            add("bluetooth.connectedBluetoothLEVEL");
            // Sensor keys are written per cell as name[row][column], with both indices from 0 to
            // 2. That gives nine keys for each of six sensors, 54 in all.
            add("sensor.*");
            add("sensor.accelerometer[0][0]");
            add("sensor.accelerometer[0][1]");
            add("sensor.accelerometer[0][2]");
            add("sensor.accelerometer[1][0]");
            add("sensor.accelerometer[1][1]");
            add("sensor.accelerometer[1][2]");
            add("sensor.accelerometer[2][0]");
            add("sensor.accelerometer[2][1]");
            add("sensor.accelerometer[2][2]");
            add("sensor.magnetic[0][0]");
            add("sensor.magnetic[0][1]");
            add("sensor.magnetic[0][2]");
            add("sensor.magnetic[1][0]");
            add("sensor.magnetic[1][1]");
            add("sensor.magnetic[1][2]");
            add("sensor.magnetic[2][0]");
            add("sensor.magnetic[2][1]");
            add("sensor.magnetic[2][2]");
            add("sensor.orientation[0][0]");
            add("sensor.orientation[0][1]");
            add("sensor.orientation[0][2]");
            add("sensor.orientation[1][0]");
            add("sensor.orientation[1][1]");
            add("sensor.orientation[1][2]");
            add("sensor.orientation[2][0]");
            add("sensor.orientation[2][1]");
            add("sensor.orientation[2][2]");
            add("sensor.proximity[0][0]");
            add("sensor.proximity[0][1]");
            add("sensor.proximity[0][2]");
            add("sensor.proximity[1][0]");
            add("sensor.proximity[1][1]");
            add("sensor.proximity[1][2]");
            add("sensor.proximity[2][0]");
            add("sensor.proximity[2][1]");
            add("sensor.proximity[2][2]");
            add("sensor.pressure[0][0]");
            add("sensor.pressure[0][1]");
            add("sensor.pressure[0][2]");
            add("sensor.pressure[1][0]");
            add("sensor.pressure[1][1]");
            add("sensor.pressure[1][2]");
            add("sensor.pressure[2][0]");
            add("sensor.pressure[2][1]");
            add("sensor.pressure[2][2]");
            add("sensor.light[0][0]");
            add("sensor.light[0][1]");
            add("sensor.light[0][2]");
            add("sensor.light[1][0]");
            add("sensor.light[1][1]");
            add("sensor.light[1][2]");
            add("sensor.light[2][0]");
            add("sensor.light[2][1]");
            add("sensor.light[2][2]");
        }
    };

    /**
     * A shared counter starting at 50001. AtomicInteger lets threads read and update it without
     * extra locking, and every user of the constant sees any update.
     */
    public static final AtomicInteger FORECAST_ALGORITHM_RES_VER = new AtomicInteger(50001);

    /**
     * 返回正常的结果码
     */
    public static final int SUCCESS_CODE = 0;

    /**
     * 未知异常码
     */
    public static final int UNKNOWN_INTERNEL_EXCEPTION_CODE = -1;

    /**
     * 参数为null的异常码
     */
    public static final int PARAM_NULL_EXCEPTION_CODE = 101;

    /**
     * 已经注册场景异常码
     */
    public static final int SCENE_ALREADY_EXIST_EXCEPTION_CODE = 102;

    /**
     * 不存在场景异常码
     */
    public static final int SCENE_NOT_EXIST_EXCEPTION_CODE = 107;

    /**
     * 算法不支持异常码
     */
    public static final int ALGORITHM_NOT_SUPPORT_EXCEPTION_CODE = 103;

    /**
     * 特征类型不支持异常码
     */
    public static final int FEATURE_TYPE_NOT_SUPPORT_EXCEPTION_CODE = 104;

    /**
     * 特征数量不匹配schema异常码
     */
    public static final int FEATURE_NOT_MATCH_SCHEMA_EXCEPTION_CODE = 105;

    /**
     * 特征不包含时戳异常码
     */
    public static final int FEATURE_NOT_CONTAIN_TIMESTAMP_EXCEPTION_CODE = 106;

    /**
     * 特征数量跟标签数量不相等异常码
     */
    public static final int FEATURE_SIZE_NOT_EQUAL_TO_LABEL_EXCEPTION_CODE = 108;

    /**
     * 场景更新失败异常码
     */
    public static final int SCENE_UPDATE_FAILED_EXCEPTION_CODE = 109;

    /**
     * 场景名参数异常码
     */
    public static final int SCENE_NAME_PARAM_EXCEPTION_CODE = 110;

    /**
     * 超级省电模式下，不会记录日志
     */
    public static final int POWER_SUPER_MODE_ON_EXCEPTION_CODE = 111;

    /*
     * 最后一次训练模型的时间戳存储的key
     */
    public static final String SPS_TIMESTAMP_KEY = "last_model_train_timestamp";

    /**
     * Direct service场景
     */
    public static final String SCENE_NAME_DIRECTSERVICE = "com.huawei.intelligent_directservice";

    /**
     * Direct service 已经训练次数
     */
    public static final String DIRECT_SERVICE_TRAIN_TIMES = "direct_service_train_times";
}
