package com.huawei.ohos.localability;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.os.TraceEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides an external form management service.
 */
public class AbilityFormUtils {
    /**
     * This field is mutable because it is not final. Any code that reassigns it changes the key
     * seen by every reader of FORM_ID_KEY.
     */
    @Deprecated
    public static String FORM_ID_KEY = "ohos.extra.param.key.form_id";

    /**
     * Form identity key.
     */
    public static final String FORM_IDENTITY_KEY = "ohos.extra.param.key.form_identity";

    /**
     * Form parent identity key.
     */
    public static final String FORM_PARENT_IDENTITY_KEY = "ohos.extra.param.key.form_parent_identity";

    /**
     * Form dimension key.
     */
    public static final String FORM_DIMENSION_KEY = "ohos.extra.param.key.form_dimension";

    /**
     * Form name key.
     */
    public static final String FORM_NAME_KEY = "ohos.extra.param.key.form_name";

    /**
     * Module name key.
     */
    public static final String MODULE_NAME_KEY = "ohos.extra.param.key.module_name";

    /**
     * Form width key.
     */
    public static final String FORM_WIDTH_KEY = "ohos.extra.param.key.form_width";

    /**
     * Form height key.
     */
    public static final String FORM_HEIGHT_KEY = "ohos.extra.param.key.form_height";

    /**
     * Form temporary key.
     */
    public static final String FORM_TEMPORARY_KEY = "ohos.extra.param.key.form_temporary";

    /**
     * Form customize key.
     */
    public static final String FORM_CUSTOMIZE_KEY = "ohos.extra.param.key.form_customize";

    /**
     * Form statistic session key.
     */
    public static final String FORM_STATISTIC_SESSION_KEY = "ohos.extra.param.key.form_statistic_session";

    /**
     * Bundle name key.
     */
    public static final String BUNDLE_NAME_KEY = "ohos.extra.param.key.bundle_name";

    /**
     * Ability name key.
     */
    public static final String ABILITY_NAME_KEY = "ohos.extra.param.key.ability_name";

    /**
     * Form update tick key.
     */
    public static final String FORM_UPDATE_TICK_KEY = "ohos.extra.param.key.form_update_tick";

    /**
     * Form density key.
     */
    public static final String FORM_DENSITY_KEY = "ohos.extra.param.key.form_density";

    /**
     * Form font scale key.
     */
    public static final String FORM_FONT_SCALE_KEY = "ohos.extra.param.key.form_font_scale";

    /**
     * Form on screen lock key.
     */
    public static final String FORM_ON_SCREEN_LOCK_KEY = "ohos.extra.param.key.form_on_screen_lock";

    /**
     * Acquire by cache key.
     */
    public static final String ACQUIRE_BY_CACHE_KEY = "ohos.extra.param.key.acquire_by_cache";

    /**
     * The init form width key.
     */
    public static final String INIT_FORM_WIDTH_KEY = "ohos.extra.param.key.init.form_width";

    /**
     * The init form height key.
     */
    public static final String INIT_FORM_HEIGHT_KEY = "ohos.extra.param.key.init.form_height";

    /**
     * Request pin form source key.
     */
    public static final String REQUEST_PIN_FORM_SOURCE_KEY = "ohos.extra.param.key.request_pin_form_source";

    /**
     * The constant one.
     */
    public static final int TYPE_ONE = 1;

    /**
     * The constant zero.
     */
    public static final int TYPE_ZERO = 0;

    /**
     * The constant one.
     */
    public static final int MODE_ONE = 1;

    /**
     * The constant two.
     */
    public static final int MODE_TWO = 2;

    /**
     * The constant two.
     */
    public static final int MODE_TWO_ALT = 2;

    /**
     * Notify the forms is visible.
     *
     * @param formIds the specified API is used to set a form ID.
     * @throws FormException throw FormException
     */
    public static void notifyFormsVisible(List<Long> formIds) throws FormException {
        // Visible forms are reported with mode value 2 (MODE_TWO_ALT), and hidden forms with mode
        // value 1 (MODE_ONE) further down. Keep the two calls distinct, or visible and invisible
        // notices will become indistinguishable to the proxy.
        AbilityFormProxy.getInstance().notifyFormsVisibility(formIds, MODE_TWO_ALT);
    }

