package com.vallanor.androidbridge;

/**
 * Plain data holder with public fields, passed in by the engine.
 */
public class VibrationObject {
    /** Milliseconds. */
    public long duration;
    /** 1 to 255, or -1 for the default amplitude. */
    public int amplitude;
}
