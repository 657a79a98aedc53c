/*
 * Drives the bridge's asset pack calls against LocalAssetPackManager, which serves the sub-folders
 * of a temporary store as packs. Before each test a pack "maps" holding forest/tiles.bin of 3
 * bytes is written, the store property is pointed at the temporary root, the activity is set up,
 * and the manager is initialized with a listener that logs each report as "name status done/total
 * error". After each test the manager is uninitialized. Fetches copy on the main looper, so tests
 * idle it before reading the log, and answer records each async result as "success result".
 */
package com.vallanor.androidbridge;

import static com.vallanor.androidbridge.AndroidBridge.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.vallanor.gwentthronebreaker.MainActivity;
import com.vallanor.stubs.LocalAssetPackManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnDemandAssetsManagerTest {
    @Rule
    public TemporaryFolder store = new TemporaryFolder();
    private final List<String> statuses = new ArrayList<>();
    private final List<String> answers = new ArrayList<>();
    private final IGenericAsyncCallback answer = (success, result) -> answers.add(success + " " + result);

    private static ArrayList<String> packs(String name) {
        return new ArrayList<>(List.of(name));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastStatus() {
        return statuses.get(statuses.size() - 1);
    }

    /**
     * Advances the clock 2000 ms, past the 1000 ms timeout the tests pass, so a timeout firing
     * after a click would show up as an extra answer.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    @Before
    public void start() throws Exception {
        Files.write(store.newFolder("maps", "forest").toPath().resolve("tiles.bin"), new byte[] {7, 7, 7});
        // Must be set before any fetch, since the manager reads the property each time it looks
        // for a pack's source.
        System.setProperty(LocalAssetPackManager.STORE_PROPERTY, store.getRoot().getPath());
        Robolectric.buildActivity(MainActivity.class).setup();
        _ex_OnDemandAssetsManager_Initialize((name, status, done, total, error) -> statuses.add(name + " " + status + " " + done + "/" + total + " " + error));
    }

    @After
    public void stop() {
        _ex_OnDemandAssetsManager_Uninitialize();
    }

    @Test
    public void downloadCheckAndRelease() throws Exception {
        _ex_OnDemandAssetsManager_CheckAssetPackStatus("maps", 1000, answer);
        _ex_OnDemandAssetsManager_Download(packs("maps"), 1000, answer);
        idle();
        // One 3-byte file gives PENDING at 0/0, a single DOWNLOADING step at 3/3 and COMPLETED at
        // 3/3, logged as statuses 1, 2 and 4.
        assertEquals(List.of("maps 1 0/0 0", "maps 2 3/3 0", "maps 4 3/3 0"), statuses);
        String asset = _ex_OnDemandAssetsManager_GetAssetPath("maps", "forest/tiles.bin");
        assertEquals(new File(_ex_OnDemandAssetsManager_GetAssetPackPath("maps"), "forest/tiles.bin").getPath(), asset);
        assertEquals(3, Files.readAllBytes(new File(asset).toPath()).length);
        // An asset missing from an installed pack gives an empty string rather than null.
        assertEquals("", _ex_OnDemandAssetsManager_GetAssetPath("maps", "forest/absent.bin"));
        _ex_OnDemandAssetsManager_CheckAssetPackStatus("maps", 1000, answer);
        _ex_OnDemandAssetsManager_Release("maps");
        idle();
        _ex_OnDemandAssetsManager_CheckAssetPackStatus("maps", 1000, answer);
        idle();
        // The checks before download, after download and after release answer 8, 4 and 8: not
        // installed, completed, then not installed again. Download itself answers true with an
        // empty result.
        assertEquals(List.of("true 8", "true ", "true 4", "true 8"), answers);
        assertEquals("", _ex_OnDemandAssetsManager_GetAssetPackPath("maps"));
    }

    @Test
    public void unknownPackFailsAndStatusUpdates() {
        _ex_OnDemandAssetsManager_Download(packs("missing"), 1000, answer);
        idle();
        // A pack with no source folder reports FAILED (5) with PACK_UNAVAILABLE (-2) and no bytes.
        assertEquals("missing 5 0/0 -2", lastStatus());
        _ex_OnDemandAssetsManager_UpdateAssetPacksStatus(packs("maps"));
        idle();
        // A pack present in the store but not installed reports NOT_INSTALLED (8), with its source
        // size of 3 bytes as the total.
        assertEquals("maps 8 0/3 0", lastStatus());
    }

    @Test
    public void cancelBeforeTheLooperRuns() {
        _ex_OnDemandAssetsManager_Download(packs("maps"), 1000, answer);
        // Canceling before the looper runs drops the waiting fetch, so the posted copy finds
        // nothing to do. CANCELED (6) is the last report and no pack path exists.
        _ex_OnDemandAssetsManager_Cancel(packs("maps"));
        idle();
        assertEquals("maps 6 0/0 0", lastStatus());
        assertEquals("", _ex_OnDemandAssetsManager_GetAssetPackPath("maps"));
    }

    @Test
    public void cellularDialogAnswersOnceWithinItsTimeout() {
        _ex_OnDemandAssetsManager_ShowCellularDataConfirmationDialog(1000, answer);
        click(DialogInterface.BUTTON_POSITIVE);
        _ex_OnDemandAssetsManager_ShowCellularDataConfirmationDialog(1000, answer);
        click(DialogInterface.BUTTON_NEGATIVE);
        _ex_OnDemandAssetsManager_ShowCellularDataConfirmationDialog(1000, answer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        click(DialogInterface.BUTTON_POSITIVE);
        // RESULT_OK (-1) answers true and RESULT_CANCELED (0) answers false. The third dialog
        // times out after 1000 ms, and the later click adds no second answer.
        assertEquals(List.of("true -1", "false 0", "false timeout"), answers);
    }
}
