/*
 * Form carries one service card's identity (id, bundle, module, ability and form names) together
 * with its rendering payload, which is either a RemoteViews or an InstantProvider. Two parcel
 * formats exist. CREATOR goes through the Form(Parcel) constructor, which reads fields in the same
 * order that writeToParcel writes them. CREATOR_LEGACY goes through readFromParcel, which expects
 * a shorter layout ending in an InstantProvider read by InstantProvider.CREATOR_OH. Equality and
 * hashing depend only on formId, so two instances with the same id but different payloads count as
 * the same card in sets and maps.
 */
package com.huawei.ohos.localability;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.huawei.ohos.localability.base.form.FormLogBuilder;

import java.util.Objects;

/**
 * 服务卡片信息
 */
public class Form implements Parcelable {
    private long formId;

    private String bundleName;

    private String relatedBundleName;

    private String packageName;

    private String moduleName;

    private String abilityName;

    private String formName;

    private boolean visible;

    private boolean temporary;

    /**
     * Package-private so that code in the same package can set it. When it is non-null,
     * writeToParcel sends it under tag 1 and the instantProvider is not written at all.
     */
    RemoteViews remoteViews;

    private View view;

    /**
     * Stays 0 for forms built by the constructors taking an id or nothing. Form(Parcel) falls back
     * to 1 when the incoming bundle has no DIMENSION entry.
     */
    private int dimension;

    /**
     * Filled only from the FORM_INDEX bundle key in Form(Parcel). writeToParcel does not put that
     * key, so a form written and read back through CREATOR ends up with 0.
     */
    private long formIndex = 0L;

    private int callbackErrorCode;

    private FormAnimation animation;

    /**
     * None of the parcel readers assign this, so forms read from a parcel report JAVA unless
     * setFormType is called afterwards.
     */
    private FormInfo.FormType formType = FormInfo.FormType.JAVA;

    private boolean updated = false;

    private boolean versionUpgrade;

    // -1 表示未设置状态
    int state = -1;

    /**
     * getProviderName and getProviderModuleName read from this and return an empty string while it
     * is null.
     */
    private InstantProvider instantProvider;

    private Form() {}

    /**
     * Returns false in three cases: form is null; any of bundleName, abilityName, formName or
     * moduleName is null or empty; formId is not positive. For example, a form with all four names
     * set but formId 0 fails the last check. The info log prints the whole form before any check
     * runs.
     */
    public static boolean isFormValid(Form form) {
        if (form == null) {
            Log.e("Form", "form is null.");
            return false;
        }
        Log.i("Form", FormLogBuilder.newBuilder("form is").append(form.toString()).toString());
        if (TextUtils.isEmpty(form.bundleName) || TextUtils.isEmpty(form.abilityName) ||
            TextUtils.isEmpty(form.formName) || TextUtils.isEmpty(form.moduleName)) {
            Log.e("Form", FormLogBuilder.newBuilder("form param error, form is ").append(form.toString()).toString());
            return false;
        }
        if (form.formId <= 0) {
            Log.e("Form", FormLogBuilder.newBuilder("form param error, form is ").append(form.toString()).toString());
            return false;
        }
        return true;
    }

