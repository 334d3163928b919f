/*
 * Wraps one microphone AudioRecord, used in a fixed order. initMetaData sizes and creates the
 * record, startCapture starts it, getInstance hands it to the reader, and endCapture stops and
 * releases it. Both setup steps report failure as checked exceptions. After endCapture the record
 * is null, so startCapture throws until initMetaData runs again.
 */
package com.galmelix.boe_screen_cast.PhysicalShow;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.galmelix.boe_screen_cast.constants.BoeCameraCastConstants;

/**
 * Records the microphone as 16-bit mono PCM at 48000 Hz through an AudioRecord, which the audio
 * encode thread reads.
 */
public class AudioCapture {

    private AudioRecord audioRecord;
    private int bufferSizeInBytes;

    public void initMetaData() throws AudioConfigurationException {
        bufferSizeInBytes = AudioRecord.getMinBufferSize(BoeCameraCastConstants.MIKE_SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code when the device or these parameters are
        // unsupported, so any result up to 0 is a failure.
        if (bufferSizeInBytes <= 0) {
            throw new AudioConfigurationException("min buffer size: " + bufferSizeInBytes);
        }
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, BoeCameraCastConstants.MIKE_SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
        // A failed construction still returns an object, but not in STATE_INITIALIZED. It is
        // released and cleared so later calls see no record.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            throw new AudioConfigurationException("AudioRecord not initialized");
        }
    }

    public void startCapture() throws StartRecordingException {
        if (audioRecord == null) {
            throw new StartRecordingException("AudioRecord not set up");
        }
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            throw new StartRecordingException(e.getMessage());
        }
        // startRecording can return without throwing while not recording, so the state is checked
        // afterwards.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            throw new StartRecordingException("AudioRecord is not recording");
        }
    }

    public AudioRecord getInstance() {
        return audioRecord;
    }

    public int getBufferSizeInBytes() {
        return bufferSizeInBytes;
    }

    public void endCapture() {
        if (audioRecord != null) {
            // Only a recording record is stopped, but it is released either way and cleared, so a
            // second endCapture does nothing.
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
            audioRecord = null;
        }
    }
}
