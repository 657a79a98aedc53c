/*
 * Gathers static entry points that each forward one call, unchanged, to a bridge component: most
 * go through that component's getInstance() singleton, while Logger, Main and PerformanceStats are
 * called through static methods. Apart from the shortcut method, none adds logic or checks of its
 * own, so return values and failure behaviour come straight from the target. Call order matters
 * where targets keep state: the Keychain methods read a preferences file that only
 * _ex_Keychain_Initialize opens.
 */
package com.vallanor.androidbridge;

import android.os.Build;

import java.util.ArrayList;

public class AndroidBridge {
    /**
     * Gives only the first, most preferred ABI, not the full supported list.
     */
    public static String _ex_Device_GetABI() {
        return Device.getInstance().getABI();
    }

    /**
     * Returns Build.VERSION.SDK_INT, the same value the shortcut check below compares against
     * N_MR1.
     */
    public static int _ex_Device_GetAPILevel() {
        return Device.getInstance().getAPILevel();
    }

    /**
     * The result always contains a dot, because Device appends ".0" to a release string such as
     * "11".
     */
    public static String _ex_Device_GetOSVersion() {
        return Device.getInstance().getOSVersion();
    }

    /**
     * Needs Main.getActivity() to return an activity, since Device reads that activity's screen
     * configuration.
     */
    public static boolean _ex_Device_IsTablet() {
        return Device.getInstance().isTablet();
    }

    /**
     * Every Keychain call below except initialize uses the preferences file that
     * _ex_Keychain_Initialize opens, so that call must come first.
     */
    public static boolean _ex_Keychain_DeleteKey(KeychainKey key) {
        return Keychain.getInstance().deleteKey(key);
    }

    /**
     * Yields an empty string both for a missing entry and for a decryption failure, so it cannot
     * tell those apart.
     */
    public static String _ex_Keychain_GetKey(KeychainKey key) {
        return Keychain.getInstance().getKey(key);
    }

    /**
     * Only checks that an entry is stored; it does not try to decrypt it.
     */
    public static boolean _ex_Keychain_HasKey(KeychainKey key) {
        return Keychain.getInstance().hasKey(key);
    }

    /**
     * Reuses a key pair already stored under keystoreAlias or generates a new one; returns false
     * if the keystore cannot be read or generation fails.
     */
    public static boolean _ex_Keychain_Initialize(String preferencesStorageName, String keystoreAlias) {
        return Keychain.getInstance().initialize(preferencesStorageName, keystoreAlias);
    }

    /**
     * Returns false when the alias has no certificate or when encryption throws, for example on a
     * value too long for one RSA block.
     */
    public static boolean _ex_Keychain_SetKey(KeychainKey key, String value) {
        return Keychain.getInstance().setKey(key, value);
    }

    public static String _ex_LaunchController_GetLastUrl() {
        return LaunchController.getInstance().getLastUrl();
    }

    public static void _ex_LaunchController_Initialize(IMessageCallback callback) {
        LaunchController.getInstance().initialize(callback);
    }

