/*
 * Robolectric tests of the keychain entry points, run against a stub AndroidKeyStore provider.
 * Each test starts MainActivity, opens the 'secrets' preferences that the keychain stores into,
 * and initializes with key alias 'bridge'. This lets tests inspect raw stored values beside the
 * API results.
 */
package com.vallanor.androidbridge;

import static com.vallanor.androidbridge.AndroidBridge.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.vallanor.gwentthronebreaker.MainActivity;
import com.vallanor.stubs.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.Key;
import java.security.KeyStore;

@RunWith(RobolectricTestRunner.class)
public class KeychainTest {
    private SharedPreferences preferences;

    private static KeychainKey key(String name) {
        KeychainKey key = new KeychainKey();
        key.key = name;
        return key;
    }

    private static Key storedKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // AndroidKeyStore needs load(null) before use; getKey then returns the entry under the
        // alias.
        keyStore.load(null);
        return keyStore.getKey("bridge", null);
    }

    @Before
    public void start() {
        AndroidKeyStoreProvider.install();
        preferences = Robolectric.buildActivity(MainActivity.class).setup().get().getSharedPreferences("secrets", 0);
        assertTrue(_ex_Keychain_Initialize("secrets", "bridge"));
    }

    @Test
    public void storeReadCheckAndDelete() throws Exception {
        // A second initialize with the same alias must reuse the stored key rather than generate a
        // new one.
        Key generated = storedKey();
        assertTrue(_ex_Keychain_Initialize("secrets", "bridge"));
        assertEquals(generated, storedKey());

        assertTrue(_ex_Keychain_SetKey(key("token"), "s3cret-token"));
        assertTrue(_ex_Keychain_SetKey(key("player"), "Alice"));
        assertEquals("s3cret-token", _ex_Keychain_GetKey(key("token")));
        assertEquals("Alice", _ex_Keychain_GetKey(key("player")));
        assertTrue(_ex_Keychain_HasKey(key("token")));
        assertFalse(_ex_Keychain_HasKey(key("absent")));
        // The stored value is not the plaintext.
        assertFalse(preferences.getString("token", "").contains("s3cret"));

        // Deleting one name makes GetKey answer '' for it and leaves other names intact.
        assertTrue(_ex_Keychain_DeleteKey(key("token")));
        assertEquals("", _ex_Keychain_GetKey(key("token")));
        assertEquals("Alice", _ex_Keychain_GetKey(key("player")));
    }

    @Test
    public void nullValueAndUndecryptableEntry() {
        // A null value is refused with false.
        assertFalse(_ex_Keychain_SetKey(key("token"), null));
        // Writes a value the keychain did not produce. HasKey still sees the name, while GetKey
        // cannot decrypt it and answers ''.
        preferences.edit().putString("broken", "bm90IGVuY3J5cHRlZA==").commit();
        assertTrue(_ex_Keychain_HasKey(key("broken")));
        assertEquals("", _ex_Keychain_GetKey(key("broken")));
    }
}
