/*
 * Wraps a native URL encoder and decoder that Java can call, or that a subclass can implement for
 * native callers. The class keeps a native address and an ownership flag. The constructor
 * allocates and connects the native object, and delete frees an owned object at most once before
 * zeroing the address.
 */
package com.lanrodex.sdk.jni;

public class IHttpUrl {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected IHttpUrl(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IHttpUrl obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        androidsdkJNI.delete_IHttpUrl(swigCPtr);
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
    androidsdkJNI.IHttpUrl_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    androidsdkJNI.IHttpUrl_change_ownership(this, swigCPtr, true);
  }

  public IHttpUrl() {
    this(androidsdkJNI.new_IHttpUrl(), true);
    androidsdkJNI.IHttpUrl_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public byte[] urlEncode(byte[] data) {
    // An exact IHttpUrl calls the virtual native entry. A subclass calls the explicit base entry,
    // so its calls to super do not re-enter its own override.
    return (getClass() == IHttpUrl.class) ? androidsdkJNI.IHttpUrl_urlEncode(swigCPtr, this, data) : androidsdkJNI.IHttpUrl_urlEncodeSwigExplicitIHttpUrl(swigCPtr, this, data);
  }

  public byte[] urlDecode(byte[] data) {
    return (getClass() == IHttpUrl.class) ? androidsdkJNI.IHttpUrl_urlDecode(swigCPtr, this, data) : androidsdkJNI.IHttpUrl_urlDecodeSwigExplicitIHttpUrl(swigCPtr, this, data);
  }

}
