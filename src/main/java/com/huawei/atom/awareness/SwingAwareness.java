/*
 * Registers and removes two Context Awareness fences. One is a "two_dimensional_barcode_fence"
 * with the states "has_code" and "knock". The other is a "scanner_fence" with the "has_scanner"
 * option and a target screen. Each fence uses its category constant as identifier, event category
 * and business name. Registration passes a caller-supplied Intent instead of a listener, removal
 * rebuilds the description each time, and only removal of the pay fence takes a listener.
 */
package com.huawei.atom.awareness;

import static com.huawei.atom.awareness.AwarenessCptConstants.UNIVERSAL_CODE_SCAN_FENCE_CATEGORY;
import static com.huawei.atom.awareness.AwarenessCptConstants.UNIVERSAL_PAY_FENCE_CATEGORY;

import android.content.Intent;

import com.huawei.atom.awareness.ca.AwarenessFenceFactory;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.atom.awareness.ca.UnRegisterListener;

/**
 * 描述：提供摇一摇透传码的工具类
 */
public class SwingAwareness {
    private static final String HAS_SCANNER = "has_scanner";

    /**
     * One static array is shared by register and unregister and is sent whole under the "states"
     * key.
     */
    private static final String[] CODE_SCAN_VALUE = {"has_code", "knock"};

    private static final String TAG = "SwingAwareness";

    private static final String CODE_SCAN_FENCE = "two_dimensional_barcode_fence";

    private static final String SCANNER_FENCE = "scanner_fence";

    private static final String CODE_SCAN_STATE = "states";

    private static final String SCANNER_OPTION = "scanner_option";

    private static final String KEY_ARG_EFFECT_SCREEN = "effect_screen";

    private SwingAwareness() {
    }

    /**
     * 注册普通码围栏
     * @param intent 兴趣意图
     */
    public static void registerUniversalCodeScanFence(Intent intent) {
        AwarenessFenceFactory fenceBuilder = new AwarenessFenceFactory(CODE_SCAN_FENCE);
        fenceBuilder.setIdentifier(UNIVERSAL_CODE_SCAN_FENCE_CATEGORY);
        fenceBuilder.putArg(CODE_SCAN_STATE, CODE_SCAN_VALUE);
        fenceBuilder.setEventCategory(UNIVERSAL_CODE_SCAN_FENCE_CATEGORY);
        // This registerFence overload takes the caller's Intent in place of a RegisterListener.
        ContextAwareness.getInstance().registerFence(fenceBuilder, UNIVERSAL_CODE_SCAN_FENCE_CATEGORY, intent);
    }

    /**
     * 注册支付码围栏
     * @param intent 兴趣意图
     * @param effectScreen 作用的屏幕
     */
    public static void registerUniversalPayFence(Intent intent, String effectScreen) {
        AwarenessFenceFactory fenceBuilder = new AwarenessFenceFactory(SCANNER_FENCE);
        fenceBuilder.setIdentifier(UNIVERSAL_PAY_FENCE_CATEGORY);
        fenceBuilder.putArg(SCANNER_OPTION, HAS_SCANNER);
        // The caller's screen value is added only when the fence is registered.
        fenceBuilder.putArg(KEY_ARG_EFFECT_SCREEN, effectScreen);
        fenceBuilder.setEventCategory(UNIVERSAL_PAY_FENCE_CATEGORY);
        ContextAwareness.getInstance().registerFence(fenceBuilder, UNIVERSAL_PAY_FENCE_CATEGORY, intent);
    }

    /**
     * 删除普通码围栏
     */
    public static void unRegisterUniversalCodeScanFence() {
        AwarenessFenceFactory fenceBuilder = new AwarenessFenceFactory(CODE_SCAN_FENCE);
        fenceBuilder.setIdentifier(UNIVERSAL_CODE_SCAN_FENCE_CATEGORY);
        fenceBuilder.putArg(CODE_SCAN_STATE, CODE_SCAN_VALUE);
        fenceBuilder.setEventCategory(UNIVERSAL_CODE_SCAN_FENCE_CATEGORY);
        // No listener is passed here, so removing the code-scan fence gives no callback.
        ContextAwareness.getInstance().unRegisterFence(fenceBuilder, UNIVERSAL_CODE_SCAN_FENCE_CATEGORY);
    }

    /**
     * 删除支付码围栏
     * @param unRegisterListener 注销回调
     */
    public static void unRegisterUniversalPayFence(UnRegisterListener unRegisterListener) {
        // Rebuilds the pay fence with the same type, identifier, scanner option and category but
        // without an effect_screen argument. The caller therefore does not supply a screen to
        // remove it.
        AwarenessFenceFactory fenceBuilder = new AwarenessFenceFactory(SCANNER_FENCE);
        fenceBuilder.setIdentifier(UNIVERSAL_PAY_FENCE_CATEGORY);
        fenceBuilder.putArg(SCANNER_OPTION, HAS_SCANNER);
        fenceBuilder.setEventCategory(UNIVERSAL_PAY_FENCE_CATEGORY);
        ContextAwareness.getInstance().unRegisterFence(fenceBuilder, UNIVERSAL_PAY_FENCE_CATEGORY, unRegisterListener);
    }
}
