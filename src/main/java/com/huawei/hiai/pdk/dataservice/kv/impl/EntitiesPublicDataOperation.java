/*
 * Checks a public-data query before it is sent and turns the returned rows into
 * PublicDataResponseNameSpace objects. execute first runs checkPublicDataQueryInfo on the
 * InterfaceCallImpl held by the base class, which relies on the namespace and key-map helpers to
 * vet every namespace. Only when every check passes does it call callBase and parse each returned
 * value with Gson. A failed check, a null reply or an empty reply all yield an empty list, never
 * null.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;
import com.huawei.hiai.pdk.dataservice.kv.bean.PublicDataResponseNameSpace;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 实体共享数据操作类
 */
public class EntitiesPublicDataOperation {
    /**
     * 查询数据库操作类
    */
    public static class EntitiesPublicDataQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "EntitiesPublicDataQueryOperation";

        public EntitiesPublicDataQueryOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        /**
         * A namespace is invalid when it is null, has an empty data type, has no key maps, or any
         * key map fails checkListMapValues.
         */
        private boolean isNameSpaceInvalid(IdsMainData.PublicDataNameSpace nameSpace) {
            if (nameSpace == null || TextUtils.isEmpty(nameSpace.getDataType())
                    || nameSpace.getKeys() == null || nameSpace.getKeys().isEmpty()
                    || !checkListMapValues(nameSpace.getKeys())) {
                return true;
            }
            return false;
        }

        /**
         * True only for a non-empty list in which every map is non-null and no entry has an empty
         * key or value. A map with no entries passes, so [{"a":"1"},{}] is accepted while
         * [{"a":""}] is rejected.
         */
        private boolean checkListMapValues(List<Map<String, String>> listMap) {
            if (listMap == null || listMap.isEmpty()) {
                return false;
            }
            return listMap.stream()
                    .noneMatch(map -> map == null || map.entrySet()
                            .stream()
                            .anyMatch(entry -> TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())));
        }

        /**
         * Requires at least one namespace, and rejects the whole list if any single namespace is
         * invalid.
         */
        private boolean checkPublicDataNameSpace(final List<IdsMainData.PublicDataNameSpace> nameSpaces) {
            if (nameSpaces == null || nameSpaces.isEmpty()) {
                return false;
            }
            return nameSpaces.stream().noneMatch(nameSpace -> this.isNameSpaceInvalid(nameSpace));
        }

        /**
         * Checks run in the order namespaces, calling uid, callback. The first failure logs its
         * reason and returns false, so later checks are not reached.
         */
        private boolean checkPublicDataQueryInfo(InterfaceCallImpl interfaceCall) {
            IdsMainData idsMainData = interfaceCall.getIdsMainData();
            if (idsMainData == null || !checkPublicDataNameSpace(idsMainData.getPublicDataNameSpaces())) {
                HiAILog.e(TAG, "publicDataNameSpaces is invalid");
                return false;
            }
            IdsEntitiesMetadata metadata = interfaceCall.getIdsEntitiesMetadata();
            if (metadata == null || TextUtils.isEmpty(metadata.getCallingUid())) {
                HiAILog.e(TAG, "callingUid is invalid");
                return false;
            }
            if (interfaceCall.getCallback() == null) {
                HiAILog.e(TAG, "callback is null");
                return false;
            }
            return true;
        }

        /**
         * The anonymous TypeToken supplies the target type, so each value string is read as one
         * PublicDataResponseNameSpace object.
         */
        private PublicDataResponseNameSpace parseNameSpace(IdsMainData.IdsDataValues idsDataValues) {
            return GsonUtil.getGson()
                    .fromJson(idsDataValues.getValue(), new TypeToken<PublicDataResponseNameSpace>() {}.getType());
        }

        /**
         * 查询数据库接口
         *
         * @param context 上下文
         * @return 查询结果
         */
        public List<PublicDataResponseNameSpace> execute(Context context) {
            HiAILog.i(TAG, "EntitiesPublicDataQueryOperation execute");
            // Invalid input returns before callBase, so no call is made with a bad request.
            if (!checkPublicDataQueryInfo(getInterfaceCall())) {
                HiAILog.e(TAG, "param is invalid");
                return Collections.<PublicDataResponseNameSpace>emptyList();
            }
            List<IdsMainData.IdsDataValues> idsDataValuesList = callBase(context);
            if (idsDataValuesList == null || idsDataValuesList.isEmpty()) {
                HiAILog.e(TAG, "idsDataValuesList is null or empty");
                return Collections.<PublicDataResponseNameSpace>emptyList();
            }
            // One parsed object per returned row, in the same order as the rows.
            return idsDataValuesList.stream().map(idsDataValue -> parseNameSpace(idsDataValue))
                    .collect(Collectors.toList());
        }
    }
}
