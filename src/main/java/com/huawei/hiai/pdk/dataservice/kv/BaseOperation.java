/*
 * Wraps an InterfaceCallImpl in two operation bases that turn its Optional response into simpler
 * results. Query operations either get the returned data values, with an empty list for no
 * response or a non-zero return code, or get the raw response to handle themselves. Modify
 * operations get the return code, with -1 for no response. Both log the provider's return code and
 * description whenever a response arrives.
 */
package com.huawei.hiai.pdk.dataservice.kv;

import android.content.Context;

import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * builder或operationBuilder执行的具体操作
 */

public class BaseOperation {
    /**
     * 查询类操作的基类
     *
     */
    public static class BaseQueryOperation {
        private static final String TAG = "BaseQueryOperation";
        private InterfaceCallImpl mInterfaceCall;

        public BaseQueryOperation(InterfaceCallImpl interfaceCallImpl) {
            this.mInterfaceCall = interfaceCallImpl;
        }

        protected List<IdsMainData.IdsDataValues> callBase(Context context) {
            Optional<IdsResponseData> responseData = mInterfaceCall.call(context);
            if (!responseData.isPresent()) {
                HiAILog.e(TAG, "Ids responseData is null");
                return new ArrayList<>(0);
            }
            HiAILog.i(TAG, "Ids Response retCode:" + responseData.get().getRetCode() + "description:"
                    + responseData.get().getDescription());
            // Any non-zero code is treated as failure and turned into an empty list, so from the
            // result alone a failed query looks the same as one that matched nothing.
            if (responseData.get().getRetCode() != 0) {
                return new ArrayList<>(0);
            }
            return responseData.get().getIdsDataValues();
        }

        /**
         * Unlike callBase, this neither checks the return code nor unwraps the data values,
         * leaving both to the caller.
         */
        protected Optional<IdsResponseData> callBaseWithIdsResponseData(Context context) {
            Optional<IdsResponseData> responseData = mInterfaceCall.call(context);
            if (!responseData.isPresent()) {
                HiAILog.e(TAG, "Ids responseData is null");
            } else {
                HiAILog.i(TAG, "Ids Response retCode:" + responseData.get().getRetCode() + "description:"
                        + responseData.get().getDescription());
            }
            return responseData;
        }

        /**
         * 获取InterfaceCallImpl实例
         *
         * @return InterfaceCallImpl
         */
        protected InterfaceCallImpl getInterfaceCall() {
            return mInterfaceCall;
        }
    }

    /**
     * 修改类操作的基类
     *
     */
    public static class BaseModifyOperation {
        private static final String TAG = "BaseModifyOperation";
        private InterfaceCallImpl mInterfaceCall;

        public BaseModifyOperation(InterfaceCallImpl interfaceCallImpl) {
            this.mInterfaceCall = interfaceCallImpl;
        }

        /**
         * 发起修改请求，返回结果码，无响应时返回-1
         *
         * @param context context
         * @return 结果
         */
        protected int callBase(Context context) {
            Optional<IdsResponseData> responseData = mInterfaceCall.call(context);
            if (!responseData.isPresent()) {
                HiAILog.e(TAG, "Ids Response result is null");
                // -1 stands for no response at all; otherwise the provider's code is passed
                // through unchanged.
                return -1;
            }
            HiAILog.i(TAG, "Ids Response retCode:" + responseData.get().getRetCode() + "description:"
                    + responseData.get().getDescription());
            return responseData.get().getRetCode();
        }
    }
}
