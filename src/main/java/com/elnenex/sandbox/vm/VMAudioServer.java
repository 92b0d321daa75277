/*
 * Connects VM audio to Android's audio stack. Playback uses one lazily created stereo 16-bit 44100
 * Hz AudioTrack whose volume follows a shared mute flag; capture uses a mono 16-bit 11025 Hz
 * microphone AudioRecord whose setup, reads and release all lock on the class. Recording needs the
 * RECORD_AUDIO permission, asked for through an event posted on the default EventBus.
 */
package com.elnenex.sandbox.vm;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.elnenex.sandbox.app.X8Application;
import com.elnenex.sandbox.vm.event.AudioRecordPermissionRequestEvent;

import org.greenrobot.eventbus.EventBus;

public class VMAudioServer {
    private static final String TAG = "VMAudioServer";

    private static AudioTrack mAudioTrack;
    private static int mAudioBufferSize;

    private static AudioRecord mAudioRecord;
    private static int mAudioRecordBufferSize;

    private static boolean mMute = false;

    /**
     * Creates and starts the track on the first call only and returns the minimum buffer size in
     * bytes; later calls return the cached size.
     */
    private static int GetAudioConnect() {
        if (mAudioTrack == null) {
            int sampleRate = 44100;
            mAudioBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, mAudioBufferSize, AudioTrack.MODE_STREAM);
            // Applies the mute flag at creation, so a setMute made before any track exists still
            // takes effect.
            if (mMute) {
                mAudioTrack.setVolume(0F);
            } else {
                mAudioTrack.setVolume(AudioTrack.getMaxVolume());
            }
            mAudioTrack.play();
        }
        return mAudioBufferSize;
    }

    private static int WriteAudioData(byte[] data, int offsetBytes, int sizeBytes) {
        if (mAudioTrack != null) {
            // Returns AudioTrack's count of bytes written or its negative error code; 0 when no
            // track has been created yet.
            return mAudioTrack.write(data, offsetBytes, sizeBytes);
        } else {
            return 0;
        }
    }

    public static void audioRecordPermissionGranted() {
        Log.d(TAG, "audioRecordPermissionGranted.");
    }

    public static int initAudioRecord() {
        synchronized (VMAudioServer.class) {
            // Returns 0 without doing anything when a recorder already exists; -1 when the
            // permission is not granted, with no request made.
            if (mAudioRecord != null) return 0;
            int permissionCheck = ContextCompat.checkSelfPermission(X8Application.getInstance(),
                    Manifest.permission.RECORD_AUDIO);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return -1;
            }
            int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            int sampleRate = 11025;
            mAudioRecordBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, mAudioRecordBufferSize);
            try {
                // If starting fails the recorder is released and the field cleared, so a later
                // call can try again from scratch.
                mAudioRecord.startRecording();
            } catch (Throwable ex) {
                Log.d(TAG, "start audio record fail.", ex);
                releaseAudioRecord();
                return -1;
            }
            return 0;
        }
    }

    private static int readAudioRecordData(byte[] data, int sizeBytes) {
        synchronized (VMAudioServer.class) {
            if (mAudioRecord != null) {
                // Always reads into the start of data; returns bytes read, AudioRecord's negative
                // error code, or 0 if no recorder exists.
                return mAudioRecord.read(data, 0, sizeBytes);
            } else {
                return 0;
            }
        }
    }

    public static int getAudioRecordBufferSize() {
        synchronized (VMAudioServer.class) {
            // Holds the size computed by the last initAudioRecord that got past the permission
            // check; releasing the recorder does not reset it.
            return mAudioRecordBufferSize;
        }
    }

    public static int checkAndReqAudioRecordPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(X8Application.getInstance(),
                Manifest.permission.RECORD_AUDIO);
        if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Returns -1 right away; any grant happens later through whichever subscriber handles
            // the event.
            EventBus.getDefault().post(new AudioRecordPermissionRequestEvent());
            return -1;
        } else {
            return 0;
        }
    }

    public static int releaseAudioRecord() {
        synchronized (VMAudioServer.class) {
            if (mAudioRecord != null) {
                // stop and release are guarded separately so a failing stop still lets release run
                // and the field be cleared, allowing a fresh initAudioRecord.
                try {
                    mAudioRecord.stop();
                } catch (Throwable ex) {
                    Log.e(TAG, "", ex);
                }

                try {
                    mAudioRecord.release();
                } catch (Throwable ex) {
                    Log.e(TAG, "", ex);
                }

                mAudioRecord = null;
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Stores the flag for tracks created later and applies it now to an existing one: 0 volume
     * when muted, maximum otherwise.
     */
    public static void setMute(boolean mute) {
        mMute = mute;
        if (mAudioTrack != null) {
            if (mMute) {
                mAudioTrack.setVolume(0F);
            } else {
                mAudioTrack.setVolume(AudioTrack.getMaxVolume());
            }
        }
    }

    public static void toggleMute() {
        setMute(!mMute);
    }

    public static boolean isMute() {
        return mMute;
    }

    public native static int startAudioServer();
    public native static int stopAudioRecordService();

}
