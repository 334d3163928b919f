package com.galmelix.boe_screen_cast.PhysicalShow;

/**
 * The microphone's AudioRecord did not start recording.
 */
public class StartRecordingException extends Exception {
    public StartRecordingException(String message) {
        super(message);
    }
}
