/*
 * Opens the system share chooser for plain text or for files. Files become FileProvider content
 * URIs that the receiving app is allowed to read.
 */
package com.vallanor.androidbridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class Share {
    private static Share s_Instance;

    public static Share getInstance() {
        if (s_Instance == null) {
            s_Instance = new Share();
        }
        return s_Instance;
    }

    /**
     * Only files in the app's files and cache folders can be shared (res/xml/file_paths.xml). Any
     * other path shares nothing and is logged.
     */
    public void shareFiles(ArrayList<String> filePaths) {
        Activity activity = Main.getActivity();
        ArrayList<Uri> uris = new ArrayList<>();
        try {
            for (String path : filePaths) {
                // The authority must match the provider declared for this package. A single path
                // outside its roots throws, which aborts the whole share before any activity
                // starts.
                uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path)));
            }
        } catch (IllegalArgumentException e) {
            Logger.log_internal(Log.ERROR, "[Share] " + e.getMessage());
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // Any MIME type, since the files may be of mixed kinds.
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Without this grant the receiving app could not open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public void shareText(String data) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, data);
        Main.getActivity().startActivity(Intent.createChooser(intent, null));
    }
}
