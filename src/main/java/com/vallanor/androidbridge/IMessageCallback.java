/*
 * Receives one text message; LaunchController sends each new launch URL through it.
 */
package com.vallanor.androidbridge;

public interface IMessageCallback {
    void onMessage(String message);
}