    /**
     * Notify the forms is not visible.
     *
     * @param formIds the specified API is used to set a form ID.
     * @throws FormException throw FormException
     */
    public static void notifyFormsInvisible(List<Long> formIds) throws FormException {
        // Hidden forms are reported with MODE_ONE (value 1), the counterpart of the value 2 passed
        // by notifyFormsVisible.
        AbilityFormProxy.getInstance().notifyFormsVisibility(formIds, MODE_ONE);
    }

    /**
     * Check form service connected.
     *
     * @return If FormService is connected to, true is returned.
     */
    public static boolean isServiceConnected() {
        // Every operation in this class goes through the single AbilityFormProxy instance, so all
        // callers share one connection state.
        return AbilityFormProxy.getInstance().isServiceConnected();
    }

    /**
     * Register the formHost callback object, ohos local task.
     *
     * @param formHostCallback specifies the Form host callback interface to be registered.
     * @return If formHostCallback is successfully registered, true is returned.
     * @throws FormException throw FormException
     */
    public static boolean registerFormHostCallback(IFormHostCallback formHostCallback) throws FormException {
        // The registration outcome from the proxy is returned unchanged to the caller.
        return AbilityFormProxy.getInstance().registerFormHostCallback(formHostCallback);
    }

    /**
     * Register the form usage callback object, ohos local task.
     *
     * @param formCallback specifies the Form callback interface to be registered.
     * @return If formUsageCallback is successfully registered, true is returned.
     */
    public static boolean registerFormUsageCallback(FormUsageCallback formCallback) {
        return AbilityFormProxy.getInstance().registerFormUsageCallback(formCallback);
    }

    /**
     * Delete form.
     *
     * @param formId specifies form ID.
     * @return If the form is deleted successfully, true is returned. Otherwise, false is returned.
     * @throws FormException throw FormException
     */
    @Deprecated
    public static boolean deleteForm(int formId) throws FormException {
        // An int ID is widened to long, so negative IDs stay negative. Example: -1 becomes -1L.
        return deleteForm((long) formId);
    }

    /**
     * Delete form.
     *
     * @param formId specifies form ID.
     * @return If the form is deleted successfully, true is returned. Otherwise, false is returned.
     * @throws FormException throw FormException
     */
    public static boolean deleteForm(long formId) throws FormException {
        // Any failure from the proxy reaches the caller either as false or as a FormException.
        return AbilityFormProxy.getInstance().deleteForm(formId);
    }

    /**
     * Set form visible.
     *
     * @param formId  specifies form ID.
     * @param visible specifies form Visible.
     * @return If the form visible is successfully set, true is returned. Otherwise, false is returned.
     * @throws FormException throw FormException
     */
    public static boolean setFormVisible(long formId, boolean visible) throws FormException {
        return AbilityFormProxy.getInstance().setFormVisible(formId, visible);
    }

    /**
     * Check form is acquired.
     *
     * @param formId specifies form ID.
     * @return If the form is acquired, true is returned.
     * @throws FormException throw FormException
     */
    public static boolean isFormAcquired(long formId) throws FormException {
        return AbilityFormProxy.getInstance().isFormAcquired(formId);
    }

    /**
     * Request update form.
     *
     * @param formId specifies form ID.
     * @return If the form is updated successfully, true is returned. Otherwise, false is returned.
     * @throws FormException throw FormException
     */
    @Deprecated
    public static boolean requestFormUpdate(int formId) throws FormException {
        // The int ID is widened to long and passed to the long overload, which sends an empty
        // Intent.
        return requestFormUpdate((long) formId);
    }

