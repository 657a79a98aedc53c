/*
 * Receives an asset pack's status, byte progress and error code.
 */
package com.vallanor.androidbridge;

public interface IOnDemandAssetsCallback {
    void onStatusChanged(String packName, int status, long bytesDownloaded, long totalBytesToDownload, int errorCode);
}
