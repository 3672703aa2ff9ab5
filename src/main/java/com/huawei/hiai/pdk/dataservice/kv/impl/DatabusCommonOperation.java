/*
 * Wraps a built InterfaceCallImpl in one of two operations. The query form returns a list of
 * IdsDataValues, and the modify form returns an int. Each one logs a line and then delegates to
 * callBase in its BaseOperation parent with the caller's Context. The constructors are
 * package-private, so instances come from code in this package, such as the databus builders.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import android.content.Context;

import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.List;

/**
 * Generic databus key-value operations.
 */
public class DatabusCommonOperation {
    /**
     * the class implementation of the DatabusCommonQueryOperation
     */
    public static class DatabusCommonQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "DatabusCommonQueryOperation";

        DatabusCommonQueryOperation(InterfaceCallImpl impl) {
            super(impl);
        }

        /**
         * The result comes straight from callBase; this method adds only the log line.
         */
        public List<IdsMainData.IdsDataValues> execute(Context context) {
            HiAILog.i(TAG, "databus query common call");
            return super.callBase(context);
        }
    }

    /**
     * the class implementation of the DatabusCommonModifyOperation
     */
    public static class DatabusCommonModifyOperation extends BaseOperation.BaseModifyOperation {
        private static final String TAG = "DatabusCommonModifyOperation";

        DatabusCommonModifyOperation(InterfaceCallImpl impl) {
            super(impl);
        }

        public int execute(Context context) {
            HiAILog.i(TAG, "databus common call");
            return super.callBase(context);
        }
    }
}
