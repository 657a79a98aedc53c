/*
 * Stand-in for the Play Store's side of asset delivery: serves each sub-folder of the folder in the
 * system property "assetpacks.store" as a pack. A fetch copies the pack into the app's files folder
 * on the main looper and reports its states to the listeners.
 */
package com.vallanor.stubs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetLocation;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.assetpacks.model.AssetPackStorageMethod;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class LocalAssetPackManager implements AssetPackManager {
    public static final String STORE_PROPERTY = "assetpacks.store";
    private final Context context;
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();
    private final Set<String> waitingFetches = new HashSet<>();

    public LocalAssetPackManager(Context context) {
        this.context = context;
    }

    private static long size(File file) {
        long size = file.isFile() ? file.length() : 0;
        for (File child : file.isDirectory() ? file.listFiles() : new File[0]) {
            size += size(child);
        }
        return size;
    }

    private static void delete(File file) {
        for (File child : file.isDirectory() ? file.listFiles() : new File[0]) {
            delete(child);
        }
        file.delete();
    }

    private static AssetPackState state(String name, int status, int errorCode, long done, long total) {
        return AssetPackState.b(name, status, errorCode, done, total, total == 0 ? 0 : (double) done / total, 0);
    }

    private File source(String name) {
        return new File(System.getProperty(STORE_PROPERTY), name);
    }

    private File installed(String name) {
        return new File(context.getFilesDir(), "assetpacks/" + name);
    }

    private AssetPackState currentState(String name) {
        if (installed(name).isDirectory()) {
            long size = size(installed(name));
            return state(name, AssetPackStatus.COMPLETED, AssetPackErrorCode.NO_ERROR, size, size);
        }
        if (source(name).isDirectory()) {
            return state(name, AssetPackStatus.NOT_INSTALLED, AssetPackErrorCode.NO_ERROR, 0, size(source(name)));
        }
        return state(name, AssetPackStatus.FAILED, AssetPackErrorCode.PACK_UNAVAILABLE, 0, 0);
    }

    private void report(AssetPackState state) {
        for (AssetPackStateUpdateListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(state);
        }
    }

    private AssetPackStates states(List<AssetPackState> states) {
        Map<String, AssetPackState> byName = new HashMap<>();
        long total = 0;
        for (AssetPackState state : states) {
            byName.put(state.name(), state);
            total += state.totalBytesToDownload();
        }
        return AssetPackStates.a(total, byName);
    }

    private void download(String name) {
        if (!waitingFetches.remove(name)) {
            return;
        }
        File source = source(name);
        if (!source.isDirectory()) {
            report(currentState(name));
            return;
        }
        long total = size(source);
        long done = 0;
        File assets = new File(installed(name), "assets");
        try (Stream<Path> walk = Files.walk(source.toPath())) {
            for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                Path target = assets.toPath().resolve(source.toPath().relativize(file));
                Files.createDirectories(target.getParent());
                Files.copy(file, target);
                done += Files.size(file);
                report(state(name, AssetPackStatus.DOWNLOADING, AssetPackErrorCode.NO_ERROR, done, total));
            }
        } catch (IOException e) {
            // A copy error escapes as an exception here, whereas Play reports a FAILED state with
            // an error code to the listeners.
            throw new UncheckedIOException(e);
        }
        // Goes from DOWNLOADING straight to COMPLETED, while Play reports TRANSFERRING between
        // them.
        report(state(name, AssetPackStatus.COMPLETED, AssetPackErrorCode.NO_ERROR, total, total));
    }

    @Override
    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void clearListeners() {
        listeners.clear();
    }

    @Override
    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        List<AssetPackState> states = new ArrayList<>();
        for (String name : packNames) {
            states.add(currentState(name));
        }
        return Tasks.a(states(states));
    }

    // Each pack waits as PENDING until the main looper runs its copy.
    @Override
    public Task<AssetPackStates> fetch(List<String> packNames) {
        List<AssetPackState> states = new ArrayList<>();
        for (final String name : packNames) {
            waitingFetches.add(name);
            states.add(state(name, AssetPackStatus.PENDING, AssetPackErrorCode.NO_ERROR, 0, 0));
            report(states.get(states.size() - 1));
            new Handler(Looper.getMainLooper()).post(() -> download(name));
        }
        return Tasks.a(states(states));
    }

    @Override
    public AssetPackLocation getPackLocation(String packName) {
        final File pack = installed(packName);
        if (!pack.isDirectory()) {
            return null;
        }
        return new AssetPackLocation() {
            @Override
            public int packStorageMethod() {
                // Always files storage here, while Play reports APK_ASSETS for packs delivered
                // inside the APK.
                return AssetPackStorageMethod.STORAGE_FILES;
            }

            @Override
            public String path() {
                return pack.getPath();
            }

            @Override
            public String assetsPath() {
                return new File(pack, "assets").getPath();
            }
        };
    }

    @Override
    public AssetLocation getAssetLocation(String packName, String assetPath) {
        final File asset = new File(installed(packName), "assets/" + assetPath);
        if (!asset.isFile()) {
            return null;
        }
        return new AssetLocation() {
            @Override
            public String path() {
                return asset.getPath();
            }

            @Override
            public long offset() {
                return 0;
            }

            @Override
            public long size() {
                return asset.length();
            }
        };
    }

    @Override
    public Map<String, AssetPackLocation> getPackLocations() {
        // Throws here, while Play returns the locations of all installed packs.
        throw new UnsupportedOperationException();
    }

    // A fetch not yet copied becomes CANCELED; others keep their state.
    @Override
    public AssetPackStates cancel(List<String> packNames) {
        List<AssetPackState> states = new ArrayList<>();
        for (String name : packNames) {
            if (waitingFetches.remove(name)) {
                states.add(state(name, AssetPackStatus.CANCELED, AssetPackErrorCode.NO_ERROR, 0, 0));
                report(states.get(states.size() - 1));
            } else {
                states.add(currentState(name));
            }
        }
        return states(states);
    }

    @Override
    public Task<Void> removePack(String packName) {
        delete(installed(packName));
        return Tasks.a(null);
    }

    @Override
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        final com.google.android.play.core.tasks.i<Integer> result = new com.google.android.play.core.tasks.i<>();
        new AlertDialog.Builder(activity)
                .setMessage("Download over mobile data?")
                .setPositiveButton("Download", (dialog, which) -> result.e(Activity.RESULT_OK))
                .setNegativeButton("Not now", (dialog, which) -> result.e(Activity.RESULT_CANCELED))
                .show();
        return result.c();
    }
}
