package com.lanrodex.sdk.jni;

/**
 * Java peer of the native JNI services object. It has no virtual methods of its own; delete and
 * ownership follow the same rules as the other peers.
 */
public class IJniServices {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected IJniServices(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IJniServices obj) {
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
        androidsdkJNI.delete_IJniServices(swigCPtr);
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
    androidsdkJNI.IJniServices_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    androidsdkJNI.IJniServices_change_ownership(this, swigCPtr, true);
  }

  public IJniServices() {
    this(androidsdkJNI.new_IJniServices(), true);
    androidsdkJNI.IJniServices_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
