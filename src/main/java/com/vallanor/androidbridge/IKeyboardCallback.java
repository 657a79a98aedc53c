/*
 * Reports whether the on-screen keyboard is shown and its height in pixels.
 */
package com.vallanor.androidbridge;

public interface IKeyboardCallback {
    void onChanged(boolean visible, int heightInPixels);
}
