/*
 * Implements the native core's crypto callbacks with JDK providers. It covers digests returned in
 * Base64, HMAC-SHA256, Base64 coding, AES-CBC under handles the caller picks, and RSA with PKCS#1
 * padding under handles this class assigns. The key maps are read and written under the instance
 * lock, while cipher work runs outside it, so concurrent calls do not wait on each other. AES keys
 * are only ever replaced, never removed; RSA keys stay until destroyCrypt.
 */
package com.lanrodex.sdk;

import com.lanrodex.sdk.jni.ICryptoFunctions;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The crypto functions of the native core, done with the JDK. AES keys (CBC, PKCS#5 padding) and
 * RSA keys are kept by handle. A failure gives null, or -1 from createCrypt.
 */
final class CryptoFunctionsAdapter extends ICryptoFunctions {
  private static final CryptoFunctionsAdapter ourInstance = new CryptoFunctionsAdapter();

  private final Map<Integer, SecretKeySpec> mAesKeys = new HashMap<>();
  /**
   * Index 0 holds the public key. Index 1 holds the private key, or null when only a public key
   * was imported.
   */
  private final Map<Integer, Key[]> mRsaKeys = new HashMap<>();
  private final SecureRandom mRandom = new SecureRandom();
  /**
   * The last RSA handle given out; handles count up from 1 and are not handed out again after
   * destroyCrypt.
   */
  private int mLastRsaHandle;

  static CryptoFunctionsAdapter getInstance() {
    return ourInstance;
  }

  private CryptoFunctionsAdapter() {
  }

  @Override
  public byte[] md5Base64(final byte[] data) {
    // An MD5 digest is 16 bytes, so the result is 24 Base64 characters ending in "=="; SHA-1's 20
    // bytes give 28 characters with one "=".
    return digestBase64("MD5", data);
  }

  @Override
  public byte[] sha1Base64(final byte[] data) {
    return digestBase64("SHA-1", data);
  }

  @Override
  public byte[] sha256Hmac(final byte[] key, final byte[] data) {
    try {
      // Returns the raw 32-byte MAC, not Base64 like the digests.
      final Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key, "HmacSHA256"));
      return mac.doFinal(data);
    }
    catch (final GeneralSecurityException e) {
      Log.e(e);
      return null;
    }
  }

  @Override
  public byte[] base64Encode(final byte[] data) {
    return Base64.getEncoder().encode(data);
  }

  @Override
  public byte[] base64Decode(final byte[] data) {
    try {
      // Uses the basic Base64 alphabet, so line breaks or URL-safe characters make decoding fail
      // and return null.
      return Base64.getDecoder().decode(data);
    }
    catch (final IllegalArgumentException e) {
      Log.e(e);
      return null;
    }
  }

  @Override
  public synchronized void setAesKey(final int aesKeyHandle, final byte[] key) {
    // Replaces any key under the same handle. The key length (16, 24 or 32 bytes) is only checked
    // when a cipher uses it.
    mAesKeys.put(aesKeyHandle, new SecretKeySpec(key, "AES"));
  }

  @Override
  public byte[] encAes(final int aesKeyHandle, final byte[] data, final byte[] iv) {
    // aes takes the IV before the data, the reverse of this method's parameters. CBC needs a
    // 16-byte IV, or the call returns null.
    return aes(Cipher.ENCRYPT_MODE, aesKeyHandle, iv, data);
  }

  @Override
  public byte[] decAes(final int aesKeyHandle, final byte[] data, final byte[] iv) {
    return aes(Cipher.DECRYPT_MODE, aesKeyHandle, iv, data);
  }

  @Override
  public byte[] encRsaPub(final int rsaKeyHandle, final byte[] data) {
    return rsa(Cipher.ENCRYPT_MODE, rsaKeyHandle, 0, data);
  }

  @Override
  public byte[] decRsaPriv(final int rsaKeyHandle, final byte[] data) {
    // Uses slot 1, the private key, so it works only for handles created from an empty key.
    return rsa(Cipher.DECRYPT_MODE, rsaKeyHandle, 1, data);
  }

  /**
   * An empty key makes a new RSA key pair of the given size in bits; otherwise the key is an
   * X.509 (DER) public key, which can only encrypt.
   */
  @Override
  public synchronized int createCrypt(final byte[] key, final int algorithm) {
    try {
      final Key[] keys;

      // An empty key makes algorithm the key size, so createCrypt(empty, 2048) generates a
      // 2048-bit pair. An imported key ignores algorithm.
      if (key == null || key.length == 0) {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(algorithm);
        final KeyPair pair = generator.generateKeyPair();
        keys = new Key[] { pair.getPublic(), pair.getPrivate() };
      }
      else {
        keys = new Key[] { KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)), null };
      }

      // The pre-increment makes the first handle 1, then 2, and so on.
      mRsaKeys.put(++mLastRsaHandle, keys);
      return mLastRsaHandle;
    }
    catch (final GeneralSecurityException | IllegalArgumentException e) {
      Log.e(e);
      return -1;
    }
  }

  @Override
  public synchronized void destroyCrypt(final int rsaKeyHandle) {
    mRsaKeys.remove(rsaKeyHandle);
  }

  /**
   * Raw random bytes, as many as requested but no more than the storage holds.
   */
  @Override
  public byte[] randBytes(final int amountRequested, final int amountResultStorage) {
    // For example, 32 requested with room for 16 gives 16 bytes.
    final byte[] bytes = new byte[Math.min(amountRequested, amountResultStorage)];
    mRandom.nextBytes(bytes);
    return bytes;
  }

  private static byte[] digestBase64(final String algorithm, final byte[] data) {
    try {
      return Base64.getEncoder().encode(MessageDigest.getInstance(algorithm).digest(data));
    }
    catch (final GeneralSecurityException e) {
      Log.e(e);
      return null;
    }
  }

  private byte[] aes(final int mode, final int aesKeyHandle, final byte[] iv, final byte[] data) {
    final SecretKeySpec key;

    // The lookup is under the lock to see setAesKey from other threads, while the cipher itself
    // runs unlocked.
    synchronized (this) {
      key = mAesKeys.get(aesKeyHandle);
    }

    try {
      final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(mode, key, new IvParameterSpec(iv));
      return cipher.doFinal(data);
    }
    catch (final GeneralSecurityException | IllegalArgumentException e) {
      Log.e(e);
      return null;
    }
  }

  private byte[] rsa(final int mode, final int rsaKeyHandle, final int keyIndex, final byte[] data) {
    final Key[] keys;

    synchronized (this) {
      keys = mRsaKeys.get(rsaKeyHandle);
    }

    try {
      // PKCS#1 v1.5 padding limits plaintext to the key size in bytes minus 11, e.g. 245 bytes for
      // 2048 bits. Longer data fails and returns null.
      final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      // An unknown handle leaves keys null, and the resulting NullPointerException is caught as a
      // RuntimeException, giving null.
      cipher.init(mode, keys[keyIndex]);
      return cipher.doFinal(data);
    }
    catch (final GeneralSecurityException | RuntimeException e) {
      Log.e(e);
      return null;
    }
  }
}
