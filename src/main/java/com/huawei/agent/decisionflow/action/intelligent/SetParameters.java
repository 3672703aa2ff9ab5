/*
 * Parses a configured list of typed name/value entries and writes each one as a typed value into
 * the decision-flow context, recording the overall outcome under a second context key. execute
 * splits params on ";", builds a Param from each "name:value:type" entry and asks it to apply
 * itself. The successFlag key is set to false first and becomes true only once every entry has
 * been applied.
 */
package com.huawei.agent.decisionflow.action.intelligent;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.Action;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;

/**
 * set parameters in decision flow
 */
public class SetParameters implements Action {
    private static final String logTag = "SetParameters";

    private static final long serialVersionUID = 1L;

    private static final int INT_TYPE = 0;

    private static final int FLOAT_TYPE = 1;

    private static final int STRING_TYPE = 2;

    /**
     * Format is "name:value:type;name:value:type", where type is int, float, string, boolean or
     * long.
     */
    private String params = "";

    /**
     * Name of the context key that receives false on failure and true on success, not the flag
     * value itself.
     */
    private String successFlag = "";

    @Override
    public void execute(final Context context) {
        if (context == null || TextUtils.isEmpty(params) || TextUtils.isEmpty(successFlag)) {
            Logger.warn(logTag, "context or inputKey or param should not be null");
            return;
        }
        // Written before parsing so that any early return below leaves false in place; entries
        // applied before the failing one stay in the context.
        context.put(successFlag, false);

        // String.split drops trailing empty strings, so "a:1:int;" is accepted, but an empty entry
        // in the middle, as in "a:1:int; ;b:2:int", stops processing.
        for (String paramStr : params.split(";")) {
            paramStr = paramStr.trim();
            if (TextUtils.isEmpty(paramStr)) {
                Logger.warn(logTag, "param is null");
                return;
            }
            Param param = new Param(paramStr);
            if (!param.applyToContext(context)) {
                Logger.warn(logTag, "set param error in setParam");
                return;
            }
        }
        context.put(successFlag, true);
        Logger.debug(logTag, "SetParameters success");
    }

    public void setParams(final String params) {
        this.params = params;
    }

    public void setSuccessFlag(final String successFlag) {
        this.successFlag = successFlag;
    }

    private static final class Param {
        private static final int BOOLEAN_TYPE = 3;

        private String paramName = "";

        private String paramValue = "";

        private String paramType = "";

        /**
         * Returns false instead of throwing for empty fields, an unknown type or an unparsable
         * number, so the caller decides how to report the failure. Example: "count:5:int" stores
         * Integer 5 under "count", while "count:five:int" fails.
         */
        private boolean applyToContext(final Context context) {
            if (TextUtils.isEmpty(paramName) || TextUtils.isEmpty(paramValue)) {
                return false;
            }
            try {
                switch (paramType) {
                    case "int":
                        int paramInt = Integer.parseInt(paramValue);
                        context.put(paramName, paramInt);
                        break;

                    case "float":
                        float paramFloat = Float.parseFloat(paramValue);
                        context.put(paramName, paramFloat);
                        break;

                    case "string":
                        String paramString = paramValue;
                        context.put(paramName, paramString);
                        break;

                    // Boolean.parseBoolean never throws: any text other than "true" in any letter
                    // case stores false.
                    case "boolean":
                        boolean paramBoolean = Boolean.parseBoolean(paramValue);
                        context.put(paramName, paramBoolean);
                        break;

                    case "long":
                        long paramLong = Long.parseLong(paramValue);
                        context.put(paramName, paramLong);
                        break;

                    default:
                        Logger.warn(logTag, "param type invalid");
                        return false;
                }
                return true;
            } catch (NumberFormatException exp) {
                Logger.error(logTag, "parseFormat Exception");
                return false;
            }
        }

        /**
         * An entry with more or fewer than three ":" parts leaves the fields empty, which makes
         * applyToContext return false; a value that itself contains ":", such as "t:10:30:string",
         * is therefore rejected. Parts are not trimmed, so spaces around ":" stay in the name,
         * value or type.
         */
        private Param(final String paramStr) {
            String[] paramArray = paramStr.split(":");
            if (paramArray.length != 3) {
                Logger.warn(logTag, "set param error");
                return;
            }
            paramName = paramArray[0];
            paramValue = paramArray[1];
            paramType = paramArray[2];
        }
    }
}
