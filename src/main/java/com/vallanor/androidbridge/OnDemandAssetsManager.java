/*
 * Wraps the Play Core AssetPackManager for on-demand packs. initialize must run first, after
 * Main.setActivity: it builds the manager and registers one listener. Every method that touches
 * assetPackManager throws NullPointerException before initialize or after uninitialize. Live store
 * updates, and the lookups from updateAssetPacksStatus, go through onStateUpdate to the status
 * callback on the main thread. checkAssetPackStatus, download and
 * showCellularDataConfirmationDialog each wrap the caller's callback with answerOnce. The Task's
 * success, its failure or the timer, whichever comes first, then decides the single answer.
 */
package com.vallanor.androidbridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetLocation;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Play Asset Delivery's on-demand packs. Every state the store reports goes to the engine's status
 * callback; the entry points with a timeout answer their own callback exactly once.
 */
public class OnDemandAssetsManager {
    private static OnDemandAssetsManager s_Instance;
    /**
     * Kept in a field so the very object given to registerListener in initialize is the one given
     * to unregisterListener in uninitialize. Writing this::onStateUpdate at each call could yield
     * distinct objects that the manager would not match.
     */
    private final AssetPackStateUpdateListener listener = this::onStateUpdate;
    private AssetPackManager assetPackManager;
    private IOnDemandAssetsCallback callback;

    public static OnDemandAssetsManager getInstance() {
        if (s_Instance == null) {
            s_Instance = new OnDemandAssetsManager();
        }
        return s_Instance;
    }

    /**
     * Only the first answer reaches the callback: the store's, or (false, "timeout") once timeout
     * ms have passed without one.
     */
    private static IGenericAsyncCallback answerOnce(int timeout, final IGenericAsyncCallback callback) {
        // Shared by the racers: the Task listeners and the delayed timeout post. Example with
        // timeout 5000: the store answers at 1200 ms, compareAndSet flips false to true, and the
        // callback gets (true, ...). At 5000 ms the timer calls once again, compareAndSet fails,
        // and nothing is sent.
        final AtomicBoolean answered = new AtomicBoolean();
        final IGenericAsyncCallback once = (success, result) -> {
            if (answered.compareAndSet(false, true)) {
                Main.runOnMainThread(() -> callback.onDone(success, result));
            }
        };
        // The timer is not removed after a real answer; it still fires and is dropped by the flag.
        new Handler(Looper.getMainLooper()).postDelayed(() -> once.onDone(false, "timeout"), timeout);
        return once;
    }

    public void cancel(ArrayList<String> packNames) {
        assetPackManager.cancel(packNames);
    }

    public void checkAssetPackStatus(final String packName, int timeout, IGenericAsyncCallback callback) {
        final IGenericAsyncCallback once = answerOnce(timeout, callback);
        Task<AssetPackStates> task = assetPackManager.getPackStates(Collections.singletonList(packName));
        // The answer is the pack's numeric status code as text, taken from the states entry keyed
        // by the requested name.
        task.addOnSuccessListener(states -> once.onDone(true, String.valueOf(states.packStates().get(packName).status())));
        task.addOnFailureListener(e -> once.onDone(false, e.getMessage()));
    }

    /**
     * Answers once the store accepts the request; the progress comes through the status callback.
     */
    public void download(ArrayList<String> packNames, int timeout, IGenericAsyncCallback callback) {
        final IGenericAsyncCallback once = answerOnce(timeout, callback);
        Task<AssetPackStates> task = assetPackManager.fetch(packNames);
        task.addOnSuccessListener(states -> once.onDone(true, ""));
        task.addOnFailureListener(e -> once.onDone(false, e.getMessage()));
    }

    /**
     * Returns "" when the pack is not installed or holds no such asset.
     */
    public String getAssetPath(String packName, String assetKey) {
        AssetLocation location = assetPackManager.getAssetLocation(packName, assetKey);
        return location == null ? "" : location.path();
    }

    /**
     * Returns "" when the pack is not installed.
     */
    public String getAssetPackPath(String packName) {
        AssetPackLocation location = assetPackManager.getPackLocation(packName);
        return location == null ? "" : location.assetsPath();
    }

    public void initialize(IOnDemandAssetsCallback callback) {
        this.callback = callback;
        // Main.getActivity must already be set; the manager is built with that activity as its
        // context.
        assetPackManager = AssetPackManagerFactory.getInstance(Main.getActivity());
        assetPackManager.registerListener(listener);
    }

    private void onStateUpdate(final AssetPackState state) {
        // Read once into a local, so a concurrent uninitialize that nulls callback cannot slip in
        // between the check and the posted call.
        final IOnDemandAssetsCallback statusCallback = callback;
        if (statusCallback != null) {
            Main.runOnMainThread(() -> statusCallback.onStatusChanged(state.name(), state.status(), state.bytesDownloaded(), state.totalBytesToDownload(), state.errorCode()));
        }
    }

    public void release(String packName) {
        assetPackManager.removePack(packName);
    }

    /**
     * The store's dialog for downloading over mobile data: true when the player accepts.
     */
    public void showCellularDataConfirmationDialog(int timeout, IGenericAsyncCallback callback) {
        final IGenericAsyncCallback once = answerOnce(timeout, callback);
        Task<Integer> task = assetPackManager.showCellularDataConfirmation(Main.getActivity());
        task.addOnSuccessListener(resultCode -> once.onDone(resultCode == Activity.RESULT_OK, String.valueOf(resultCode)));
        task.addOnFailureListener(e -> once.onDone(false, e.getMessage()));
    }

    public void uninitialize() {
        assetPackManager.unregisterListener(listener);
        assetPackManager = null;
        callback = null;
    }

    public void updateAssetPacksStatus(ArrayList<String> packNames) {
        // No timeout and no failure listener here. A successful lookup replays each returned state
        // through onStateUpdate, so the engine sees them exactly like live updates.
        assetPackManager.getPackStates(packNames).addOnSuccessListener(states -> {
            for (AssetPackState state : states.packStates().values()) {
                onStateUpdate(state);
            }
        });
    }
}