    public String getProviderName() {
        return instantProvider != null ? instantProvider.getFormConfig() : "";
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getState() {
        return state;
    }

    public String getRelatedBundleName() {
        return relatedBundleName;
    }

    public boolean isVersionUpgrade() {
        return versionUpgrade;
    }

    public View getView() {
        return this.view;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isTemporary() {
        return temporary;
    }

    /**
     * Legacy layout: formId, formName, bundleName, abilityName, moduleName, then temporary as an
     * int, then the provider. This order differs from writeToParcel, so only data in this layout
     * can be read here.
     */
    public void readFromParcel(Parcel parcel) {
        if (parcel == null) {
            return;
        }
        formId = parcel.readLong();
        formName = parcel.readString();
        bundleName = parcel.readString();
        abilityName = parcel.readString();
        moduleName = parcel.readString();
        // The legacy layout has no separate package name, so the bundle name is used for it.
        packageName = bundleName;
        temporary = parcel.readInt() != 0;
        // Any nonzero int counts as temporary. The provider's JS module name is set to the form
        // name right after it is read.
        instantProvider = InstantProvider.CREATOR_OH.createFromParcel(parcel);
        instantProvider.setJsFormModuleName(formName);
    }

    public static final Parcelable.Creator<Form> CREATOR_LEGACY = new Parcelable.Creator<Form>() {
        @Override
        public Form createFromParcel(Parcel parcel) {
            Form form = new Form();
            form.readFromParcel(parcel);
            return form;
        }

        @Override
        public Form[] newArray(int size) {
            // Array sizes outside 0 to 256 are refused with a log entry and a null return instead
            // of an array.
            if (size < 0 || size > 256) {
                Log.e("Form", "size: " + size + " is minus or over limit 256");
                return null;
            }
            return new Form[size];
        }
    };

    /**
     * 设置卡片动画实例
     *
     * @param animation 卡片动画实例
     */
    public void setFormAnimation(FormAnimation animation) {
        this.animation = animation;
    }

    public void setVersionUpgrade(boolean versionUpgrade) {
        this.versionUpgrade = versionUpgrade;
    }

    long getFormIndex() {
        return formIndex;
    }

    void setFormId(long formId) {
        this.formId = formId;
    }

    void setView(View view) {
        this.view = view;
    }

    void setFormType(FormInfo.FormType type) {
        this.formType = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    void setInstantProvider(InstantProvider instantProvider) {
        this.instantProvider = instantProvider;
    }

    /**
     * Only formId is compared; names, state and payload are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof Form)) {
            return false;
        }

        // if equal
        if (this == obj) {
            return true;
        }

        Form otherForm = (Form) obj;
        return formId == otherForm.formId;
    }

    void setAbilityName(String abilityName) {
        this.abilityName = abilityName;
    }

    void setUpdated(boolean updated) {
        this.updated = updated;
    }

    InstantProvider getInstantProvider() {
        return instantProvider;
    }

    /**
     * Hashes formId alone, which matches equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(formId);
    }

    void setFormIndex(long formIndex) {
        this.formIndex = formIndex;
    }

    void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    RemoteViews getRemoteViews() {
        return remoteViews;
    }

    void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    void setRelatedBundleName(String relatedBundleName) {
        this.relatedBundleName = relatedBundleName;
    }

    boolean isUpdated() {
        return updated;
    }

    boolean isVisibleFlag() {
        return visible;
    }

    public String getAbilityName() {
        return abilityName;
    }

    public FormAnimation getAnimation() {
        return animation;
    }

    public String getBundleName() {
        return bundleName;
    }

    public int getDimension() {
        return dimension;
    }

    @Override
    public String toString() {
        return "{formId:" + formId + ",bundleName:" + bundleName + ",moduleName:" + moduleName + ",abilityName:"
            + abilityName + ",formName:" + formName + ",formIndex:" + formIndex + ",dimension:" + dimension
            + ",formType:" + formType + "}";
    }

    public int getCallbackErrorCode() {
        return callbackErrorCode;
    }

    /**
     * 获取标识服务卡片的唯一ID
     *
     * @return {@link int} 唯一标识服务卡片
     */
    @Deprecated
    public int getFormIdAsInt() {
        // A narrowing cast that keeps only the low 32 bits. For example, 4294967297L becomes 1.
        return (int) formId;
    }

    /**
     * 返回卡片名字
     *
     * @return {@link String} 返回卡片名字
     */
    public String getFormName() {
        return formName;
    }

    /**
     * 将服务卡片数据从对象转成包
     *
     * @param parcel parcel
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (parcel == null) {
            return;
        }

        // Form(Parcel) reads these fields in exactly this order, so both methods must change
        // together.
        parcel.writeLong(formId);
        parcel.writeString(bundleName);
        parcel.writeString(packageName);
        parcel.writeString(abilityName);
        parcel.writeString(formName);
        parcel.writeInt(state);
        // Writes a boolean on Android Q and later and an int 1/0 before Q, mirroring the read
        // branch in Form(Parcel).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            parcel.writeBoolean(temporary);
        } else {
            parcel.writeInt(temporary ? 1 : 0);
        }
        // Extra fields go into a Bundle that the reader looks up by key. FORM_INDEX and
        // VERSION_UPGRADE are not put here, so the reader falls back to 0 and false for them.
        Bundle bundle = new Bundle();
        bundle.putString("RELATED_BUNDLE_NAME", relatedBundleName);
        bundle.putInt("DIMENSION", dimension);
        bundle.putString("MODULE_NAME", moduleName);
        bundle.putInt("callbackErrorCode", callbackErrorCode);
        parcel.writeBundle(bundle);

        // A trailing tag selects the payload: 1 means a Bundle holding the RemoteViews, 2 means
        // the InstantProvider, 0 means neither.
        if (remoteViews != null) {
            parcel.writeInt(1);
            bundle = new Bundle();
            bundle.putParcelable("REMOTE_VIEW", remoteViews);
            parcel.writeBundle(bundle);
        } else if (instantProvider != null) {
            parcel.writeInt(2);
            parcel.writeParcelable(instantProvider, flags);
        } else {
            parcel.writeInt(0);
        }
    }

    /**
     * Gets FormType
     *
     * @return The formType of a form.
     */
    public FormInfo.FormType getFormType() {
        return formType;
    }

    /**
     * 得到{@link #formId formId}
     *
     * @return formId 返回{@link #formId formId}
     */
    public long getFormId() {
        return formId;
    }

    /**
     * provider name
     *
     * @return provider name
     */
    public String getProviderModuleName() {
        return instantProvider != null ? instantProvider.getBundleName() : "";
    }

    /**
     * 服务卡片构造函数
     *
     * @param formId 标识服务卡片的ID
     */
    Form(long formId) {
        this.formId = formId;
    }

    /**
     * 服务卡片构造函数
     *
     * @param parcel 标识包
     */
    public Form(Parcel parcel) {
        // With a null parcel every field keeps its default, including state -1 and formId 0.
        if (parcel == null) {
            return;
        }

        formId = parcel.readLong();
        bundleName = parcel.readString();
        packageName = parcel.readString();
        abilityName = parcel.readString();
        formName = parcel.readString();
        // The value -1 marks "not set", so the field keeps its default in that case.
        int localState = parcel.readInt();
        if (localState != -1) {
            state = localState;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            temporary = parcel.readBoolean();
        } else {
            temporary = parcel.readInt() != 0;
        }
        // Passes Form's class loader so that bundle values can be unparcelled with classes this
        // package knows.
        Bundle bundle = parcel.readBundle(Form.class.getClassLoader());
        if (bundle != null) {
            relatedBundleName = bundle.getString("RELATED_BUNDLE_NAME");
            formIndex = bundle.getLong("FORM_INDEX", 0);
            dimension = bundle.getInt("DIMENSION", 1);
            moduleName = bundle.getString("MODULE_NAME");
            callbackErrorCode = bundle.getInt("callbackErrorCode");
            versionUpgrade = bundle.getBoolean("VERSION_UPGRADE", false);
        }

        // Reads the payload tag written at the end of writeToParcel. For tag 2,
        // Parcel.writeParcelable first writes the provider's class name as a string, which is why
        // one string is read and discarded before InstantProvider.CREATOR reads the provider
        // itself. Any other tag leaves both payload fields null.
        int flag = parcel.readInt();
        if (flag == 1) {
            bundle = parcel.readBundle();
            if (bundle != null) {
                Object remoteView = bundle.get("REMOTE_VIEW");
                // The instanceof check leaves remoteViews null if the bundle entry is missing or
                // has another type.
                if (remoteView instanceof RemoteViews) {
                    remoteViews = (RemoteViews) remoteView;
                }
            }
        } else if (flag == 2) {
            // 跳过类名
            parcel.readString();
            instantProvider = InstantProvider.CREATOR.createFromParcel(parcel);
        }
    }

    /**
     * 服务卡片实例的拷贝
     *
     * @param other 另一个服务卡片实例
     */
    public Form(Form other) {
        // Copies the id, names, state, temporary flag, index, dimension, error code and payload.
        // The view, animation, formType, visible, updated and versionUpgrade fields keep their
        // defaults.
        if (other == null) {
            return;
        }

        this.formId = other.formId;
        this.bundleName = other.bundleName;
        this.packageName = other.packageName;
        this.abilityName = other.abilityName;
        this.formName = other.formName;
        // The same RemoteViews reference is shared with the source form.
        this.remoteViews = other.remoteViews;
        this.state = other.state;
        this.temporary = other.temporary;
        // Builds a new InstantProvider through its copy constructor, so the copy does not hold the
        // source's provider reference.
        this.instantProvider = (other.instantProvider == null) ? null : new InstantProvider(other.instantProvider);
        this.relatedBundleName = other.relatedBundleName;
        this.formIndex = other.formIndex;
        this.dimension = other.dimension;
        this.moduleName = other.moduleName;
        this.callbackErrorCode = other.callbackErrorCode;
    }

    /**
     * The standard creator. It reads the layout written by writeToParcel, whereas CREATOR_LEGACY
     * reads the layout read by readFromParcel.
     */
    public static final Creator<Form> CREATOR = new Creator<Form>() {
        @Override
        public Form createFromParcel(Parcel parcel) {
            return new Form(parcel);
        }

        @Override
        public Form[] newArray(int size) {
            if (size < 0 || size > 256) {
                Log.e("Form", "size: " + size + " is minus or over limit 256");
                return null;
            }
            return new Form[size];
        }
    };
}
