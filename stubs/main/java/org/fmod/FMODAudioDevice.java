package org.fmod;

/**
 * Stand-in for FMOD's audio output device: start and stop only; it plays nothing.
 */
public class FMODAudioDevice {

    public void start() {
    }

    public void stop() {
    }
}
