/*
 * Holds one row of the entities_intention_information table as a data holder whose fourteen fields
 * are mapped to columns by the Ids annotations, using the public column-name constants. The class
 * implements Parcelable: writeToParcel writes the fields in a fixed sequence, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same sequence. The boolean viaGreen
 * is the only field that needs conversion: it is written as a single byte and decoded by comparing
 * against the zero byte. All other getters and setters pass values through unchanged.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.brain;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.pdk.dataservice.orm.annotation.IdsColumn;
import com.huawei.hiai.pdk.dataservice.orm.annotation.IdsPrimaryKey;
import com.huawei.hiai.pdk.dataservice.orm.annotation.IdsTable;

/**
 * Intention information table
 */
@IdsTable(tableName = "entities_intention_information")
public class IntentionInformationBean implements Parcelable {

    /**
     * Android locates this public static field by the name CREATOR when rebuilding parcelled
     * instances, so its name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<IntentionInformationBean> CREATOR =
        new Parcelable.Creator<IntentionInformationBean>() {
            @Override
            public IntentionInformationBean createFromParcel(Parcel parcel) {
                // Hands the parcel to the protected constructor, which reads fields in
                // writeToParcel's order.
                return new IntentionInformationBean(parcel);
            }

            @Override
            public IntentionInformationBean[] newArray(int i) {
                // Produces an array of the requested length with every slot null.
                return new IntentionInformationBean[i];
            }
        };

    /**
     * ID
     */
    public static final String ID = "_id";

    /**
     * Time tag
     */
    public static final String TM = "tm";

    /**
     * App
     */
    public static final String APP = "app";

    /**
     * The original text
     */
    public static final String ORIG_TEXT = "origText";

    /**
     * session
     */
    public static final String SESSION = "session";

    /**
     * intent
     */
    public static final String INTENT = "intent";

    /**
     * The flag of "via green"
     */
    public static final String VIA_GREEN = "viaGreen";

    /**
     * scenes
     */
    public static final String SCENES = "scenes";

    /**
     * Status of this session
     */
    public static final String SESSION_STATUS = "sessionStatus";

    /**
     * The predicted session status
     */
    public static final String PREDICTED_SESSION_STATUS = "predictedSessionStatus";

    /**
     * Feedback status
     */
    public static final String FEEDBACK_STATUS = "feedbackStatus";

    /**
     * Ground
     */
    public static final String GROUND = "ground";

    /**
     * Feedback value
     */
    public static final String FEEDBACK_VALUE = "feedbackValue";

    /**
     * Extended field
     */
    public static final String EXTEND_FIELD = "extendField";

    /**
     * The byte written into the parcel when viaGreen is true.
     */
    private static final byte VIA_GREEN_BYTE = 1;

    /**
     * The byte written when viaGreen is false. Decoding compares only against this value, so any
     * nonzero byte reads back as true.
     */
    private static final byte NOT_VIA_GREEN_BYTE = 0;

    /**
     * id
     */
    @IdsPrimaryKey(autoIncrement = true)
    @IdsColumn(columnName = ID)
    private long id;

    /**
     * Time tag
     */
    @IdsColumn(columnName = TM)
    private long tm;

    /**
     * App
     */
    @IdsColumn(columnName = APP)
    private String app;

    /**
     * The original text
     */
    @IdsColumn(columnName = ORIG_TEXT)
    private String origText;

    /**
     * session
     */
    @IdsColumn(columnName = SESSION)
    private String session;

    /**
     * intent
     */
    @IdsColumn(columnName = INTENT)
    private String intent;

    /**
     * The flag of "via green"
     */
    @IdsColumn(columnName = VIA_GREEN)
    private boolean viaGreen;

    /**
     * scenes
     */
    @IdsColumn(columnName = SCENES)
    private String scenes;

    /**
     * Status of this session
     */
    @IdsColumn(columnName = SESSION_STATUS)
    private int sessionStatus;

    /**
     * The predicted session status
     */
    @IdsColumn(columnName = PREDICTED_SESSION_STATUS)
    private int predictedSessionStatus;

    /**
     * Feedback status
     */
    @IdsColumn(columnName = FEEDBACK_STATUS)
    private int feedbackStatus;

    /**
     * Ground
     */
    @IdsColumn(columnName = GROUND)
    private String ground;

    /**
     * Feedback value
     */
    @IdsColumn(columnName = FEEDBACK_VALUE)
    private long feedbackValue;

    /**
     * Extended field
     */
    @IdsColumn(columnName = EXTEND_FIELD)
    private String extendedField;

    /**
     * constructor
     */
    public IntentionInformationBean() {
    }

    /**
     * constructor
     *
     * @param tm                     time
     * @param app                    apk
     * @param intent                 intent
     * @param sessionStatus          session status
     * @param predictedSessionStatus predicted session status
     * @param feedbackStatus         feed back status
     */
    public IntentionInformationBean(long tm, String app, String intent, int sessionStatus, int predictedSessionStatus,
                                    int feedbackStatus) {
        // Fields not passed here keep their defaults: id and feedbackValue stay 0, viaGreen stays
        // false, and origText, session, scenes, ground and extendedField stay null until their
        // setters are called.
        this.tm = tm;
        this.app = app;
        this.intent = intent;
        this.sessionStatus = sessionStatus;
        this.predictedSessionStatus = predictedSessionStatus;
        this.feedbackStatus = feedbackStatus;
    }

