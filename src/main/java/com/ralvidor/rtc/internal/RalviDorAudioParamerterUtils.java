/*
 * Holds process-wide audio settings as static fields, each answered either by probing the device
 * or by a value a caller forced. A getter checks its override flag: while the flag is false it
 * probes on every call (AudioRecord buffer checks, WebRtcAudioEffects, the low-latency system
 * feature); once a setter sets the flag, the stored value wins, and nothing here clears a flag
 * again. Channel counts are never probed and default to mono.
 */
package com.ralvidor.rtc.internal;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.ralvidor.rtc.utils.ContextUtils;
import com.ralvidor.rtc.voiceengine.WebRtcAudioEffects;
import com.ralvidor.rtc.voiceengine.WebRtcAudioUtils;

public class RalviDorAudioParamerterUtils {
    /**
     * Override flags; each is set only by its matching setter or by setAudioParamerter.
     */
    private static boolean sampleRateOverridden = false;
    private static boolean hardwareAECOverridden = false;
    private static boolean hardwareNSOverridden = false;
    private static boolean lowLatencyInputOverridden = false;
    private static boolean lowLatencyOutputOverridden = false;
    private static boolean hardwareNS = false;
    private static boolean hardwareAEC = false;
    private static boolean lowLatencyOutput = false;
    private static boolean lowLatencyInput = false;
    private static int sampleRate = 16000;
    private static int outputChannels = 1;
    private static int inputChannels = 1;

    private static boolean supportsHardwareNS() {
        return WebRtcAudioEffects.canUseNoiseSuppressor();
    }

    private static boolean supportsHardwareAEC() {
        return WebRtcAudioEffects.canUseAcousticEchoCanceler();
    }

    private static boolean hasLowLatencyFeature() {
        return ContextUtils.getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.audio.low_latency");
    }

    public static int getInputChannels() {
        return inputChannels;
    }

    public static int getOutputChannels() {
        return outputChannels;
    }

    public static int getSampleRate() {
        // With no override this re-runs selectSampleRate on each call, for example returning 48000
        // on a device that accepts 48000 Hz mono input.
        return !sampleRateOverridden ? selectSampleRate() : RalviDorAudioParamerterUtils.sampleRate;
    }

    public static boolean isGoodSampleRate(int rate) {
        // AudioRecord.getMinBufferSize returns a negative error code for a rate or format the
        // device cannot record, so any positive size counts as usable.
        return AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0;
    }

    public static boolean isHardwareAEC() {
        return !hardwareAECOverridden ? supportsHardwareAEC() : hardwareAEC;
    }

    public static boolean isHardwareNS() {
        return !hardwareNSOverridden ? supportsHardwareNS() : hardwareNS;
    }

    public static boolean isLowLatencyInput() {
        return !lowLatencyInputOverridden ? isLowLatencyInputSupported() : lowLatencyInput;
    }

    public static boolean isLowLatencyInputSupported() {
        // Input also requires runningOnLollipopOrHigher, while isLowLatencyOutput checks only the
        // system feature.
        return WebRtcAudioUtils.runningOnLollipopOrHigher() && hasLowLatencyFeature();
    }

    public static boolean isLowLatencyOutput() {
        return !lowLatencyOutputOverridden ? hasLowLatencyFeature() : lowLatencyOutput;
    }

    public static int selectSampleRate() {
        // Tried from highest to lowest, so the first rate with a positive buffer size wins; if the
        // device accepts none of the four, 16000 is returned.
        int[] supportedSampleRates = new int[]{48000, 32000, 16000, 8000};
        for (int rate : supportedSampleRates) {
            if (AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0) {
                return rate;
            }
        }
        return 16000;
    }

    /**
     * Forces every setting at once; only the rate is checked, and channel counts are stored as
     * given.
     */
    public static void setAudioParamerter(boolean aec, boolean ns, boolean lowLatencyOut, boolean lowLatencyIn, int rate, int outChannels, int inChannels) {
        hardwareAEC = aec;
        hardwareNS = ns;
        hardwareAECOverridden = true;
        hardwareNSOverridden = true;
        lowLatencyInputOverridden = true;
        lowLatencyOutputOverridden = true;
        sampleRateOverridden = true;
        lowLatencyOutput = lowLatencyOut;
        lowLatencyInput = lowLatencyIn;
        // An unusable rate is swapped for the probed one. For example, a rejected rate becomes
        // 48000 when 48000 is accepted, and that result is stored, so later getSampleRate calls do
        // not probe again.
        if (!isGoodSampleRate(rate)) {
            rate = selectSampleRate();
        }
        sampleRate = rate;
        outputChannels = outChannels;
        inputChannels = inChannels;
    }

    /**
     * The rate goes through setSampleRate, so it is validated and marks the override; channels are
     * stored unchecked.
     */
    public static void setAudioSampleRateAndOutputChannels(int rate, int channels) {
        setSampleRate(rate);
        setOutputChannels(channels);
    }

    public static void setHardwareAEC(boolean enabled) {
        hardwareAECOverridden = true;
        hardwareAEC = enabled;
    }

    public static void setHardwareNS(boolean enabled) {
        hardwareNSOverridden = true;
        hardwareNS = enabled;
    }

    public static void setInputChannels(int channels) {
        inputChannels = channels;
    }

    public static void setLowLatencyInput(boolean enabled) {
        lowLatencyInputOverridden = true;
        lowLatencyInput = enabled;
    }

    public static void setLowLatencyOutput(boolean enabled) {
        lowLatencyOutputOverridden = true;
        lowLatencyOutput = enabled;
    }

    public static void setOutputChannels(int channels) {
        outputChannels = channels;
    }

    public static void setSampleRate(int rate) {
        sampleRateOverridden = true;
        if (!isGoodSampleRate(rate)) {
            rate = selectSampleRate();
        }
        sampleRate = rate;
    }
}
