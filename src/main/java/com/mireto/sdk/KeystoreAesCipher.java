/*
 * Encrypts and decrypts byte arrays with AES-GCM under one key kept in the Android KeyStore under
 * a fixed alias. encrypt draws a fresh 12-byte IV on each call and prepends it to the ciphertext.
 * decrypt first reads such a prefix; if the data is too short or the tag check fails, it retries
 * the whole array with a single IV stored Base64-encoded in private shared preferences. The
 * constructor creates the key and that stored IV when absent, and both methods depend on that
 * setup.
 */
package com.mireto.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Cipher implementation to encrypt/decrypt data using a symmetric AES key managed in the
 * Android KeyStore.
 */
public class KeystoreAesCipher implements CryptoCipher {
  private static final String TAG = KeystoreAesCipher.class.getSimpleName();
  private Context context = null;

  private KeyStore keyStore = null;

  /**
   * 12 bytes (96 bits), the standard GCM IV length; it is also the size of the prefix that encrypt
   * writes and decrypt reads.
   */
  private static final int GCM_IV_LENGTH = 12;
  /**
   * Given in bits: 128 bits is 16 tag bytes at the end of each ciphertext, hence the division by 8
   * in decrypt.
   */
  private static final int GCM_TAG_LENGTH = 128;

  /**
   * Shared by every encrypt call to draw the per-message IVs.
   */
  private final SecureRandom secureRandom = new SecureRandom();

  /**
   * Constructor - needs context to access shared preferences
   */
  public KeystoreAesCipher(Context c) {
    // Setup failures are logged and reported rather than thrown, so construction always completes.
    context = c;
    try {
      keyStore = KeyStore.getInstance("AndroidKeyStore");
      // AndroidKeyStore has to be loaded before use and takes no input stream, hence null.
      keyStore.load(null);
      String keyAlias = "com.neumob.keys.master.aes";
      // The key is generated only when the alias is absent; later instances reuse it.
      if (!keyStore.containsAlias(keyAlias)) {
        // Initialize the KeyStore
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        keyGenerator.init(new KeyGenParameterSpec.Builder(
          keyAlias,
          KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
          .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
          .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
          .setRandomizedEncryptionRequired(false)
          .build());
        keyGenerator.generateKey();
      }


      SharedPreferences p = context.getSharedPreferences("com.neumob.shared_preferences",
        Context.MODE_PRIVATE);
      String encodedIv = p.getString("com.neumob.aes.iv", null);
      // The preference IV is written once and then left unchanged. decrypt uses it only as a
      // fallback for data without an IV prefix.
      if (encodedIv == null) {
        byte[] iv;
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        Cipher.getInstance("AES/GCM/NoPadding");
        iv = new byte[GCM_IV_LENGTH];
        random.nextBytes(iv);
        encodedIv = Base64.encodeToString(iv, Base64.DEFAULT);
        SharedPreferences.Editor editor = p.edit();
        editor.putString("com.neumob.aes.iv", encodedIv);
        // apply writes to disk asynchronously, but the in-memory preferences hold the value at
        // once, so getIv can read it straight away.
        editor.apply();
      }
    } catch (Exception e) {
      AppLogger.error(TAG, "Failed to init crypto", e);
      ErrorReporter.getInstance().report(getClass(), e);
    }

  }

  /**
   * AES GCM iv (12 bytes) stored in the shared preferences.
   */
  private byte[] getIv() {
    SharedPreferences p = context.getSharedPreferences("com.neumob.shared_preferences",
        Context.MODE_PRIVATE);
    return Base64.decode(p.getString("com.neumob.aes.iv", null), Base64.DEFAULT);
  }

  /**
   * The AES secret key stored securely in the Android Keystore
   */
  private SecretKey getSecretKey() throws KeyStoreException, NoSuchAlgorithmException,
      UnrecoverableKeyException {
        // AndroidKeyStore entries have no password, hence null.
        return (SecretKey) this.keyStore.getKey("com.neumob.keys.master.aes", null);
  }

  @Override
  public final byte[] encrypt(byte[] data) throws InvalidAlgorithmParameterException,
      InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
      UnrecoverableKeyException, BadPaddingException, IllegalBlockSizeException,
      NoSuchPaddingException {
    // A fresh IV for every call is stored in front of the ciphertext, so decrypt can recover it.
    byte[] iv = new byte[GCM_IV_LENGTH];
    secureRandom.nextBytes(iv);
    Cipher encryptCipher = Cipher.getInstance("AES/GCM/NoPadding");
    encryptCipher.init(Cipher.ENCRYPT_MODE, getSecretKey(), new GCMParameterSpec(GCM_TAG_LENGTH, iv));
    byte[] cipherText = encryptCipher.doFinal(data);
    // Layout: the 12-byte IV, then the ciphertext with its 16-byte tag. For example, 5 input bytes
    // give a 21-byte cipherText and a 33-byte result.
    byte[] result = new byte[GCM_IV_LENGTH + cipherText.length];
    System.arraycopy(iv, 0, result, 0, GCM_IV_LENGTH);
    System.arraycopy(cipherText, 0, result, GCM_IV_LENGTH, cipherText.length);
    return result;
  }

  @Override
  public final byte[] decrypt(byte[] data) throws InvalidAlgorithmParameterException,
      InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    // 28 bytes (12 IV + 16 tag) is the shortest prefixed message; null or shorter input goes
    // straight to the fallback.
    if (data != null && data.length >= GCM_IV_LENGTH + GCM_TAG_LENGTH / 8) {
      try {
        Cipher decryptCipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is taken from the first 12 bytes, and only the bytes after them are decrypted.
        decryptCipher.init(Cipher.DECRYPT_MODE, getSecretKey(),
            new GCMParameterSpec(GCM_TAG_LENGTH, data, 0, GCM_IV_LENGTH));
        return decryptCipher.doFinal(data, GCM_IV_LENGTH, data.length - GCM_IV_LENGTH);
      } catch (BadPaddingException e) {
        // data written with the iv stored in the shared preferences
      }
    }
    // Fallback: the whole array is decrypted as ciphertext under the stored preference IV. A tag
    // failure in the first attempt reaches here because AEADBadTagException extends
    // BadPaddingException; other exceptions propagate to the caller.
    Cipher decryptCipher = Cipher.getInstance("AES/GCM/NoPadding");
    decryptCipher.init(Cipher.DECRYPT_MODE, getSecretKey(), new GCMParameterSpec(GCM_TAG_LENGTH, getIv()));
    return decryptCipher.doFinal(data);
  }
}