    /**
     * The reads must follow writeToParcel exactly: two longs, four strings, one byte, one string,
     * three ints, one string, one long, one string. Changing the order on one side only misaligns
     * every later field.
     */
    protected IntentionInformationBean(Parcel parcel) {
        id = parcel.readLong();
        tm = parcel.readLong();
        app = parcel.readString();
        origText = parcel.readString();
        session = parcel.readString();
        intent = parcel.readString();
        // A byte of 0 decodes as false, and any other value decodes as true. For example, both 1
        // and 5 give true.
        viaGreen = parcel.readByte() != NOT_VIA_GREEN_BYTE;
        scenes = parcel.readString();
        sessionStatus = parcel.readInt();
        predictedSessionStatus = parcel.readInt();
        feedbackStatus = parcel.readInt();
        ground = parcel.readString();
        feedbackValue = parcel.readLong();
        extendedField = parcel.readString();
    }

    /**
     * The getters return stored values as they are, so unset String fields come back as null.
     */
    public String getApp() {
        return app;
    }

    public String getExtendedField() {
        return extendedField;
    }

    public int getFeedbackStatus() {
        return feedbackStatus;
    }

    public long getFeedbackValue() {
        return feedbackValue;
    }

    public String getGround() {
        return ground;
    }

    public long getId() {
        return id;
    }

    public String getIntent() {
        return intent;
    }

    public String getOrigText() {
        return origText;
    }

    public int getPredictedSessionStatus() {
        return predictedSessionStatus;
    }

    public String getScenes() {
        return scenes;
    }

    public String getSession() {
        return session;
    }

    public int getSessionStatus() {
        return sessionStatus;
    }

    public long getTm() {
        return tm;
    }

    /**
     * Boolean getter that reports the flag decoded from, or later encoded into, the parcel byte.
     */
    public boolean isViaGreen() {
        return viaGreen;
    }

    /**
     * setter
     *
     * @param app apk
     */
    public void setApp(String app) {
        // The setters apply no null, range or consistency checks. For example, sessionStatus and
        // predictedSessionStatus may hold any int values.
        this.app = app;
    }

    /**
     * setter
     *
     * @param extendedField extend field
     */
    public void setExtendedField(String extendedField) {
        this.extendedField = extendedField;
    }

    /**
     * setter
     *
     * @param feedbackStatus feedback status
     */
    public void setFeedbackStatus(int feedbackStatus) {
        this.feedbackStatus = feedbackStatus;
    }

    /**
     * setter
     *
     * @param feedbackValue feedback value
     */
    public void setFeedbackValue(long feedbackValue) {
        this.feedbackValue = feedbackValue;
    }

    /**
     * setter
     *
     * @param ground ground
     */
    public void setGround(String ground) {
        this.ground = ground;
    }

    /**
     * setter
     *
     * @param id id
     */
    public void setId(long id) {
        // This overwrites the autoIncrement primary key, and the value is carried through the
        // parcel like any other field.
        this.id = id;
    }

    /**
     * setter
     *
     * @param intent intent
     */
    public void setIntent(String intent) {
        this.intent = intent;
    }

    /**
     * setter
     *
     * @param origText orig text
     */
    public void setOrigText(String origText) {
        this.origText = origText;
    }

    /**
     * setter
     *
     * @param predictedSessionStatus predicted session status
     */
    public void setPredictedSessionStatus(int predictedSessionStatus) {
        this.predictedSessionStatus = predictedSessionStatus;
    }

    /**
     * setter
     *
     * @param scenes scene
     */
    public void setScenes(String scenes) {
        this.scenes = scenes;
    }

    /**
     * setter
     *
     * @param session session
     */
    public void setSession(String session) {
        this.session = session;
    }

    /**
     * setter
     *
     * @param sessionStatus session status
     */
    public void setSessionStatus(int sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    /**
     * setter
     *
     * @param tm time
     */
    public void setTm(long tm) {
        this.tm = tm;
    }

    /**
     * setter
     *
     * @param viaGreen via green
     */
    public void setViaGreen(boolean viaGreen) {
        // The flag is stored as a boolean here and turned into a byte only when the bean is
        // parcelled.
        this.viaGreen = viaGreen;
    }

    @Override
    public String toString() {
        // String fields are quoted, so null prints as 'null' and an empty string as ''. viaGreen
        // prints bare as true or false.
        return "IntentionInformationBean{" + "id=" + id + ", tm=" + tm + ", app='" + app + '\'' + ", origText='" +
                origText + '\'' + ", session='" + session + '\'' + ", intent='" + intent + '\'' + ", viaGreen=" +
                viaGreen + ", scenes='" + scenes + '\'' + ", sessionStatus=" + sessionStatus +
                ", predictedSessionStatus=" + predictedSessionStatus + ", feedbackStatus=" + feedbackStatus +
                ", ground='" + ground + '\'' + ", feedbackValue=" + feedbackValue + ", extendedField='" +
                extendedField + '\'' + '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This write order is the wire format the Parcel constructor reads back. Strings are
        // written even when null, so each field keeps its slot.
        parcel.writeLong(id);
        parcel.writeLong(tm);
        parcel.writeString(app);
        parcel.writeString(origText);
        parcel.writeString(session);
        parcel.writeString(intent);
        // Encodes the flag as a single byte, 1 for true and 0 for false, which the Parcel
        // constructor decodes with its nonzero test.
        parcel.writeByte(viaGreen ? VIA_GREEN_BYTE : NOT_VIA_GREEN_BYTE);
        parcel.writeString(scenes);
        parcel.writeInt(sessionStatus);
        parcel.writeInt(predictedSessionStatus);
        parcel.writeInt(feedbackStatus);
        parcel.writeString(ground);
        parcel.writeLong(feedbackValue);
        parcel.writeString(extendedField);
    }
}
