/*
 * Hosts the bridge: registers itself with Main and hands each launch or new intent to
 * LaunchController. It forwards pause, resume and stop to Main.ActivityEvents after the platform's
 * own handling.
 */
package com.vallanor.gwentthronebreaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vallanor.androidbridge.LaunchController;
import com.vallanor.androidbridge.Main;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so bridge code that calls Main.getActivity finds this
        // activity.
        Main.setActivity(this);
        LaunchController.getInstance().handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LaunchController.getInstance().handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Main.ActivityEvents.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Main.ActivityEvents.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Main.ActivityEvents.onStop();
    }
}
