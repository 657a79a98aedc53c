/*
 * Keeps string values encrypted in a private SharedPreferences file, using an RSA key pair held in
 * the Android keystore under a caller-chosen alias. initialize must run first: it opens the
 * preferences file, records the alias, and either reuses the stored key pair or generates one.
 * setKey encrypts with the certificate's public key and stores Base64 text under the KeychainKey's
 * key string; getKey reads that text back and decrypts it with the private key. hasKey and
 * deleteKey work on the preferences alone and never touch the keystore.
 */
package com.vallanor.androidbridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Keychain {
    private static final String KEYSTORE_PROVIDER_ANDROID_KEYSTORE = "AndroidKeyStore";
    private static final String KEY_ALGORITHM_RSA = "RSA";
    private static final String RSA_ECB_PKCS1_PADDING = "RSA/ECB/PKCS1Padding";
    /**
     * Created on first getInstance call; preferences and alias stay unset until initialize runs,
     * so every other instance method depends on it.
     */
    private static Keychain s_Instance;
    private String alias = null;
    private SharedPreferences preferences;

    /**
     * Takes Base64 text and returns the plaintext bytes; a null input returns null, so getKey
     * handles a missing entry without an exception.
     */
    private static byte[] decrypt(PrivateKey privateKey, String encrypted) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        if (encrypted == null) {
            return null;
        }
        // Base64.DEFAULT matches the flags encrypt() uses, so the stored text decodes back to the
        // exact ciphertext.
        byte[] buffer = Base64.decode(encrypted, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(RSA_ECB_PKCS1_PADDING);
        // Only the keystore private key can reverse encrypt().
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(buffer);
    }

    /**
     * Returns Base64 text rather than bytes because SharedPreferences stores strings.
     */
    private static String encrypt(PublicKey publicKey, byte[] input) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance(RSA_ECB_PKCS1_PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 padding limits the input to the key size in bytes minus 11, e.g. 245 bytes with a
        // 2048-bit key.
        return Base64.encodeToString(cipher.doFinal(input), Base64.DEFAULT);
    }

    public static Keychain getInstance() {
        if (s_Instance == null) {
            s_Instance = new Keychain();
        }
        return s_Instance;
    }

    public boolean deleteKey(KeychainKey key) {
        // The keystore pair is left in place, so other stored entries stay readable; the result is
        // that of a synchronous commit().
        SharedPreferences.Editor storageEditor = this.preferences.edit();
        storageEditor.remove(key.key);
        return storageEditor.commit();
    }

    public String getKey(KeychainKey key) {
        try {
            KeyStore ks = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
            // The Android keystore has to be loaded, with a null parameter, before any key can be
            // read from it.
            ks.load(null);
            PrivateKey privateKey = (PrivateKey) ks.getKey(this.alias, null);
            // A missing entry gives null from getString, then null from decrypt, and falls through
            // to the empty-string return.
            byte[] decrypted = decrypt(privateKey, this.preferences.getString(key.key, null));
            if (decrypted != null) {
                return new String(decrypted, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Logger.log_internal(Log.ERROR, "[Keychain] " + e.getMessage());
            e.printStackTrace();
        }
        // Reached for a missing entry and for any failure; a stored empty string also ends up as
        // "", so hasKey is the way to test for presence.
        return "";
    }

    public boolean hasKey(KeychainKey key) {
        return this.preferences.contains(key.key);
    }

    public boolean initialize(String preferencesStorageName, String keystoreAlias) {
        // MODE_PRIVATE keeps the file readable only by this app.
        this.preferences = Main.getActivity().getSharedPreferences(preferencesStorageName, Context.MODE_PRIVATE);
        this.alias = keystoreAlias;
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
            keyStore.load(null);
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(keystoreAlias, null);
            Certificate certificate = keyStore.getCertificate(keystoreAlias);
            // All three parts must be present to reuse the pair; if any is missing, a new pair is
            // generated under the same alias, and values encrypted with an earlier pair no longer
            // decrypt.
            if (privateKey != null && certificate != null && certificate.getPublicKey() != null) {
                Logger.log_internal(Log.DEBUG, "[Keychain] Keys already initialized.");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log_internal(Log.ERROR, "[Keychain] " + e.getMessage());
            // A keystore that cannot be opened or read fails here, before key generation is
            // attempted.
            return false;
        }
        // Decryption only: encryption uses the public key taken from the certificate.
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(keystoreAlias, KeyProperties.PURPOSE_DECRYPT).setDigests("SHA-256", "SHA-512").setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1).build();
        // Generating the pair also stores it in the keystore under keystoreAlias, so the returned
        // KeyPair object is not kept.
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KEY_ALGORITHM_RSA, KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
            keyPairGenerator.initialize(spec);
            keyPairGenerator.generateKeyPair();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log_internal(Log.ERROR, "[Keychain] " + e.getMessage());
            return false;
        }
        Logger.log_internal(Log.DEBUG, "[Keychain] Successfully initialized keys.");
        return true;
    }

    /**
     * The certificate is looked up on every call, so a pair regenerated by initialize is used
     * right away.
     */
    public boolean setKey(KeychainKey key, String value) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
            keyStore.load(null);
            Certificate certificate = keyStore.getCertificate(this.alias);
            if (certificate == null) {
                Logger.log_internal(Log.ERROR, "[Keychain] Failed to get certificate!");
                return false;
            }
            PublicKey publicKey = certificate.getPublicKey();
            if (publicKey == null) {
                Logger.log_internal(Log.ERROR, "[Keychain] Failed to get public key!");
                return false;
            }
            // A value longer than the padding limit makes encrypt() throw; the catch below then
            // returns false and nothing is written.
            String encryptedValue = encrypt(publicKey, value.getBytes(StandardCharsets.UTF_8));
            SharedPreferences.Editor storageEditor = this.preferences.edit();
            storageEditor.putString(key.key, encryptedValue);
            storageEditor.commit();
            return true;
        } catch (Exception e) {
            Logger.log_internal(Log.ERROR, "[Keychain] " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
}