    /**
     * Request update form.
     *
     * @param formId specifies form ID.
     * @return If the form is updated successfully, true is returned. Otherwise, false is returned.
     * @throws FormException throw FormException
     */
    public static boolean requestFormUpdate(long formId) throws FormException {
        // An empty Intent is sent when the caller gives no parameters, so the proxy always
        // receives a non-null Intent here.
        Intent wantParams = new Intent();
        return AbilityFormProxy.getInstance().requestFormUpdate(formId, wantParams);
    }

    /**
     * Request update form with intent params.
     *
     * @param formId     specifies form ID.
     * @param wantParams specifies requested form parameters.
     * @return If the form is updated successfully, true is returned. Otherwise, false is returned.
     * @throws FormException throw FormException
     */
    @Deprecated
    public static boolean requestFormUpdateWithIntent(long formId, Intent wantParams) throws FormException {
        // The caller's Intent is passed through as given. Unlike requestFormUpdate(long), no empty
        // Intent is substituted here.
        return AbilityFormProxy.getInstance().requestFormUpdate(formId, wantParams);
    }

    /**
     * Acquire forms batch.
     *
     * @param formRequests specifies requested from request list.
     * @param callerToken  specifies AMS callerToken.
     * @param versionCode  specifies version code.
     * @throws FormException throw FormException
     */
    public static int acquireFormsBatch(List<Intent> formRequests, String callerToken, int versionCode) throws FormException {
        // The returned int comes directly from the proxy's batch call.
        return AbilityFormProxy.getInstance().acquireFormsBatch(formRequests, callerToken, versionCode);
    }

    /**
     * Count forms
     *
     * @param filter      specifies the target filter.
     * @param callerToken specifies AMS callerToken.
     * @return number of forms
     * @throws FormException throw FormException
     */
    public static int countForms(List<Long> filter, String callerToken) throws FormException {
        // The filter and caller token are forwarded unchanged, and the count is whatever the proxy
        // reports.
        return AbilityFormProxy.getInstance().countForms(filter, callerToken);
    }

    /**
     * Sets whether form debugging is enabled.
     *
     * @param enabled specifies form enabled debug
     */
    public static void setFormDebugEnabled(boolean enabled) {
        // This is a static proxy setting and does not fetch the instance, so it can be set before
        // the service connects.
        AbilityFormProxy.setFormDebugEnabled(enabled);
    }

    /**
     * Unregister the formHost callback object, ohos local task.
     *
     * @param formHostCallback specifies the Form host callback interface to be unregistered.
     * @return If formHostCallback is successfully unregistered, true is returned.
     * @throws FormException throw FormException
     */
    public static boolean unregisterFormHostCallback(IFormHostCallback formHostCallback) throws FormException {
        return AbilityFormProxy.getInstance().unregisterFormHostCallback(formHostCallback);
    }

    /**
     * Remove the formUsage callback object, ohos local task.
     *
     * @param formCallback specifies the Form callback interface to be removed.
     * @return If formUsageCallback is successfully removed, true is returned.
     */
    public static boolean unregisterFormUsageCallback(FormUsageCallback formCallback) {
        return AbilityFormProxy.getInstance().unregisterFormUsageCallback(formCallback);
    }

    /**
     * Acquires a form with a specified ability profile file.
     *
     * @param context    context
     * @param formParams form parameters, including the mandatory fields required by FormHost, such as the component,
     *                   name, and ID of a form, and dynamic data such as the RPC proxy.
     * @param formState  obtained form rendering state
     * @throws FormException if any input parameter is abnormal, or a resource exception occurs.
     */
    public static boolean acquireForm(Context context, Intent formParams, FormCallback formState) throws FormException {
        try {
            // Every traceBegin is paired with traceEnd in the finally block, so the trace section
            // closes even when acquireForm throws.
            TraceEx.traceBegin(TraceEx.getTraceTagView(), "acquireForm");
            // The result is returned from inside try, but the finally block still runs traceEnd
            // before the method returns.
            return AbilityFormProxy.getInstance().acquireForm(context, formParams, formState);
        } finally {
            TraceEx.traceEnd(TraceEx.getTraceTagView());
        }
    }

