package com.vallanor.androidbridge;

/**
 * Plain data holder with public fields, passed in by the engine.
 */
public class Shortcut {
    public String id;
    public String label;
    public String url;
}
