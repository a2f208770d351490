/*
 * Wraps a native object that offers hashing, Base64 encoding, AES and RSA operations and random
 * bytes. Java can call it, or a subclass can implement those operations for native callers. Like
 * the other wrappers here, it keeps a native address and an ownership flag. The public constructor
 * allocates the native object, owns it and connects it to this instance. delete frees the object
 * at most once and zeroes the address. Every operation passes its byte arrays and int handles to
 * native code unchanged and picks one of two native entries by whether the runtime class is
 * exactly this one.
 */
package com.lanrodex.sdk.jni;

public class ICryptoFunctions {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ICryptoFunctions(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ICryptoFunctions obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    // The finalizer runs delete, so an owned native object that was never freed explicitly is
    // freed when the wrapper is collected.
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Only an owning wrapper frees the native object; a wrapper around a borrowed pointer just
      // forgets the address.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        androidsdkJNI.delete_ICryptoFunctions(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // Tells the native side that Java no longer owns the object. From then on, delete and
    // finalization leave it allocated until swigTakeOwnership restores the flag.
    androidsdkJNI.ICryptoFunctions_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    androidsdkJNI.ICryptoFunctions_change_ownership(this, swigCPtr, true);
  }

  public ICryptoFunctions() {
    this(androidsdkJNI.new_ICryptoFunctions(), true);
    androidsdkJNI.ICryptoFunctions_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public byte[] md5Base64(byte[] data) {
    // Dispatch rule shared by every method below. An exact ICryptoFunctions takes the virtual
    // entry. A subclass takes the explicit base entry, so its calls to super reach the native base
    // body instead of looping back into Java.
    return (getClass() == ICryptoFunctions.class) ? androidsdkJNI.ICryptoFunctions_md5Base64(swigCPtr, this, data) : androidsdkJNI.ICryptoFunctions_md5Base64SwigExplicitICryptoFunctions(swigCPtr, this, data);
  }

  public byte[] sha1Base64(byte[] data) {
    return (getClass() == ICryptoFunctions.class) ? androidsdkJNI.ICryptoFunctions_sha1Base64(swigCPtr, this, data) : androidsdkJNI.ICryptoFunctions_sha1Base64SwigExplicitICryptoFunctions(swigCPtr, this, data);
  }

  public byte[] sha256Hmac(byte[] key, byte[] data) {
    return (getClass() == ICryptoFunctions.class) ? androidsdkJNI.ICryptoFunctions_sha256Hmac(swigCPtr, this, key, data) : androidsdkJNI.ICryptoFunctions_sha256HmacSwigExplicitICryptoFunctions(swigCPtr, this, key, data);
  }

  public byte[] base64Encode(byte[] data) {
    return (getClass() == ICryptoFunctions.class) ? androidsdkJNI.ICryptoFunctions_base64Encode(swigCPtr, this, data) : androidsdkJNI.ICryptoFunctions_base64EncodeSwigExplicitICryptoFunctions(swigCPtr, this, data);
  }

  public byte[] base64Decode(byte[] data) {
    return (getClass() == ICryptoFunctions.class) ? androidsdkJNI.ICryptoFunctions_base64Decode(swigCPtr, this, data) : androidsdkJNI.ICryptoFunctions_base64DecodeSwigExplicitICryptoFunctions(swigCPtr, this, data);
  }

  public void setAesKey(int aesKeyHandle, byte[] key) {
    // Methods with no result use if/else instead of a conditional expression; the dispatch rule is
    // the same.
    if (getClass() == ICryptoFunctions.class) androidsdkJNI.ICryptoFunctions_setAesKey(swigCPtr, this, aesKeyHandle, key); else androidsdkJNI.ICryptoFunctions_setAesKeySwigExplicitICryptoFunctions(swigCPtr, this, aesKeyHandle, key);
  }

  public byte[] encAes(int aesKeyHandle, byte[] data, byte[] iv) {
    return (getClass() == ICryptoFunctions.class) ? androidsdkJNI.ICryptoFunctions_encAes(swigCPtr, this, aesKeyHandle, data, iv) : androidsdkJNI.ICryptoFunctions_encAesSwigExplicitICryptoFunctions(swigCPtr, this, aesKeyHandle, data, iv);
  }

  public byte[] decAes(int aesKeyHandle, byte[] data, byte[] iv) {
    return (getClass() == ICryptoFunctions.class) ? androidsdkJNI.ICryptoFunctions_decAes(swigCPtr, this, aesKeyHandle, data, iv) : androidsdkJNI.ICryptoFunctions_decAesSwigExplicitICryptoFunctions(swigCPtr, this, aesKeyHandle, data, iv);
  }

  public byte[] encRsaPub(int rsaKeyHandle, byte[] data) {
    return (getClass() == ICryptoFunctions.class) ? androidsdkJNI.ICryptoFunctions_encRsaPub(swigCPtr, this, rsaKeyHandle, data) : androidsdkJNI.ICryptoFunctions_encRsaPubSwigExplicitICryptoFunctions(swigCPtr, this, rsaKeyHandle, data);
  }

  public byte[] decRsaPriv(int rsaKeyHandle, byte[] data) {
    return (getClass() == ICryptoFunctions.class) ? androidsdkJNI.ICryptoFunctions_decRsaPriv(swigCPtr, this, rsaKeyHandle, data) : androidsdkJNI.ICryptoFunctions_decRsaPrivSwigExplicitICryptoFunctions(swigCPtr, this, rsaKeyHandle, data);
  }

  public int createCrypt(byte[] key, int algorithm) {
    // The returned int comes from native code; this class does not interpret the key, the
    // algorithm code or the result.
    return (getClass() == ICryptoFunctions.class) ? androidsdkJNI.ICryptoFunctions_createCrypt(swigCPtr, this, key, algorithm) : androidsdkJNI.ICryptoFunctions_createCryptSwigExplicitICryptoFunctions(swigCPtr, this, key, algorithm);
  }

  public void destroyCrypt(int rsaKeyHandle) {
    // The handle is forwarded exactly as given.
    if (getClass() == ICryptoFunctions.class) androidsdkJNI.ICryptoFunctions_destroyCrypt(swigCPtr, this, rsaKeyHandle); else androidsdkJNI.ICryptoFunctions_destroyCryptSwigExplicitICryptoFunctions(swigCPtr, this, rsaKeyHandle);
  }

  public byte[] randBytes(int amountRequested, int amountResultStorage) {
    // Both counts are forwarded unchanged; native code decides the length of the returned array.
    return (getClass() == ICryptoFunctions.class) ? androidsdkJNI.ICryptoFunctions_randBytes(swigCPtr, this, amountRequested, amountResultStorage) : androidsdkJNI.ICryptoFunctions_randBytesSwigExplicitICryptoFunctions(swigCPtr, this, amountRequested, amountResultStorage);
  }

}