    public static void _ex_LaunchController_SetShortcuts(ArrayList<Shortcut> shortcuts) {
        // Launcher shortcuts need API 25 (Android 7.1), so on older devices the call is dropped
        // without any error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            LaunchController.getInstance().setShortcuts(shortcuts);
        }
    }

    public static ArrayList<String> _ex_Logger_GetLastConsoleMessages(String startTime, int logLevel) {
        return Logger.getLastConsoleMessages(startTime, logLevel);
    }

    public static void _ex_Logger_Initialize(ILogCallback callback) {
        Logger.initialize(callback);
    }

    public static void _ex_Logger_Log(int severity, String file, String message) {
        Logger.log(severity, file, message);
    }

    public static void _ex_Main_Initialize(Config config) {
        Main.initialize(config);
    }

    /**
     * Takes a whole Config object, in the same form _ex_Main_Initialize receives.
     */
    public static void _ex_Main_UpdateConfig(Config config) {
        Main.updateConfig(config);
    }

    public static void _ex_OnDemandAssetsManager_Cancel(ArrayList<String> packNames) {
        OnDemandAssetsManager.getInstance().cancel(packNames);
    }

    public static void _ex_OnDemandAssetsManager_CheckAssetPackStatus(String packName, int timeout, IGenericAsyncCallback callback) {
        OnDemandAssetsManager.getInstance().checkAssetPackStatus(packName, timeout, callback);
    }

    public static void _ex_OnDemandAssetsManager_Download(ArrayList<String> packNames, int timeout, IGenericAsyncCallback callback) {
        OnDemandAssetsManager.getInstance().download(packNames, timeout, callback);
    }

    public static String _ex_OnDemandAssetsManager_GetAssetPackPath(String packName) {
        return OnDemandAssetsManager.getInstance().getAssetPackPath(packName);
    }

    public static String _ex_OnDemandAssetsManager_GetAssetPath(String packName, String assetKey) {
        return OnDemandAssetsManager.getInstance().getAssetPath(packName, assetKey);
    }

    public static void _ex_OnDemandAssetsManager_Initialize(IOnDemandAssetsCallback callback) {
        OnDemandAssetsManager.getInstance().initialize(callback);
    }

    public static void _ex_OnDemandAssetsManager_Release(String packName) {
        OnDemandAssetsManager.getInstance().release(packName);
    }

    public static void _ex_OnDemandAssetsManager_ShowCellularDataConfirmationDialog(int timeout, IGenericAsyncCallback callback) {
        OnDemandAssetsManager.getInstance().showCellularDataConfirmationDialog(timeout, callback);
    }

    public static void _ex_OnDemandAssetsManager_Uninitialize() {
        OnDemandAssetsManager.getInstance().uninitialize();
    }

    public static void _ex_OnDemandAssetsManager_UpdateAssetPacksStatus(ArrayList<String> packNames) {
        OnDemandAssetsManager.getInstance().updateAssetPacksStatus(packNames);
    }

    public static long _ex_PerformanceStats_GetAvailableMemory() {
        return PerformanceStats.getAvailableMemory();
    }

    public static long _ex_PerformanceStats_GetUsedMemory() {
        return PerformanceStats.getUsedMemory();
    }

    public static void _ex_Share_ShareFiles(ArrayList<String> filePaths) {
        Share.getInstance().shareFiles(filePaths);
    }

    public static void _ex_Share_ShareText(String data) {
        Share.getInstance().shareText(data);
    }

    public static void _ex_User_Initialize(IUserSignedInCallback callback) {
        User.getInstance().initialize(callback);
    }

    public static String _ex_Utils_GetString(String name) {
        return Utils.getInstance().getString(name);
    }

    public static long _ex_Utils_GetVersionCode() {
        return Utils.getInstance().getVersionCode();
    }

    public static String _ex_Utils_GetVersionName() {
        return Utils.getInstance().getVersionName();
    }

    public static void _ex_Utils_ShowDialog(String title, String message, int displayTimeMs, IGenericAsyncCallback callback) {
        Utils.getInstance().showDialog(title, message, displayTimeMs, callback);
    }

    public static void _ex_Vibration_Initialize() {
        Vibration.getInstance().initialize();
    }

    public static boolean _ex_Vibration_IsSupported() {
        return Vibration.getInstance().isSupported();
    }

    public static void _ex_Vibration_Vibrate(VibrationObject object) {
        Vibration.getInstance().vibrate(object);
    }

    public static void _ex_WebView_ClearCookies(String cookieDomain) {
        WebViewController.getInstance().clearCookies(cookieDomain);
    }

    public static void _ex_WebView_Close() {
        WebViewController.getInstance().close();
    }

    public static void _ex_WebView_Initialize(IEmptyCallback newPageLoadedCallback, IEmptyCallback webViewClosedCallback, IKeyboardCallback keyboardVisibilityChangedCallback) {
        WebViewController.getInstance().initialize(newPageLoadedCallback, webViewClosedCallback, keyboardVisibilityChangedCallback);
    }

    public static void _ex_WebView_InjectScript(String code) {
        WebViewController.getInstance().injectScript(code);
    }

    public static void _ex_WebView_Open(String url) {
        WebViewController.getInstance().open(url);
    }
}
