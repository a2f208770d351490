/*
 * Wraps a native HTTP request processor so Java code can call it, or subclass it and provide the
 * behaviour that native code calls back into. A long holds the native address, and a flag records
 * whether this wrapper must free it. The public constructor allocates the native object, takes
 * ownership and links it back to this instance. Each operation forwards its arguments to a static
 * native entry, picking one of two entries by the runtime class. After delete the stored address
 * is zero.
 */
package com.lanrodex.sdk.jni;

public class HttpRequestProcessorBase {
  /**
   * Native object address; zero after delete, or when the wrapper was built around a null pointer.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected HttpRequestProcessorBase(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(HttpRequestProcessorBase obj) {
    // A null wrapper maps to address 0, so native code receives a null pointer rather than a Java
    // exception being thrown here.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native free, and delete is synchronized. A second call,
        // or the finalizer running after an explicit call, therefore finds the flag false and
        // cannot free the object twice.
        swigCMemOwn = false;
        androidsdkJNI.delete_HttpRequestProcessorBase(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Ownership is dropped first, so delete only zeroes the address and leaves the native object
    // allocated.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    androidsdkJNI.HttpRequestProcessorBase_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    androidsdkJNI.HttpRequestProcessorBase_change_ownership(this, swigCPtr, true);
  }

  public HttpRequestProcessorBase() {
    this(androidsdkJNI.new_HttpRequestProcessorBase(), true);
    // Links the native object to this Java instance so that native virtual calls reach Java
    // methods, including subclass overrides.
    androidsdkJNI.HttpRequestProcessorBase_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public boolean process(int httpRequestId, byte[] httpMethod, byte[] contentType, int contentLength, byte[] content, byte[] host, byte[] urlPath, boolean isHttps, long connectionTimeout, byte[] etag, byte[] cacheFolder, int cachedContentAllowed, byte[] cachedContentFile, int[] status, int[] resultContentLength, byte[][] resultHeaderNames, byte[][] resultHeaders) {
    // An exact base instance uses the virtual entry. A subclass uses the explicit base entry, so a
    // super.process call from an override runs the native base body instead of re-entering the
    // override. The arrays are passed by reference, so the callee can write values into them.
    return (getClass() == HttpRequestProcessorBase.class) ? androidsdkJNI.HttpRequestProcessorBase_process(swigCPtr, this, httpRequestId, httpMethod, contentType, contentLength, content, host, urlPath, isHttps, connectionTimeout, etag, cacheFolder, cachedContentAllowed, cachedContentFile, status, resultContentLength, resultHeaderNames, resultHeaders) : androidsdkJNI.HttpRequestProcessorBase_processSwigExplicitHttpRequestProcessorBase(swigCPtr, this, httpRequestId, httpMethod, contentType, contentLength, content, host, urlPath, isHttps, connectionTimeout, etag, cacheFolder, cachedContentAllowed, cachedContentFile, status, resultContentLength, resultHeaderNames, resultHeaders);
  }

  public boolean cancel(int httpRequestId) {
    return (getClass() == HttpRequestProcessorBase.class) ? androidsdkJNI.HttpRequestProcessorBase_cancel(swigCPtr, this, httpRequestId) : androidsdkJNI.HttpRequestProcessorBase_cancelSwigExplicitHttpRequestProcessorBase(swigCPtr, this, httpRequestId);
  }

  public boolean reuse(int httpRequestId) {
    return (getClass() == HttpRequestProcessorBase.class) ? androidsdkJNI.HttpRequestProcessorBase_reuse(swigCPtr, this, httpRequestId) : androidsdkJNI.HttpRequestProcessorBase_reuseSwigExplicitHttpRequestProcessorBase(swigCPtr, this, httpRequestId);
  }

}
