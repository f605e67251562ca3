/*
 * Both methods take and return whole byte arrays and signal failures as GeneralSecurityException.
 */
package com.mireto.sdk;

import java.security.GeneralSecurityException;

/**
 * Symmetric encryption of byte arrays.
 */
public interface CryptoCipher {
  byte[] encrypt(byte[] data) throws GeneralSecurityException;

  byte[] decrypt(byte[] data) throws GeneralSecurityException;
}
