/*
 * Carries out a volume command received through MessengerDirective on the local music stream and
 * sends the outcome back. execute reads controlType and controlData from the command's call
 * parameters. When either is absent or JSON null, it falls back to ControlType.UNKNOWN or an empty
 * string, then hands off to mute, unmute or adjustVolume. Each of those fetches the AudioManager
 * from the application instance and returns false when it can't get one. Feedback goes through the
 * same MessengerDirective on every path. The result byte is set to 0 only when the action
 * succeeded.
 */
package com.huawei.dis.directive;

import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.dis.communication.DistanceType;
import com.huawei.dis.data.ControlType;
import com.huawei.dis.data.TransferData;
import com.huawei.recsys.HwRecSysApp;

import java.math.BigDecimal;
import java.util.Optional;

class SystemServiceExecutor {
    private static final String TAG = "SystemServiceExecutor";
    /**
     * Target of every feedback call made by execute; set once in the constructor.
     */
    private MessengerDirective messengerDirective;

    SystemServiceExecutor(@NonNull MessengerDirective messengerDirective) {
        this.messengerDirective = messengerDirective;
    }

    /**
     * Treats controlData as a whole-number percentage and sets STREAM_MUSIC to the matching index,
     * showing the system volume UI. A value that CommonUtil.getInteger turns into -1 counts as
     * unparseable, and the volume is left unchanged. BigDecimal keeps the scaling exact until the
     * single rounding step, and dividing by 100 always terminates, so divide needs no rounding
     * mode.
     */
    private boolean adjustVolume(String volume) {
        int temVol = CommonUtil.getInteger(volume, -1);
        if (temVol == -1) {
            Logger.warn(TAG, "error controlData in adjust volume for " + volume);
            return false;
        }
        Object audioManagerObject = HwRecSysApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (audioManagerObject instanceof AudioManager) {
            AudioManager audioManager = (AudioManager) audioManagerObject;
            int currentMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentMinVolume = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
            // Map the percentage onto the stream's [min, max] volume range
            BigDecimal difference = new BigDecimal(String.valueOf(currentMaxVolume - currentMinVolume));
            BigDecimal percent = new BigDecimal(String.valueOf(temVol));
            // Worked example: min 0, max 15 and percent 50 give 15 * 50 / 100 + 0 = 7.5, which
            // Math.round turns into 8.
            temVol = Math.round((difference.multiply(percent).divide(new BigDecimal(String.valueOf(100)))
                    .add(new BigDecimal(String.valueOf(currentMinVolume)))).floatValue());
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, temVol, AudioManager.FLAG_SHOW_UI);
        } else {
            Logger.warn(TAG, "audioManagerObject is null in adjust volume");
            return false;
        }

        return true;
    }

    /**
     * Mutes STREAM_MUSIC with ADJUST_MUTE and shows the volume UI; returns false when the audio
     * service lookup does not yield an AudioManager.
     */
    private boolean mute() {
        Object audioManagerObject = HwRecSysApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (audioManagerObject instanceof AudioManager) {
            AudioManager audioManager = (AudioManager) audioManagerObject;
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_MUTE, AudioManager.FLAG_SHOW_UI);
            return true;
        } else {
            Logger.warn(TAG, "audioManagerObject is null in mute");
            return false;
        }
    }

    /**
     * Counterpart of mute, using ADJUST_UNMUTE on the same stream with the same flag.
     */
    private boolean unmute() {
        Object audioManagerObject = HwRecSysApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (audioManagerObject instanceof AudioManager) {
            AudioManager audioManager = (AudioManager) audioManagerObject;
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_SHOW_UI);
            return true;
        } else {
            Logger.warn(TAG, "audioManagerObject is null in unmute");
            return false;
        }
    }

    private static JsonElement getControlType(JsonObject execInfo) {
        return execInfo.get("controlType");
    }

    /**
     * Only JSON null has to be rejected here, because an absent key already makes the preceding
     * Optional.map return empty, so e is never a Java null.
     */
    private static boolean isControlTypePresent(JsonElement e) {
        return !e.isJsonNull();
    }

    private static JsonElement getControlData(JsonObject execInfo) {
        return execInfo.get("controlData");
    }

    private static boolean isControlDataPresent(JsonElement e) {
        return !e.isJsonNull();
    }

    /**
     * On each path that returns normally, feedback is sent exactly once, after any audio change.
     */
    public void execute(@NonNull MessengerDirective.CmdData cmdData,
                        @NonNull DistanceType distanceType,
                        @NonNull TransferData transferData) {
        // A null from ControlType.map also ends in UNKNOWN, since Optional.map turns a null result
        // into empty.
        ControlType controlType = Optional.ofNullable(cmdData.getCallParams()).map(execInfo -> getControlType(execInfo))
                .filter(e -> isControlTypePresent(e))
                .map(JsonElement::getAsInt).map(ControlType::map)
                .orElse(ControlType.UNKNOWN);
        String controlData = Optional.ofNullable(cmdData.getCallParams())
                .map(execInfo -> getControlData(execInfo))
                .filter(e -> isControlDataPresent(e))
                .map(JsonElement::getAsString).orElse("");
        boolean success;
        // Any type other than the three handled ones, UNKNOWN included, is logged and answered
        // without touching the result byte.
        switch (controlType) {
            case UNMUTE:
                success = unmute();
                break;
            case MUTE:
                success = mute();
                break;
            case ADJUST_VOLUME:
                success = adjustVolume(controlData);
                break;
            default:
                Logger.warn(TAG, "error controlType for " + controlType);
                messengerDirective.feedback(distanceType, transferData);
                return;
        }
        if (success) {
            // On failure the result byte stays as transferData already held it; 0 is written only
            // on success.
            transferData.setResult((byte) 0);
        }
        messengerDirective.feedback(distanceType, transferData);
    }
}