    /**
     * Acquires a form with a specified ability profile file and callback
     *
     * @param context    context
     * @param formParams form parameters, including the mandatory fields required by FormHost, such as the component,
     *                   name, and ID of a form, and dynamic data such as the RPC proxy.
     * @param formCallback  obtained form rendering state
     * @throws FormException if a resource exception occurs
     */
    public static void acquireFormAsync(Context context, Intent formParams, FormCallback formCallback)
            throws FormException {
        // Unlike acquireForm, this call is not wrapped in a trace section, and its result arrives
        // only through formCallback.
        AbilityFormProxy.getInstance().acquireFormAsync(context, formParams, formCallback);
    }

    /**
     * Obtains the preview of a form with a specified ability profile file and preview callback.
     *
     * @param context context
     * @param formParams form parameters, including the mandatory fields required by FormHost,
     *                   such as the component, name, and ID of a form, and dynamic data such as the RPC proxy.
     * @param formCallback obtained form rendering state
     * @throws FormException if a resource exception occurs
     */
    public static boolean acquireFormPreview(Context context, Intent formParams, FormCallback formCallback)
        throws FormException {
        try {
            // The trace label here is "acquirePreview", not the method name. Trace tooling
            // filtering by this label must use that string.
            TraceEx.traceBegin(TraceEx.getTraceTagView(), "acquirePreview");
            return AbilityFormProxy.getInstance().acquireFormPreview(context, formParams, formCallback);
        } finally {
            // The finally block ends the trace even if acquireFormPreview throws.
            TraceEx.traceEnd(TraceEx.getTraceTagView());
        }
    }

    /**
     * Releases the cache of a form.
     *
     * @param formId specifies form ID.
     * @return If the form cache is released successfully, true is returned. Otherwise, false is returned.
     * @throws FormException if a resource exception occurs
     */
    public static boolean releaseForm(long formId) throws FormException {
        return AbilityFormProxy.getInstance().releaseForm(formId);
    }

    /**
     * Forms status check
     *
     * @param formIdsFilter specifies form ID list.
     * @return the forms status.
     * @throws FormException throw FormException
     */
    public static int getFormsStatus(List<Long> formIdsFilter) throws FormException {
        return AbilityFormProxy.getInstance().getFormsStatus(formIdsFilter);
    }

    /**
     * Forms is enabled or not.
     *
     * @return forms is enabled or not.
     */
    public static boolean isFormsEnabled() {
        // With no argument, the check uses mask value 2 (MODE_TWO_ALT). This matches calling
        // isFormsEnabled(2).
        return AbilityFormProxy.getInstance().isFormsEnabled(MODE_TWO_ALT);
    }

    /**
     * Forms is enabled by bit.
     *
     * @param checkBitMask is bit.
     * @return forms is enabled or not.
     */
    public static boolean isFormsEnabled(int checkBitMask) {
        // The caller's bit mask is passed to the proxy unchanged.
        return AbilityFormProxy.getInstance().isFormsEnabled(checkBitMask);
    }

    /**
     * Check form whether is available.
     *
     * @param formId specifies form ID.
     * @return If the form is available, true is returned. Otherwise, false is returned.
     * @throws FormException throw FormException
     */
    @Deprecated
    public static boolean checkFormAvailable(int formId) throws FormException {
        // The int ID is widened to long before the check, so its numeric value is kept.
        return checkFormAvailable((long) formId);
    }

    /**
     * Check form whether is available.
     *
     * @param formId specifies form ID.
     * @return If the form is available, true is returned. Otherwise, false is returned.
     * @throws FormException throw FormException
     */
    public static boolean checkFormAvailable(long formId) throws FormException {
        return AbilityFormProxy.getInstance().checkFormAvailable(formId);
    }

