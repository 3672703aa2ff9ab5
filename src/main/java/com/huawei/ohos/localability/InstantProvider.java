/*
 * Wraps a platform InstantView that is loaded by reflection and serves one form. It builds the
 * view from bundleName and formConfig, then renders and updates it with jsFormBindingData and
 * optional image descriptors. User events from the view become ability launches or form requests.
 * State arrives through one of two parcel layouts, through the form cache or through setters, and
 * getInstantView, updateInstantView or reCreateInstantView then consume it. All reflective handles
 * are static and are filled once by initializeReflections, which every view operation calls first;
 * calls the view cannot take on the calling thread go to the shared task executor instead.
 */
package com.huawei.ohos.localability;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.huawei.android.os.TraceEx;
import com.huawei.ohos.localability.base.form.AceVersionChecker;
import com.huawei.ohos.localability.base.form.FormAnimationHolder;
import com.huawei.ohos.localability.base.form.FormCacheData;
import com.huawei.ohos.localability.base.form.FormRouterManager;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstantProvider implements Parcelable {
    /**
     * Reads the layout that writeToParcel writes: strings and flags first, then the image state
     * and, for state 1, images without a per-image index.
     */
    public static final Parcelable.Creator<InstantProvider> CREATOR = new Parcelable.Creator<InstantProvider>() {
        public InstantProvider createFromParcel(Parcel parcel) {
            return new InstantProvider(parcel);
        }

        public InstantProvider[] newArray(int size) {
            // A negative size yields null rather than failing on array allocation.
            return size >= 0 ? new InstantProvider[size] : null;
        }
    };
    /**
     * Reads the other layout through readFromParcel. That layout carries form source and version
     * fields instead of formConfig and puts an index before each image.
     */
    public static final Parcelable.Creator<InstantProvider> CREATOR_OH = new Parcelable.Creator<InstantProvider>() {
        public InstantProvider createFromParcel(Parcel parcel) {
            InstantProvider instantProvider = new InstantProvider();
            instantProvider.readFromParcel(parcel);
            return instantProvider;
        }

        public InstantProvider[] newArray(int size) {
            return size >= 0 ? new InstantProvider[size] : null;
        }
    };
    private static final float MAX_FONT_SCALE = 1.45f;
    private static final String PARAM_ABILITY_NAME = "abilityName";
    private static final int PARAM_DATA_MAX = 128;
    private static final String PARAM_PARAMS = "params";
    private static final String TAG = "InstantProvider";
    /**
     * Static, so the 300 ms router throttle in parseRouterEvent is shared by every provider in the
     * process, not kept per form.
     */
    private static long lastRouterEventTime;
    /**
     * Set during reflection setup from a system property; it gates session ids and the verbose
     * logging of binding data.
     */
    private static volatile boolean debugEnabled = false;
    /**
     * When false, canInvokeInSubThread returns false without asking the version checker, so every
     * render and update goes to the task executor.
     */
    private static volatile boolean reflectionEnabled = true;
    /**
     * Only initializeReflections writes the handles below, under reflectionLock. The exception is
     * the scale constructor, which getInstantView looks up on each call.
     */
    private static volatile Method destroyMethod;
    private static volatile Constructor<?> instantViewConstructor;
    private static volatile Constructor<?> instantViewConstructorWithScale;
    private static volatile Class<?> instantViewClass;
    private static volatile Method renderMethod;
    private static volatile Method renderLegacyMethod;
    private static volatile Method setEventHandlerMethod;
    private static volatile Method setMaxFontScaleMethod;
    private static volatile Method suspendMethod;
    private static volatile Method updateLegacyMethod;
    private static volatile Method updateWithImageDataMethod;
    private static volatile Method setSessionIdMethod;
    private static volatile Method getSharedImagesMethod;
    /**
     * Set last, after every required handle is found; readers test it without the lock, which is
     * why it is volatile.
     */
    private static volatile boolean reflectionsInitialized = false;
    private static final Object reflectionLock = new Object();
    private Form form = null;
    private String bundleName = "";
    private String formConfig = "";
    private boolean isRecycled = false;
    private boolean isRouterEnabled = false;
    private String jsFormBindingData = "";
    private View instantView;
    private int width = 0;
    private int height = 0;
    /**
     * A value of 1 means the parcel carries image entries; -1 and 0 mean it carries none; any
     * other value is logged, and no images are read or written.
     */
    private int imageDataState = 0;
    /**
     * Keyed by image name; each value pairs a duplicated descriptor with its data size. Owned here
     * and released by closeImageDescriptors.
     */
    private Map<String, Pair<ParcelFileDescriptor, Integer>> jsImageDataMap;
    /**
     * imageNames, imageSizes and imageFileDescriptors are parallel: index i in each describes the
     * same image, and render and update receive the three together.
     */
    private String[] imageNames;
    private int[] imageSizes;
    private FileDescriptor[] imageFileDescriptors;
    /**
     * Streams behind descriptors loaded from the cache; closeFileInputStreams closes them and
     * drops the list.
     */
    private List<FileInputStream> fileInputStreams;
    /**
     * Collects the fields read by readFromParcel; setJsFormModuleName serialises it into
     * formConfig.
     */
    private JSONObject formConfigJson = new JSONObject();
    private String formSrc = "";
    private int designWidth = 0;
    private boolean isAutoDesignWidth = false;
    private int versionCode = 0;
    private String versionName = "";
    private int compatibleVersion = 0;
    private int typeData;

    public InstantProvider() {
    }

    /**
     * Field order here must match writeToParcel exactly, because a Parcel is read by position; a
     * null parcel leaves all defaults.
     */
    public InstantProvider(Parcel parcel) {
        if (parcel != null) {
            this.formConfig = parcel.readString();
            this.bundleName = parcel.readString();
            this.isRecycled = parcel.readInt() != 0;
            this.isRouterEnabled = parcel.readInt() != 0;
            this.jsFormBindingData = parcel.readString();
            StringBuilder sb = new StringBuilder();
            sb.append("InstantProvider create come, jsFormBindingData size is ");
            sb.append(this.jsFormBindingData == null ? 0 : this.jsFormBindingData.length());
            Log.i(TAG, sb.toString());
            this.imageDataState = parcel.readInt();
            // Passes false because this layout has no index int before each image entry.
            readImageData(parcel, false);
        }
    }

    /**
     * Every field is assigned by reference. The copy therefore shares the same view, image map,
     * arrays and stream list as the source, and closing descriptors or streams through one affects
     * both.
     */
    public InstantProvider(InstantProvider instantProvider) {
        if (instantProvider != null) {
            this.form = instantProvider.form;
            this.bundleName = instantProvider.bundleName;
            this.formConfig = instantProvider.formConfig;
            this.isRecycled = instantProvider.isRecycled;
            this.isRouterEnabled = instantProvider.isRouterEnabled;
            this.jsFormBindingData = instantProvider.jsFormBindingData;
            this.instantView = instantProvider.instantView;
            this.width = instantProvider.width;
            this.height = instantProvider.height;
            this.imageDataState = instantProvider.imageDataState;
            this.jsImageDataMap = instantProvider.jsImageDataMap;
            this.imageNames = instantProvider.imageNames;
            this.imageSizes = instantProvider.imageSizes;
            this.imageFileDescriptors = instantProvider.imageFileDescriptors;
            this.formConfigJson = instantProvider.formConfigJson;
            this.formSrc = instantProvider.formSrc;
            this.designWidth = instantProvider.designWidth;
            this.isAutoDesignWidth = instantProvider.isAutoDesignWidth;
            this.versionCode = instantProvider.versionCode;
            this.versionName = instantProvider.versionName;
            this.compatibleVersion = instantProvider.compatibleVersion;
            this.typeData = instantProvider.typeData;
            this.fileInputStreams = instantProvider.fileInputStreams;
        }
    }

    /**
     * Double-checked locking fills the static handles once, and the first class name that loads
     * wins. render and updateInstantData each prefer the variant that takes image arrays and fall
     * back to the String-only one. If the fallback is also absent, or destroy, setEventHandler or
     * the three-argument constructor is missing, the exception escapes, reflectionsInitialized
     * stays false and the next caller retries. setSessionID, setMaxFontScale, suspend and
     * getSharedImages are optional and stay null when absent.
     */
    private static void initializeReflections() throws ClassNotFoundException, NoSuchMethodException {
        if (!reflectionsInitialized) {
            synchronized (reflectionLock) {
                if (!reflectionsInitialized) {
                    // The short-circuit order matters: tryLoadClass stores into instantViewClass,
                    // so only the first class found is kept.
                    if (tryLoadClass("ohos.ace.InstantView") || tryLoadClass("com.huawei.ace.InstantView") || tryLoadClass("com.huawei.ace.activity.InstantView")) {
                        try {
                            // On success exactly one of renderMethod and renderLegacyMethod is
                            // non-null; renderWithFormId chooses between them by testing
                            // renderMethod.
                            renderMethod = instantViewClass.getDeclaredMethod("render", new Class[]{String.class, Integer.TYPE, Integer.TYPE, String[].class, int[].class, FileDescriptor[].class});
                        } catch (NoSuchMethodException unused) {
                            Log.w(TAG, "Failed to reflect new interface of render, choose old one");
                            renderLegacyMethod = instantViewClass.getDeclaredMethod("render", new Class[]{String.class});
                        }
                        try {
                            updateWithImageDataMethod = instantViewClass.getDeclaredMethod("updateInstantData", new Class[]{String.class, String[].class, int[].class, FileDescriptor[].class});
                        } catch (NoSuchMethodException unused) {
                            Log.w(TAG, "Failed to reflect new interface of update, choose old one");
                            updateLegacyMethod = instantViewClass.getDeclaredMethod("updateInstantData", new Class[]{String.class});
                        }
                        // Only a property value of exactly 3 turns debug on; any other value
                        // leaves setSessionIdMethod null.
                        debugEnabled = LocalAbilityHelper.getIntProperty("ro.logsystem.usertype") == 3;
                        if (debugEnabled) {
                            try {
                                setSessionIdMethod = instantViewClass.getDeclaredMethod("setSessionID", new Class[]{String.class});
                            } catch (NoSuchMethodException unused) {
                                Log.w(TAG, "Failed to reflect new interface of setSessionID");
                            }
                        }
                        try {
                            setMaxFontScaleMethod = instantViewClass.getDeclaredMethod("setMaxFontScale", new Class[]{Float.TYPE});
                        } catch (NoSuchMethodException unused) {
                            Log.w(TAG, "Failed to reflect new interface of setFontScale");
                        }
                        try {
                            suspendMethod = instantViewClass.getDeclaredMethod("suspend", new Class[0]);
                        } catch (NoSuchMethodException unused) {
                            Log.w(TAG, "Failed to reflect new interface of suspend");
                        }
                        if (instantViewClass == null) {
                            Log.e(TAG, "instantViewClass is null");
                        } else {
                            try {
                                getSharedImagesMethod = instantViewClass.getDeclaredMethod("getSharedImages", new Class[0]);
                            } catch (NoSuchMethodException unused) {
                                Log.w(TAG, "Failed to reflect new interface of getSharedImages");
                            }
                        }
                        // These handles are required: a NoSuchMethodException here ends setup
                        // before the flag is set.
                        destroyMethod = instantViewClass.getDeclaredMethod("destroy", new Class[0]);
                        setEventHandlerMethod = instantViewClass.getDeclaredMethod("setEventHandler", new Class[]{Handler.class});
                        instantViewConstructor = instantViewClass.getConstructor(new Class[]{Context.class, String.class, String.class});
                        reflectionsInitialized = true;
                    } else {
                        // Nothing is thrown here. Callers see a normal return while
                        // reflectionsInitialized is still false and the handles are still null.
                        Log.w(TAG, "Failed to reflect class of InstantView, please check!");
                    }
                }
            }
        }
    }

    /**
     * When the view allows calls from this thread, render is invoked directly. Otherwise
     * invokeRender is wrapped in a FutureTask for the task executor, and it reads the instance
     * fields when the task runs, not when it is queued.
     */
    private void renderInstantView(Object view) throws IllegalAccessException, InvocationTargetException {
        if (canInvokeInSubThread()) {
            renderMethod.invoke(view, new Object[]{this.jsFormBindingData, Integer.valueOf(this.width), Integer.valueOf(this.height), this.imageNames, this.imageSizes, this.imageFileDescriptors});
        } else {
            AbilityFormProxy.taskExecutor.runTask(new FutureTask<>(() -> invokeRender(view)));
        }
    }

    /**
     * Unlike renderInstantView, this passes the binding string as an argument, so its value is
     * fixed when the task is submitted.
     */
    private void renderLegacy(Object view, String bindingData) throws IllegalAccessException, InvocationTargetException {
        if (canInvokeInSubThread()) {
            renderLegacyMethod.invoke(view, bindingData);
        } else {
            AbilityFormProxy.taskExecutor.runTask(new FutureTask<>(() -> invokeRenderLegacy(view, bindingData)));
        }
    }

    /**
     * Calls initializeReflections first so that instantViewClass is set before the version checker
     * inspects it. A reflection failure is only logged, and the check still runs on whatever class
     * is stored.
     */
    private boolean canInvokeInSubThread() {
        if (!reflectionEnabled) {
            return false;
        }
        try {
            initializeReflections();
        } catch (ClassNotFoundException | NoSuchMethodException unused) {
            Log.e(TAG, "initializeReflections meet exception.");
        }
        if (AceVersionChecker.forClass(instantViewClass).supportsSubThreadCalls()) {
            Log.i(TAG, "ace support calling its methods in sub-thread");
            return true;
        }
        Log.i(TAG, "ace doesn't support calling its methods in sub-thread");
        return false;
    }

    /**
     * Uses the same dispatch rule as renderInstantView, for the update variant that also passes
     * the image arrays.
     */
    private void updateWithImageData(Object view) throws IllegalAccessException, InvocationTargetException {
        if (canInvokeInSubThread()) {
            updateWithImageDataMethod.invoke(view, new Object[]{this.jsFormBindingData, this.imageNames, this.imageSizes, this.imageFileDescriptors});
        } else {
            AbilityFormProxy.taskExecutor.runTask(new FutureTask<>(() -> invokeUpdateWithImageData(view)));
        }
    }

    private void updateLegacy(Object view, String bindingData) throws IllegalAccessException, InvocationTargetException {
        if (canInvokeInSubThread()) {
            updateLegacyMethod.invoke(view, bindingData);
        } else {
            AbilityFormProxy.taskExecutor.runTask(new FutureTask<>(() -> invokeUpdateLegacy(view, bindingData)));
        }
    }

    /**
     * On failure instantViewClass keeps its previous value, because Class.forName throws before
     * the assignment.
     */
    private static boolean tryLoadClass(String className) {
        try {
            instantViewClass = Class.forName(className);
            Log.i(TAG, "reflect success, class is: " + className);
            return true;
        } catch (ClassNotFoundException unused) {
            return false;
        }
    }

    /**
     * Fills the static reflection handles before the first view is built. Returns false only when
     * initializeReflections throws a checked reflection exception. The trace section is ended on
     * every path, including unchecked throwables, which are rethrown.
     */
    public static boolean preloadAceLibrary() {
        boolean loaded = false;
        try {
            TraceEx.traceBegin(TraceEx.getTraceTagView(), "preloadAceLibrary");
            Log.i(TAG, "preloadAceLibrary begin");
            initializeReflections();
            Log.i(TAG, "preloadAceLibrary succeed");
            loaded = true;
        } catch (NoSuchMethodException | ClassNotFoundException e) {
            Log.e(TAG, "preloadAceLibrary catch exception: " + e.getMessage());
        } catch (Throwable t) {
            TraceEx.traceEnd(TraceEx.getTraceTagView());
            throw t;
        }
        TraceEx.traceEnd(TraceEx.getTraceTagView());
        return loaded;
    }

    public static void setReflectionEnabled(boolean enabled) {
        reflectionEnabled = enabled;
    }

    /**
     * setJsFormModuleName replaces this value wholesale, so whichever of the two runs last decides
     * formConfig.
     */
    void setFormConfig(String formConfig) {
        this.formConfig = formConfig;
    }

    /**
     * Copies the current form source, design width and version fields into formConfigJson, then
     * serialises it into formConfig. Call it after readFromParcel has filled those fields;
     * otherwise their defaults (empty strings, zeros, false) are written. On a JSONException
     * formConfig keeps its previous value.
     */
    void setJsFormModuleName(String moduleName) {
        try {
            this.formConfigJson.put("jsFormModuleName", moduleName);
            this.formConfigJson.put("formSrc", this.formSrc);
            this.formConfigJson.put("designWidth", this.designWidth);
            this.formConfigJson.put("isAutoDesignWidth", this.isAutoDesignWidth);
            this.formConfigJson.put("versionCode", this.versionCode);
            this.formConfigJson.put("versionName", this.versionName);
            this.formConfigJson.put("compatibleVersion", this.compatibleVersion);
            this.formConfigJson.put("typeData", this.typeData);
            this.formConfig = this.formConfigJson.toString();
        } catch (JSONException unused) {
            Log.e(TAG, "setOpenHarmonyJsFormModuleName formName is error");
        }
    }

    private Intent createComponentIntent(String packageName, String abilityName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, abilityName));
        return intent;
    }

    /**
     * Renders first and only then tags the view with a session id, sent as the decimal string of
     * formId: for formId 42 the view gets "42". Negative ids, non-debug runs and a missing
     * setSessionID skip the tagging.
     */
    private View renderWithFormId(View view, long formId) throws InvocationTargetException, IllegalAccessException {
        if (renderMethod != null) {
            renderInstantView(view);
        } else {
            renderLegacy(view, this.jsFormBindingData);
        }
        if (debugEnabled && formId >= 0 && setSessionIdMethod != null) {
            Log.i(TAG, "renderWithFormId.invoke formId = " + formId);
            setSessionIdMethod.invoke(view, String.valueOf(formId));
        }
        return view;
    }

    /**
     * The invoke helpers are the bodies that the FutureTasks run; they declare Exception so they
     * fit a Callable.
     */
    private static Object invokeRenderLegacy(Object view, String bindingData) throws Exception {
        return renderLegacyMethod.invoke(view, bindingData);
    }

    private Object invokeRender(Object view) throws Exception {
        return renderMethod.invoke(view, new Object[]{this.jsFormBindingData, Integer.valueOf(this.width), Integer.valueOf(this.height), this.imageNames, this.imageSizes, this.imageFileDescriptors});
    }

    private static Object invokeUpdateLegacy(Object view, String bindingData) throws Exception {
        return updateLegacyMethod.invoke(view, bindingData);
    }

    private Object invokeUpdateWithImageData(Object view) throws Exception {
        return updateWithImageDataMethod.invoke(view, new Object[]{this.jsFormBindingData, this.imageNames, this.imageSizes, this.imageFileDescriptors});
    }

    /**
     * Runs only when the cache manager reports that cleaning is due and getSharedImages was
     * reflected. The names the live view returns are passed on, so the manager can keep images the
     * view still uses.
     */
    private void cleanUnusedPics(long formId, Context context) {
        try {
            if (!FormCacheManager.getInstance().shouldCleanUnusedPics(formId)) {
                return;
            }
            if (getSharedImagesMethod == null || context == null) {
                Log.e(TAG, "getSharedImages or context is null");
                return;
            }
            String[] sharedImages = (String[]) getSharedImagesMethod.invoke(this.instantView, new Object[0]);
            FormCacheManager.getInstance().cleanUnusedPics(formId, context, sharedImages);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.e(TAG, formId + " cleanUnusedPics catch exception: " + e.getMessage());
        }
    }

    /**
     * Caps font scaling at 1.45 only for modules that do not support large font scale; a null
     * module name or a missing setMaxFontScale leaves the view's scale unchanged.
     */
    private void setMaxFontScale(Context context, String moduleName, View view) {
        if (moduleName != null && setMaxFontScaleMethod != null && !FormAnimationHolder.supportsLargeFontScale(context, moduleName)) {
            try {
                setMaxFontScaleMethod.invoke(view, new Object[]{Float.valueOf(MAX_FONT_SCALE)});
            } catch (IllegalAccessException | InvocationTargetException e) {
                Log.e(TAG, "fail to update instant view max font scale: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Picks the route. Forms from system apps go through routeExplicit for any target. Other forms
     * may route only to components that isOhosComponent accepts, through routeImplicit, and the
     * rest are refused. A missing want object raises JSONException, and nothing starts.
     */
    private void handleRouterWant(Context context, JSONObject routerEvent, Form form) {
        String formBundleName = form.getBundleName();
        try {
            boolean isOhosComponent = isOhosComponent(routerEvent);
            JSONObject want = routerEvent.getJSONObject("want");
            if (isSystemApp(context, formBundleName)) {
                routeExplicit(want, form, context, isOhosComponent);
            } else if (isOhosComponent) {
                routeImplicit(want, form, context);
            } else {
                Log.w(TAG, "third party app not support router to notOHOS app");
            }
        } catch (JSONException e) {
            Log.w(TAG, "exception occur when router event parse want, err: " + e.getMessage());
        }
    }

    /**
     * Parses the image block: a count capped at 128, then for each image an optional index int, a
     * file descriptor, a size int and a name. Each descriptor is duplicated so that the map owns
     * its own copy. For example, a count of 2 with entries a and b fills the map with two pairs
     * and builds arrays of length 2.
     */
    private void readImageData(Parcel parcel, boolean hasImageIndex) {
        if (this.imageDataState != -1 && this.imageDataState != 0) {
            if (this.imageDataState != 1) {
                Log.e(TAG, "unexpected imageDataState: " + this.imageDataState);
                return;
            }
            int imageCount = parcel.readInt();
            // A count above 128 is rejected before anything is allocated, and the map and arrays
            // keep their previous values. A negative count skips the loop and produces empty
            // arrays.
            if (imageCount > PARAM_DATA_MAX) {
                Log.e(TAG, "unexpected imageDataNum: " + imageCount);
                return;
            }
            this.jsImageDataMap = new HashMap();
            for (int i = 0; i < imageCount; i++) {
                ParcelFileDescriptor parcelFileDescriptor;
                try {
                    if (hasImageIndex) {
                        parcel.readInt();
                    }
                    ParcelFileDescriptor descriptor = parcel.readFileDescriptor();
                    if (descriptor == null) {
                        // The size and name reads are not only for the message: they consume the
                        // rest of this entry, so the next iteration starts at the next image.
                        Log.e(TAG, "readFileDescriptor from parcel is null! data length is: " + parcel.readInt() + ", picName is: " + parcel.readString());
                        continue;
                    }
                    parcelFileDescriptor = descriptor.dup();
                } catch (IOException e) {
                    // The same two reads keep the parcel position aligned after a failed dup.
                    Log.e(TAG, "dup FileDescriptor fail! exception: " + e.toString() + " data length is: " + parcel.readInt() + ", picName is: " + parcel.readString());
                    continue;
                }
                Pair<ParcelFileDescriptor, Integer> imageData = Pair.create(parcelFileDescriptor, Integer.valueOf(parcel.readInt()));
                // A repeated name overwrites the earlier entry, so the arrays built below can be
                // shorter than imageCount.
                this.jsImageDataMap.put(parcel.readString(), imageData);
            }
            Log.i(TAG, "number of image data to add is " + imageCount);
            // Rebuilds the parallel arrays from the map in its iteration order, so positions
            // follow the HashMap, not the parcel order.
            if (this.jsImageDataMap != null) {
                int size = this.jsImageDataMap.size();
                this.imageNames = new String[size];
                this.imageFileDescriptors = new FileDescriptor[size];
                this.imageSizes = new int[size];
                int i = 0;
                for (Map.Entry<String, Pair<ParcelFileDescriptor, Integer>> entry : this.jsImageDataMap.entrySet()) {
                    this.imageNames[i] = entry.getKey();
                    this.imageFileDescriptors[i] = entry.getValue().first.getFileDescriptor();
                    this.imageSizes[i] = entry.getValue().second.intValue();
                    Log.i(TAG, "add data[" + i + "], size: " + this.imageSizes[i]);
                    i++;
                }
            }
        }
    }

    /**
     * The form id is stored twice: as an int under FORM_ID_KEY, and under the identity key in the
     * form that getFormId returns.
     */
    private void putFormExtras(Form form, Intent intent) {
        if (form == null || intent == null) {
            Log.e(TAG, "params cannot be null!");
            return;
        }
        intent.putExtra(AbilityFormUtils.FORM_ID_KEY, form.getFormIdAsInt());
        intent.putExtra("ohos.extra.param.key.form_identity", form.getFormId());
    }

    /**
     * Drops the form animation when it has no activity options for the target package, or when the
     * intent has no component. Starts directly when the target passes isOhosComponent and the
     * router manager allows it, or when LocalAbilityHelper says so; otherwise the helper's
     * startAbility is used. A usage record is added even when starting throws FormException.
     */
    private void startRouterAbility(Form form, boolean isOhosComponent, Intent intent, Context context) {
        if (form == null || intent == null || context == null) {
            Log.e(TAG, "params cannot be null!");
            return;
        }
        Log.i(TAG, "routerGo formId: " + form.getFormId());
        if (form.getAnimation() != null && (intent.getComponent() == null ? null
                : form.getAnimation().getActivityOptions(intent.getComponent().getPackageName())) == null) {
            Log.i(TAG, "return null, onGetAnimation no send bundleName");
            form.setFormAnimation(null);
        }
        try {
            if ((!isOhosComponent || !FormRouterManager.getInstance().canStartDirectly(intent)) && !LocalAbilityHelper.shouldStartDirectly(context)) {
                LocalAbilityHelper.startAbility(context, form, intent, isOhosComponent, 2);
            } else {
                LocalAbilityHelper.startAbilityDirectly(context, intent, isOhosComponent, form);
            }
        } catch (FormException e) {
            Log.e(TAG, "start local ability failed, err: " + e.getMessage());
        }
        TraceEx.traceBegin(TraceEx.getTraceTagView(), "addUsageRecordToBMS");
        FormUsageRecorder.addUsageRecord(form);
        TraceEx.traceEnd(TraceEx.getTraceTagView());
    }

    /**
     * Type 100 is a router event and type 101 a message event; any other value is only logged. A
     * router event within 300 ms of the last accepted one is dropped. Example: with the last event
     * accepted at 1000 ms, an event at 1200 ms is ignored, while one at 1300 ms is accepted and
     * becomes the new mark. An uptime at or below the mark is also accepted.
     */
    private void parseRouterEvent(String eventJson, int eventType, Context context, Form form) {
        if (eventType == 100) {
            TraceEx.traceBegin(TraceEx.getTraceTagView(), "parseRouterEvent");
            long uptimeMillis = SystemClock.uptimeMillis();
            if (uptimeMillis <= lastRouterEventTime || uptimeMillis - lastRouterEventTime >= 300) {
                lastRouterEventTime = uptimeMillis;
                // The proxy is only notified after a direct router attempt or a failure.
                boolean notifyHandled = true;
                try {
                    JSONObject routerEvent = new JSONObject(eventJson);
                    if (!routerEvent.isNull("want")) {
                        Log.i(TAG, "router event with want");
                        handleRouterWant(context, routerEvent, form);
                        notifyHandled = false;
                    } else if (routerEvent.isNull(PARAM_ABILITY_NAME)) {
                        Log.e(TAG, "param illegal, abilityName not exist");
                        notifyHandled = false;
                    } else {
                        boolean isOhosComponent = isOhosComponent(routerEvent);
                        String packageName;
                        if (isOhosComponent) {
                            packageName = form.getBundleName();
                        } else {
                            packageName = form.getRelatedBundleName();
                            if (TextUtils.isEmpty(packageName)) {
                                packageName = form.getPackageName();
                            }
                        }
                        // A route to a different package needs either a related bundle or a system
                        // app package; with neither, it is refused.
                        if (!isOhosComponent && TextUtils.isEmpty(form.getRelatedBundleName()) && !isSystemApp(context, packageName)) {
                            Log.w(TAG, "not system application, cannot mixture package router");
                            notifyHandled = false;
                        } else {
                            String abilityName = routerEvent.getString(PARAM_ABILITY_NAME);
                            Log.i(TAG, "router event, bundleName: " + packageName + ", abilityName: " + abilityName);
                            Intent intent = createComponentIntent(packageName, abilityName);
                            putFormExtras(form, intent);
                            // params is forwarded as one String extra; getString would throw for a
                            // missing key, hence the isNull test.
                            if (!routerEvent.isNull(PARAM_PARAMS)) {
                                intent.putExtra(PARAM_PARAMS, routerEvent.getString(PARAM_PARAMS));
                            }
                            startRouterAbility(form, isOhosComponent, intent, context);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "parse param failed, err: " + e.getMessage());
                } catch (SecurityException e) {
                    Log.e(TAG, "start ability failed, err: " + e.getMessage());
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "start ability failed, err: " + e.getMessage());
                }
                if (notifyHandled) {
                    AbilityFormProxy.getInstance().onFormEventHandled(form);
                }
            } else {
                Log.i(TAG, "The time interval between current router event and the previous is less than 300ms, ignore current");
            }
            TraceEx.traceEnd(TraceEx.getTraceTagView());
        } else if (eventType == 101) {
            try {
                String message = new JSONObject(eventJson).getString(PARAM_PARAMS);
                Intent intent = new Intent();
                intent.putExtra("ohos.extra.param.key.message", message);
                if (form != null) {
                    Log.i(TAG, "requestForm formId: " + form.getFormId());
                    AbilityFormProxy.getInstance().requestForm(form.getFormId(), intent);
                }
            } catch (JSONException | FormException unused) {
                Log.e(TAG, "parse param failed");
            }
            AbilityFormProxy.getInstance().onFormEventHandled(form);
        } else {
            Log.e(TAG, "wrong event type");
        }
    }

    /**
     * Copies the optional want fields onto the intent, skipping empty strings and JSON nulls. A
     * JSONException stops the copying, so fields applied before the failing one stay set.
     */
    private void applyWantContent(JSONObject want, Intent intent) {
        if (want == null || intent == null) {
            Log.e(TAG, "params cannot be null!");
            return;
        }
        try {
            if (!want.isNull("action") && !want.getString("action").isEmpty()) {
                intent.setAction(want.getString("action"));
            }
            if (!want.isNull("uri") && !want.getString("uri").isEmpty()) {
                // When a type follows, it is set together with this data so both are kept.
                intent.setData(Uri.parse(want.getString("uri")));
            }
            if (!want.isNull("type") && !want.getString("type").isEmpty()) {
                if (intent.getData() != null) {
                    intent.setDataAndType(intent.getData(), want.getString("type"));
                } else {
                    intent.setType(want.getString("type"));
                }
            }
            // The flag value is added to the intent's existing flags, not put in their place.
            if (!want.isNull("flag")) {
                intent.addFlags(want.getInt("flag"));
            }
            // Each entity string becomes an intent category.
            if (!want.isNull("entities")) {
                JSONArray entities = want.getJSONArray("entities");
                for (int i = 0; i < entities.length(); i++) {
                    intent.addCategory(entities.getString(i));
                }
            }
            // Each parameter becomes a String extra under its own key, overwriting any extra
            // already stored under that key.
            if (!want.isNull("parameters")) {
                JSONObject parameters = want.getJSONObject("parameters");
                Iterator<String> keys = parameters.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    intent.putExtra(key, parameters.getString(key));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "get want content failed, err: " + e.getMessage());
        }
    }

    /**
     * Requires a non-empty abilityName and a target bundle equal to the form's own; a bundleName
     * in the want may only repeat it. The resulting intent is always started with isOhosComponent
     * true.
     */
    private void routeImplicit(JSONObject want, Form form, Context context) {
        try {
            if (want.isNull(PARAM_ABILITY_NAME) || want.getString(PARAM_ABILITY_NAME).isEmpty()) {
                Log.e(TAG, "third party form not support implicit router");
                return;
            }
            String formBundleName = form.getBundleName();
            String abilityName = want.getString(PARAM_ABILITY_NAME);
            String targetBundleName = form.getBundleName();
            if (!want.isNull("bundleName")) {
                targetBundleName = want.getString("bundleName");
            }
            if (!targetBundleName.equals(formBundleName)) {
                Log.e(TAG, "third party form not support router to other App");
                return;
            }
            Intent intent = createComponentIntent(targetBundleName, abilityName);
            putFormExtras(form, intent);
            applyWantContent(want, intent);
            startRouterAbility(form, true, intent, context);
        } catch (JSONException e) {
            Log.e(TAG, "get json value failed, err: " + e.getMessage());
        }
    }

    /**
     * A missing or empty abilityName, or a JSON failure while reading it, leaves an intent with no
     * component, so the start relies on the action, data, type and categories copied from the
     * want. When the want names no bundle, the form's bundle is used.
     */
    private void routeExplicit(JSONObject want, Form form, Context context, boolean isOhosComponent) {
        Intent intent = null;
        try {
            if (!(want.isNull(PARAM_ABILITY_NAME) || want.getString(PARAM_ABILITY_NAME).isEmpty())) {
                String abilityName = want.getString(PARAM_ABILITY_NAME);
                String targetBundleName = form.getBundleName();
                if (!want.isNull("bundleName")) {
                    targetBundleName = want.getString("bundleName");
                }
                intent = createComponentIntent(targetBundleName, abilityName);
                Log.i(TAG, "explicit router event, bundleName: " + targetBundleName + ", abilityName: " + abilityName);
            }
        } catch (JSONException e) {
            Log.e(TAG, "get json value failed, err: " + e.getMessage());
        }
        if (intent == null) {
            intent = new Intent();
        }
        putFormExtras(form, intent);
        applyWantContent(want, intent);
        startRouterAbility(form, isOhosComponent, intent, context);
    }

    /**
     * Counts both preinstalled system packages and updated system packages. An unknown package, a
     * null context or a missing package manager all give false.
     */
    private boolean isSystemApp(Context context, String packageName) {
        if (context != null && context.getPackageManager() != null) {
            try {
                int flags = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.flags;
                if ((flags & ApplicationInfo.FLAG_SYSTEM) > 0 || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0) {
                    return true;
                }
                return false;
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "cannot judge is system application: " + e.getMessage());
                return false;
            }
        } else {
            Log.w(TAG, "context is null or get package manager failed");
            return false;
        }
    }

    /**
     * Returns true unless notHarmonyOsComponent or notOHOSComponent is present and true; absent or
     * null keys count as false. A non-boolean value throws JSONException to the caller.
     */
    private boolean isOhosComponent(JSONObject routerEvent) throws JSONException {
        boolean harmonyOsComponent = routerEvent.isNull("notHarmonyOsComponent") || !routerEvent.getBoolean("notHarmonyOsComponent");
        if (routerEvent.isNull("notOHOSComponent") || !routerEvent.getBoolean("notOHOSComponent")) {
            return harmonyOsComponent;
        }
        return false;
    }

    public void setForm(Form form) {
        this.form = form;
    }

    /**
     * Returns the cached view when there is one, so density and formId matter only on first
     * creation. A positive density selects the constructor that takes a boxed Float density;
     * otherwise the three-argument constructor is used. Both paths cap the font scale, render and
     * store the view. Any reflection failure returns null and leaves instantView unset.
     */
    public View getInstantView(Context context, String moduleName, float density, long formId) {
        if (this.instantView != null) {
            return this.instantView;
        }
        try {
            TraceEx.traceBegin(TraceEx.getTraceTagView(), "getInstantView, formId: " + formId);
            initializeReflections();
            Log.i(TAG, "start get instantView, density: " + density);
            if (density > 0.0f) {
                if (instantViewClass == null) {
                    Log.e(TAG, "instantViewClass is null");
                    return null;
                }
                // The lookup uses Float.class, not the primitive type, so it matches only a
                // constructor that declares a boxed Float parameter.
                instantViewConstructorWithScale = instantViewClass.getConstructor(new Class[]{Context.class, String.class, String.class, Float.class});
                Object view = instantViewConstructorWithScale.newInstance(new Object[]{context, this.bundleName, this.formConfig, Float.valueOf(density)});
                if (!(view instanceof View)) {
                    Log.e(TAG, "instant view is not view class");
                    return null;
                }
                setMaxFontScale(context, moduleName, (View) view);
                this.instantView = renderWithFormId((View) view, formId);
                return this.instantView;
            }
            // If reflection did not finish, instantViewConstructor is null and null is returned.
            if (instantViewConstructor == null) {
                Log.e(TAG, "instantViewConstructor is null");
                return null;
            }
            Object view = instantViewConstructor.newInstance(new Object[]{context, this.bundleName, this.formConfig});
            if (!(view instanceof View)) {
                Log.e(TAG, "instant view is not view class");
                return null;
            }
            setMaxFontScale(context, moduleName, (View) view);
            this.instantView = renderWithFormId((View) view, formId);
            return this.instantView;
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            Log.e(TAG, "fail to create instant view class: " + e.getMessage());
            return null;
        } finally {
            TraceEx.traceEnd(TraceEx.getTraceTagView());
        }
    }

    /**
     * Always builds a fresh view, replacing instantView without destroying the previous one. It
     * renders through renderInstantView and sets no session id.
     */
    public View upgradeInstantView(Context context, String moduleName) {
        try {
            initializeReflections();
            if (instantViewConstructor == null) {
                Log.e(TAG, "instantViewConstructor is null");
                return null;
            }
            Object view = instantViewConstructor.newInstance(new Object[]{context, this.bundleName, this.formConfig});
            if (!(view instanceof View)) {
                return null;
            }
            setMaxFontScale(context, moduleName, (View) view);
            renderInstantView(view);
            this.instantView = (View) view;
            return this.instantView;
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            Log.e(TAG, "fail to invoke instant view upgrade method: " + e.getMessage());
            return null;
        }
    }

    public void setInstantView(View view) {
        this.instantView = view;
    }

    /**
     * Returns false when the view class could not be loaded.
     */
    public boolean isInstantView(View view) {
        try {
            initializeReflections();
            if (instantViewClass == null) {
                return false;
            }
            return instantViewClass.isInstance(view);
        } catch (ClassNotFoundException | NoSuchMethodException unused) {
            Log.e(TAG, "fail to judgments instanceof instantView");
            return false;
        }
    }

    /**
     * Prefers the update that carries the image arrays; when neither update method was reflected,
     * only an error is logged. The trace section is closed on every path.
     */
    public void updateInstantView(long formId) {
        if (this.instantView == null) {
            Log.e(TAG, "fail to update instant view due to view is null");
            return;
        }
        if (debugEnabled) {
            Log.i(TAG, formId + " update instant view due to view: " + this.jsFormBindingData);
        }
        try {
            TraceEx.traceBegin(TraceEx.getTraceTagView(), "update the view");
            initializeReflections();
            if (updateWithImageDataMethod != null) {
                Log.i(TAG, "updateWithImageData != null");
                updateWithImageData(this.instantView);
            } else if (updateLegacyMethod != null) {
                Log.i(TAG, "update != null");
                updateLegacy(this.instantView, this.jsFormBindingData);
            } else {
                Log.e(TAG, "fail to find any matching instant view update method");
            }
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException unused) {
            Log.e(TAG, "fail to invoke instant view update method");
        } catch (Throwable t) {
            TraceEx.traceEnd(TraceEx.getTraceTagView());
            throw t;
        }
        TraceEx.traceEnd(TraceEx.getTraceTagView());
    }

    /**
     * Renders the existing view again and then pushes an update, so both receive the current
     * binding data and images. Streams loaded from the cache are closed afterwards on every path,
     * because the descriptors they back are handed to render and update first.
     */
    public void reCreateInstantView(long formId) {
        if (this.instantView == null) {
            Log.e(TAG, "reCreateInstantView, view is null");
            return;
        }
        try {
            TraceEx.traceBegin(TraceEx.getTraceTagView(), "reCreateInstantView, formId is " + formId);
            initializeReflections();
            this.instantView = renderWithFormId(this.instantView, formId);
            updateInstantView(formId);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            Log.e(TAG, "reCreateInstantView catch exception: " + e.getClass() + ", " + e.getMessage());
            if (debugEnabled) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
            closeFileInputStreams(formId);
            TraceEx.traceEnd(TraceEx.getTraceTagView());
            throw t;
        }
        closeFileInputStreams(formId);
        TraceEx.traceEnd(TraceEx.getTraceTagView());
    }

    void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    /**
     * The handler runs on the event looper. The form stored here wins over the argument only for
     * its animation, and the router target is always targetForm.
     */
    public void setEventHandler(final Context context, final Form targetForm) {
        if (this.instantView == null) {
            Log.e(TAG, "fail to setEventHandler due to view is null");
        } else if (context == null || targetForm == null) {
            Log.e(TAG, "fail to setEventHandler due to context or form is null");
        } else {
            // The stored form is set only when there is none yet, so later calls keep the form
            // stored first for animation lookups.
            if (this.form == null) {
                this.form = targetForm;
            }
            // The view posts the messages: message.what carries the event type and message.obj the
            // event JSON, and payloads that are not Strings are ignored.
            Object[] handlerArgs = {new Handler(LocalAbilityHelper.getEventLooper()) {
                @Override
                public void handleMessage(Message message) {
                    if (InstantProvider.this.form != null) {
                        new StringBuilder("user form animation is ")
                                .append(InstantProvider.this.form.getAnimation() == null ? "null" : "not null");
                        targetForm.setFormAnimation(InstantProvider.this.form.getAnimation());
                    }
                    Object payload = message.obj;
                    if (payload instanceof String) {
                        String eventJson = (String) payload;
                        int eventType = message.what;
                        Log.i(InstantProvider.TAG, "event type is: " + eventType);
                        InstantProvider.this.parseRouterEvent(eventJson, eventType, context, targetForm);
                    }
                }
            }};
            try {
                initializeReflections();
                // handlerArgs is the argument array for setEventHandler and holds the handler as
                // its only argument.
                setEventHandlerMethod.invoke(this.instantView, handlerArgs);
                Log.i(TAG, "setEventHandler handler: true formId: " + targetForm.getFormId());
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException unused) {
                Log.e(TAG, "fail to invoke setEventHandler method");
            }
        }
    }

    /**
     * Only calls the reflected destroy; it neither clears instantView nor releases image
     * descriptors.
     */
    public void destroyInstantView() {
        if (this.instantView == null) {
            Log.e(TAG, "fail to destroy instant view due to view is null");
            return;
        }
        try {
            initializeReflections();
            destroyMethod.invoke(this.instantView, new Object[0]);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            Log.e(TAG, "fail to invoke instant view destroy method: " + e.getMessage());
        }
    }

    /**
     * Only the six-argument render uses these; the legacy render does not receive them.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public String getBundleName() {
        return this.bundleName;
    }

    public String getFormConfig() {
        return this.formConfig;
    }

    public Form getForm() {
        return this.form;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    /**
     * Follows the order the Parcel constructor reads. Image entries are written as descriptor,
     * size and name with no index, which matches readImageData with hasImageIndex false.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (parcel != null) {
            parcel.writeString(this.formConfig);
            parcel.writeString(this.bundleName);
            parcel.writeInt(this.isRecycled ? 1 : 0);
            parcel.writeInt(this.isRouterEnabled ? 1 : 0);
            parcel.writeString(this.jsFormBindingData);
            parcel.writeInt(this.imageDataState);
            if (this.imageDataState != -1 && this.imageDataState != 0) {
                if (this.imageDataState != 1) {
                    Log.e(TAG, "unexpected imageDataState: " + this.imageDataState);
                } else if (this.jsImageDataMap == null || this.jsImageDataMap.isEmpty()) {
                    Log.e(TAG, "jsImageDataMap is null or empty when IMAGE_DATA_STATE_ADDED");
                } else {
                    parcel.writeInt(this.jsImageDataMap.size());
                    for (Map.Entry<String, Pair<ParcelFileDescriptor, Integer>> entry : this.jsImageDataMap.entrySet()) {
                        parcel.writeFileDescriptor(entry.getValue().first.getFileDescriptor());
                        parcel.writeInt(entry.getValue().second.intValue());
                        parcel.writeString(entry.getKey());
                    }
                    Log.i(TAG, "Done add image data to parcel, number of image is : " + this.jsImageDataMap.size());
                }
            }
        }
    }

    /**
     * Reads the layout used by CREATOR_OH. formConfig is not read here; setJsFormModuleName builds
     * it later from the fields set below. isRecycled and isRouterEnabled keep their defaults.
     */
    public boolean readFromParcel(Parcel parcel) {
        if (parcel == null) {
            return false;
        }
        // Rewrites every /bundles/ segment of the path: for example, "a/bundles/b" becomes
        // "a/ohos_data/app/el1/bundle/public/b".
        this.bundleName = parcel.readString().replaceAll("/bundles/", "/ohos_data/app/el1/bundle/public/");
        this.jsFormBindingData = parcel.readString();
        StringBuilder sb = new StringBuilder();
        sb.append("InstantProvider create come, jsFormBindingData size is ");
        sb.append(this.jsFormBindingData == null ? 0 : this.jsFormBindingData.length());
        Log.i(TAG, sb.toString());
        this.formSrc = parcel.readString();
        this.designWidth = parcel.readInt();
        this.isAutoDesignWidth = parcel.readInt() != 0;
        this.versionCode = parcel.readInt();
        this.versionName = parcel.readString();
        this.compatibleVersion = parcel.readInt();
        this.typeData = parcel.readInt();
        // Skip fields this provider does not use.
        parcel.readInt();
        parcel.readInt();
        parcel.readString();
        // A flag value of 1 means one more int follows; both are consumed to reach the image
        // state.
        if (parcel.readInt() == 1) {
            parcel.readInt();
        }
        this.imageDataState = parcel.readInt();
        // Passes true because this layout puts an index int before each image, which readImageData
        // reads and discards.
        readImageData(parcel, true);
        return true;
    }

    /**
     * Replaces the binding data, image arrays and stream list with the cached entry for formId;
     * jsImageDataMap is not touched. A null context or a missing cache entry returns false and
     * leaves all fields as they were.
     */
    public boolean loadFormCache(long formId, Context context, boolean isWithImages) {
        if (context == null) {
            Log.e(TAG, "loadFormCache, context is null");
            return false;
        }
        FormCacheData cacheData = FormCacheManager.getInstance().loadFormCache(formId, context, isWithImages);
        if (cacheData == null) {
            return false;
        }
        this.jsFormBindingData = cacheData.jsFormBindingData;
        this.imageSizes = cacheData.imageSizes;
        this.imageNames = cacheData.imageNames;
        this.imageFileDescriptors = cacheData.imageFileDescriptors;
        this.fileInputStreams = cacheData.fileInputStreams;
        StringBuilder sb = new StringBuilder();
        sb.append(formId);
        sb.append(" loadFormCache, pic num is ");
        FileDescriptor[] descriptors = this.imageFileDescriptors;
        sb.append(descriptors == null ? 0 : descriptors.length);
        Log.i(TAG, sb.toString());
        return true;
    }

    /**
     * Closes each duplicated descriptor in the map, logging a failure rather than throwing, then
     * empties the map so that a second call does nothing. The parallel arrays are left as they
     * are.
     */
    void closeImageDescriptors() throws IOException {
        if (this.jsImageDataMap != null && !this.jsImageDataMap.isEmpty()) {
            for (Map.Entry<String, Pair<ParcelFileDescriptor, Integer>> entry : this.jsImageDataMap.entrySet()) {
                ParcelFileDescriptor descriptor = entry.getValue().first;
                if (descriptor != null) {
                    try {
                        descriptor.close();
                        Log.i(TAG, "close file descriptors in map, picName: " + entry.getKey() + ", data size: " + entry.getValue().second);
                    } catch (IOException e) {
                        Log.e(TAG, "close FileDescriptor fail! picName: " + entry.getKey() + ", data size: " + entry.getValue().second + ", fail reason: " + e.toString());
                    }
                } else {
                    Log.e(TAG, "fd in map is null, picName: " + entry.getKey() + ", data size: " + entry.getValue().second);
                }
            }
            Log.i(TAG, "Done close file descriptors in map, number of fd closed is " + this.jsImageDataMap.size());
            this.jsImageDataMap.clear();
        }
    }

    /**
     * A close failure is logged and the loop continues; the list is dropped afterwards, so
     * repeated calls do nothing.
     */
    public void closeFileInputStreams(long formId) {
        if (this.fileInputStreams == null) {
            return;
        }
        for (FileInputStream fileInputStream : this.fileInputStreams) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException unused) {
                    Log.e(TAG, formId + " closeFileInputStreams failed");
                }
            }
        }
        this.fileInputStreams = null;
    }

    /**
     * Works like loadFormCache, but asks the cache manager for its latest entry for formId and
     * takes no image flag.
     */
    public boolean loadLastedFormCache(long formId, Context context) {
        if (context == null) {
            Log.e(TAG, "loadLastedFormCache, context is null");
            return false;
        }
        FormCacheData cacheData = FormCacheManager.getInstance().loadLastedFormCache(formId, context);
        if (cacheData == null) {
            return false;
        }
        this.jsFormBindingData = cacheData.jsFormBindingData;
        this.imageSizes = cacheData.imageSizes;
        this.imageNames = cacheData.imageNames;
        this.imageFileDescriptors = cacheData.imageFileDescriptors;
        this.fileInputStreams = cacheData.fileInputStreams;
        StringBuilder sb = new StringBuilder();
        sb.append(formId);
        sb.append(" loadLastedFormCache, pic num is ");
        FileDescriptor[] descriptors = this.imageFileDescriptors;
        sb.append(descriptors == null ? 0 : descriptors.length);
        Log.i(TAG, sb.toString());
        return true;
    }

    /**
     * Unused pictures are cleaned before the view is suspended, while getSharedImages can still
     * report what the view holds. The trace section ends in finally, so the early return after a
     * successful suspend also closes it.
     */
    public void suspend(long formId, Context context) {
        if (this.instantView == null) {
            Log.e(TAG, formId + " suspend failed due to view is null");
            return;
        }
        try {
            TraceEx.traceBegin(TraceEx.getTraceTagView(), "suspend, formId is " + formId);
            initializeReflections();
            cleanUnusedPics(formId, context);
            if (suspendMethod != null) {
                suspendMethod.invoke(this.instantView, new Object[0]);
                Log.i(TAG, formId + " suspend succeed");
                return;
            }
            Log.e(TAG, formId + " suspend failed due to method is null");
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            Log.e(TAG, formId + " suspend catch exception: " + e.getMessage());
        } finally {
            TraceEx.traceEnd(TraceEx.getTraceTagView());
        }
    }

    /**
     * Cleaning, when requested, runs before saving, so the cache is first pruned against the live
     * view. The saved entry holds the current binding data and image arrays, with no stream list.
     */
    public void saveFormCache(long formId, Context context, boolean isCleanPics) {
        if (context == null) {
            Log.e(TAG, "saveFormCache, context is null");
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(formId);
        sb.append(" saveFormCache, pic num is ");
        FileDescriptor[] descriptors = this.imageFileDescriptors;
        sb.append(descriptors == null ? 0 : descriptors.length);
        Log.i(TAG, sb.toString());
        if (isCleanPics) {
            cleanUnusedPics(formId, context);
        }
        FormCacheData formCacheData = new FormCacheData(this.jsFormBindingData, this.imageSizes, this.imageNames, this.imageFileDescriptors, null);
        FormCacheManager.getInstance().saveFormCache(formId, context, formCacheData);
    }

    public void deleteFormCache(long formId, Context context) {
        if (context == null) {
            Log.e(TAG, "deleteFormCache, context is null");
        } else {
            FormCacheManager.getInstance().deleteFormCache(formId, context);
        }
    }

    public boolean isRecycled() {
        return this.isRecycled;
    }

    public boolean isRouterEnabled() {
        return this.isRouterEnabled;
    }
}
