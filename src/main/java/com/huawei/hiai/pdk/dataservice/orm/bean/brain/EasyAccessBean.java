/*
 * Holds one row of the entities_easy_access table as a plain data holder, with each field tied to
 * a column by the Ids annotations. The column-name constants are reused as the annotation
 * arguments. Instances can be passed between components as a Parcelable. writeToParcel emits the
 * ten fields in a fixed sequence. The Parcel constructor, reached through CREATOR, reads them back
 * in that same sequence. Getters and setters expose each field as stored, with no validation or
 * conversion.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.brain;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.pdk.dataservice.orm.annotation.IdsColumn;
import com.huawei.hiai.pdk.dataservice.orm.annotation.IdsPrimaryKey;
import com.huawei.hiai.pdk.dataservice.orm.annotation.IdsTable;

/**
 * EasyAccess table
 */
@IdsTable(tableName = "entities_easy_access")
public class EasyAccessBean implements Parcelable {
    /**
     * id
     */
    public static final String ID = "_id";
    /**
     * tm
     */
    public static final String TM = "tm";
    /**
     * origText
     */
    public static final String ORIG_TEXT = "origText";
    /**
     * intent
     */
    public static final String INTENT = "intent";
    /**
     * scenes
     */
    public static final String SCENES = "scenes";
    /**
     * confidence
     */
    public static final String CONFIDENCE = "confidence";
    /**
     * freq
     */
    public static final String FREQ = "freq";
    /**
     * score
     */
    public static final String SCORE = "score";
    /**
     * groupId
     */
    public static final String GROUP_ID = "groupId";
    /**
     * extendField
     */
    public static final String EXTEND_FIELD = "extendField";

    /**
     * Android rebuilds parcelled instances through a public static field that must be named
     * CREATOR, so this field's name and modifiers cannot change.
     */
    public static final Parcelable.Creator<EasyAccessBean> CREATOR = new Parcelable.Creator<EasyAccessBean>() {
        @Override
        public EasyAccessBean createFromParcel(Parcel parcel) {
            // Delegates to the Parcel constructor, which consumes the fields in the order
            // writeToParcel produced them.
            return new EasyAccessBean(parcel);
        }

        @Override
        public EasyAccessBean[] newArray(int i) {
            // Returns an array of the requested length whose slots are all null.
            return new EasyAccessBean[i];
        }
    };

    /**
     * id
     */
    @IdsPrimaryKey(autoIncrement = true)
    @IdsColumn(columnName = ID)
    private long mId;
    /**
     * tm
     */
    @IdsColumn(columnName = TM)
    private long mTm;
    /**
     * orig text
     */
    @IdsColumn(columnName = ORIG_TEXT)
    private String mOrigText;
    /**
     * intent
     */
    @IdsColumn(columnName = INTENT)
    private String mIntent;
    /**
     * scene
     */
    @IdsColumn(columnName = SCENES)
    private String mScenes;
    /**
     * confidence
     */
    @IdsColumn(columnName = CONFIDENCE)
    private int mConfidence;
    /**
     * frequency
     */
    @IdsColumn(columnName = FREQ)
    private long mFreq;
    /**
     * score
     */
    @IdsColumn(columnName = SCORE)
    private double mScore;
    /**
     * group id
     */
    @IdsColumn(columnName = GROUP_ID)
    private long mGroupId;
    /**
     * extend field
     */
    @IdsColumn(columnName = EXTEND_FIELD)
    private String mExtendedField;

    /**
     * constructor
     */
    public EasyAccessBean() {
    }

    /**
     * constructor
     *
     * @param tm        time
     * @param origText  original text
     * @param intent    intent
     * @param confident confident
     * @param freq      frequency
     * @param score     score
     * @param groupId   group id
     */
    public EasyAccessBean(long tm, String origText, String intent, int confident, long freq, double score,
                          long groupId) {
        // This constructor leaves mId at 0 and mScenes and mExtendedField at null. Because the id
        // is an autoIncrement key, a bean built here carries no row id until setId is called.
        this.mTm = tm;
        this.mOrigText = origText;
        this.mIntent = intent;
        this.mConfidence = confident;
        this.mFreq = freq;
        this.mScore = score;
        this.mGroupId = groupId;
    }

    /**
     * The reads must mirror writeToParcel exactly: long, long, three strings, int, long, double,
     * long, string. Moving one read or write without the other shifts every later field onto the
     * wrong slot or type.
     */
    protected EasyAccessBean(Parcel parcel) {
        mId = parcel.readLong();
        mTm = parcel.readLong();
        mOrigText = parcel.readString();
        mIntent = parcel.readString();
        mScenes = parcel.readString();
        mConfidence = parcel.readInt();
        mFreq = parcel.readLong();
        mScore = parcel.readDouble();
        mGroupId = parcel.readLong();
        mExtendedField = parcel.readString();
    }

    public int getConfidence() {
        return mConfidence;
    }

    public String getExtendedField() {
        return mExtendedField;
    }

    public long getFreq() {
        return mFreq;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public long getId() {
        return mId;
    }

    public String getIntent() {
        return mIntent;
    }

    public String getOrigText() {
        return mOrigText;
    }

    public String getScenes() {
        return mScenes;
    }

    public double getScore() {
        return mScore;
    }

    public long getTm() {
        return mTm;
    }

    /**
     * The setters store values unchanged, with no null, range or sign checks on confidence, freq
     * or score.
     */
    public void setConfidence(int confidence) {
        mConfidence = confidence;
    }

    public void setExtendedField(String extendedField) {
        mExtendedField = extendedField;
    }

    public void setFreq(long freq) {
        mFreq = freq;
    }

    public void setGroupId(long groupId) {
        mGroupId = groupId;
    }

    /**
     * This overwrites the autoIncrement primary key, and the new value travels through the parcel
     * with the other fields.
     */
    public void setId(long id) {
        mId = id;
    }

    public void setIntent(String intent) {
        mIntent = intent;
    }

    public void setOrigText(String origText) {
        mOrigText = origText;
    }

    public void setScenes(String scenes) {
        mScenes = scenes;
    }

    public void setScore(double score) {
        mScore = score;
    }

    public void setTm(long tm) {
        mTm = tm;
    }

    @Override
    public String toString() {
        // Each String field is wrapped in single quotes, so null prints as 'null' and an empty
        // value prints as ''.
        return "EasyAccessBean{" + "id=" + mId + ", tm=" + mTm + ", origText='" + mOrigText + '\'' + ", intent='" +
                mIntent + '\'' + ", scenes='" + mScenes + '\'' + ", confidence=" + mConfidence + ", freq=" + mFreq +
                ", score=" + mScore + ", groupId=" + mGroupId + ", extendedField='" + mExtendedField + '\'' + '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format the Parcel constructor depends on. Null strings are
        // written too, so every field always occupies its slot.
        dest.writeLong(mId);
        dest.writeLong(mTm);
        dest.writeString(mOrigText);
        dest.writeString(mIntent);
        dest.writeString(mScenes);
        dest.writeInt(mConfidence);
        dest.writeLong(mFreq);
        dest.writeDouble(mScore);
        dest.writeLong(mGroupId);
        dest.writeString(mExtendedField);
    }
}
