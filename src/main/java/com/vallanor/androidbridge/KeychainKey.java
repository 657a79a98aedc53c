package com.vallanor.androidbridge;

/**
 * Plain data holder with public fields, passed in by the engine.
 */
public class KeychainKey {
    public String key;
}