    /**
     * Disable update forms for host clients
     *
     * @param formIds specifies form ID list.
     * @return if the operation is successful, true is returned. Otherwise, false is returned.
     * @throws FormException throw FormException
     */
    @Deprecated
    public static boolean disableFormUpdate(List<Integer> formIds) throws FormException {
        // A null or empty list is rejected here, before the proxy is reached. The long overload
        // disableFormUpdate2 has no such check.
        if (formIds == null || formIds.isEmpty()) {
            throw new FormException(FormException.FormError.INPUT_PARAM_INVALID,
                    "disableFormUpdate, request form list is empty");
        }
        // The list is presized to avoid regrowth. A null element in formIds would throw
        // NullPointerException when it is unboxed below.
        List<Long> formLongIds = new ArrayList<>(formIds.size());
        for (Integer formId : formIds) {
            formLongIds.add(formId.longValue());
        }
        // The converted list keeps the input's order and any duplicates.
        return disableFormUpdate2(formLongIds);
    }

    /**
     * Disable update forms for host clients
     *
     * @param formIds specifies form ID list.
     * @return if the operation is successful, true is returned. Otherwise, false is returned.
     * @throws FormException throw FormException
     */
    public static boolean disableFormUpdate2(List<Long> formIds) throws FormException {
        // Unlike the deprecated int variant, this method performs no null or empty check.
        return AbilityFormProxy.getInstance().disableFormUpdate(formIds);
    }

    /**
     * Enable update forms for host clients
     *
     * @param formIds specifies form ID list.
     * @return if the operation is successful, true is returned. Otherwise, false is returned.
     * @throws FormException throw FormException
     */
    @Deprecated
    public static boolean enableFormUpdate(List<Integer> formIds) throws FormException {
        // A null or empty list is rejected here, before the proxy is reached. The long overload
        // enableFormUpdate2 has no such check.
        if (formIds == null || formIds.isEmpty()) {
            throw new FormException(FormException.FormError.INPUT_PARAM_INVALID,
                    "enableFormUpdate, request form list is empty");
        }
        // The list is presized to avoid regrowth. A null element in formIds would throw
        // NullPointerException when it is unboxed below.
        List<Long> formLongIds = new ArrayList<>(formIds.size());
        for (Integer formId : formIds) {
            formLongIds.add(formId.longValue());
        }
        // The converted list keeps the input's order and any duplicates.
        return enableFormUpdate2(formLongIds);
    }

    /**
     * Enable update forms for host clients
     *
     * @param formIds specifies form ID list.
     * @return if the operation is successful, true is returned. Otherwise, false is returned.
     * @throws FormException throw FormException
     */
    public static boolean enableFormUpdate2(List<Long> formIds) throws FormException {
        // Unlike the deprecated int variant, this method performs no null or empty check.
        return AbilityFormProxy.getInstance().enableFormUpdate(formIds);
    }

    /**
     * Connect form service.
     *
     * @param context abilityContext
     */
    public static void connectFormService(Context context) {
        // The context is passed to the shared proxy, which owns the resulting connection.
        AbilityFormProxy.getInstance().connectFormService(context);
    }

    /**
     * get all added form information.
     *
     * @return list of added forms
     * @throws FormException in case of invalid parameter.
     */
    @Deprecated
    public static List<FormInfo> getFormInfos() throws FormException {
        // This method and getFormInfoList make the same proxy call.
        return AbilityFormProxy.getInstance().getFormInfos();
    }

    /**
     * get all added form information.
     *
     * @return list of added forms
     * @throws FormException in case of invalid parameter.
     */
    public static List<FormInfo> getFormInfoList() throws FormException {
        return AbilityFormProxy.getInstance().getFormInfos();
    }

    /**
     * get all added form information with given state.
     *
     * @param state specifies form runtime state.
     * @return list of added forms with given state.
     * @throws FormException in case of invalid parameter.
     */
    public static List<FormInfo> getFormInfosByState(int state) throws FormException {
        return AbilityFormProxy.getInstance().getFormInfosByState(state);
    }

    /**
     * get supported forms information with given bundleName, moduleName and name.
     *
     * @param filterParams specifies the query Filter params.
     * @return list of suported forms name.
     * @throws FormException in case of invalid parameter.
     */
    public static List<String> getFormNamesByIntent(Intent filterParams) throws FormException {
        return AbilityFormProxy.getInstance().getFormNamesByIntent(filterParams);
    }

