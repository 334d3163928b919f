package com.galmelix.boe_screen_cast.PhysicalShow;

/**
 * The microphone's AudioRecord could not be set up.
 */
public class AudioConfigurationException extends Exception {
    public AudioConfigurationException(String message) {
        super(message);
    }
}
