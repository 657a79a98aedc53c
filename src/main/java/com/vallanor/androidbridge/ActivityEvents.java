/*
 * Fans each pause, resume and stop event out to every registered IActivityCallback, in
 * registration order, through one shared listener list.
 */
package com.vallanor.androidbridge;

import java.util.ArrayList;
import java.util.List;

public class ActivityEvents implements IActivityCallback {
    private List<IActivityCallback> listeners = new ArrayList<>();

    public void addListener(IActivityCallback callback) {
        // Duplicates are kept and then called once per copy for each event; removeListener drops
        // only the first match.
        listeners.add(callback);
    }

    public void onPause() {
        for (IActivityCallback listener : listeners) {
            listener.onPause();
        }
    }

    public void onResume() {
        for (IActivityCallback listener : listeners) {
            listener.onResume();
        }
    }

    public void onStop() {
        for (IActivityCallback listener : listeners) {
            listener.onStop();
        }
    }

    public void removeListener(IActivityCallback callback) {
        listeners.remove(callback);
    }
}