    /**
     * get forms information with given bundleName.
     *
     * @param bundleName specifies the target bundle.
     * @return list of forms.
     * @throws FormException in case of invalid parameter or service connnection problem.
     */
    @Deprecated
    public static List<FormInfo> getFormInfosByBundleName(String bundleName) throws FormException {
        // The proxy's getFormInfosByBundle is also used by the non-deprecated
        // getFormInfosByBundle.
        return AbilityFormProxy.getInstance().getFormInfosByBundle(bundleName);
    }

    /**
     * get forms information with given bundle and module name.
     *
     * @param bundleName specifies the target bundle.
     * @param moduleName specifies the target module.
     * @return list of forms.
     * @throws FormException in case of invalid parameter or service connnection problem.
     */
    @Deprecated
    public static List<FormInfo> getFormInfosByBundleAndModule(String bundleName, String moduleName)
        throws FormException {
        // This method and getFormInfosByBundleAndModuleName share the same proxy call.
        return AbilityFormProxy.getInstance().getFormInfosByBundleAndModule(bundleName, moduleName);
    }

    /**
     * get forms information with given bundleName.
     *
     * @param bundleName specifies the target bundle.
     * @return list of forms.
     * @throws FormException in case of invalid parameter or service connnection problem.
     */
    public static List<FormInfo> getFormInfosByBundle(String bundleName) throws FormException {
        return AbilityFormProxy.getInstance().getFormInfosByBundle(bundleName);
    }

    /**
     * get forms information with given bundle and module name.
     *
     * @param bundleName specifies the target bundle.
     * @param moduleName specifies the target module.
     * @return list of forms.
     * @throws FormException in case of invalid parameter or service connnection problem.
     */
    public static List<FormInfo> getFormInfosByBundleAndModuleName(String bundleName, String moduleName)
        throws FormException {
        return AbilityFormProxy.getInstance().getFormInfosByBundleAndModule(bundleName, moduleName);
    }

    /**
     * Acquires form information from the configuration file. This is a synchronous interface.
     *
     * @param context the context
     * @param formState the form callback
     * @param formParams form parameters, including the mandatory fields required by FormHost, such as the component,
     *                   name, and ID of a form, and dynamic data such as the RPC proxy.
     * @param fileName the file name
     * @return  the form information
     * @throws FormException if any input parameter is abnormal, or a resource exception occurs.
     */
    public static FormInfo acquireFormInfoSync(Context context, FormCallback formState, Intent formParams,
                                               String fileName) throws FormException {
        // The argument order here (context, callback, params, file) differs from acquireForm's
        // (context, params, callback).
        return AbilityFormProxy.getInstance().acquireFormInfoSync(context, formState, formParams, fileName);
    }

    /**
     * Filters the given form ids.
     *
     * @param forms the form ids to filter
     * @return List<long>
     * @throws FormException throw FormException
     */
    public static List<Long> filterFormIds(List<Long> forms) throws FormException {
        // The filtered list is returned as produced by the proxy.
        return AbilityFormProxy.getInstance().filterFormIds(forms);
    }

    /**
     * Sets whether to enable or disable the rendering update of given forms.
     *
     * @param formIds The form IDs to disable or enable.
     * @param enable true to enable rendering update, false to disable.
     * @throws FormException if any input param is illegal.
     */
    public static void setFormsRefreshEnabled(List<Long> formIds, boolean enable) throws FormException {
        // This controls rendering updates and is separate from setFormsAutoRefresh below.
        AbilityFormProxy.getInstance().setFormsRefreshEnabled(formIds, enable);
    }

    /**
     * Sets whether to enable or disable the automatic refresh of given forms.
     *
     * @param formIds The form IDs to disable or enable.
     * @param enable true to enable rendering update, false to disable.
     * @throws FormException if any input param is illegal.
     */
    public static void setFormsAutoRefresh(List<Long> formIds, boolean enable) throws FormException {
        // This controls automatic refresh and is separate from setFormsRefreshEnabled above.
        AbilityFormProxy.getInstance().setFormsAutoRefresh(formIds, enable);
    }
}
