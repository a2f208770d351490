/*
 * Wraps a native network-services object that reports device and network details and drives TLS
 * sockets identified by int handles. Java can call it, or a subclass can supply the implementation
 * that native code calls. The public constructor allocates the native object, owns it and connects
 * it to this instance, and delete releases it. Every socket operation passes the caller's socket
 * handle through unchanged, and each call picks its native entry by whether the runtime class is
 * exactly INetwork.
 */
package com.lanrodex.sdk.jni;

public class INetwork {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected INetwork(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(INetwork obj) {
    // Returns 0 for a null wrapper, so callers such as JavaServices.Initialize can pass null
    // through as a null native pointer.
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
        androidsdkJNI.delete_INetwork(swigCPtr);
      }
      // The address is zeroed even when the wrapper did not own the object, so later delete calls
      // do nothing.
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    androidsdkJNI.INetwork_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    androidsdkJNI.INetwork_change_ownership(this, swigCPtr, true);
  }

  public INetwork() {
    this(androidsdkJNI.new_INetwork(), true);
    // Connects the new native object to this Java instance so that native calls are routed to
    // Java, including any subclass overrides.
    androidsdkJNI.INetwork_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public byte[] getCarrier() {
    // An exact INetwork uses the virtual entry. A subclass uses the explicit base entry, which
    // keeps a subclass's call to super from dispatching back into its own override.
    return (getClass() == INetwork.class) ? androidsdkJNI.INetwork_getCarrier(swigCPtr, this) : androidsdkJNI.INetwork_getCarrierSwigExplicitINetwork(swigCPtr, this);
  }

  public byte[] getCountry() {
    return (getClass() == INetwork.class) ? androidsdkJNI.INetwork_getCountry(swigCPtr, this) : androidsdkJNI.INetwork_getCountrySwigExplicitINetwork(swigCPtr, this);
  }

  public byte[] getNetworkType() {
    return (getClass() == INetwork.class) ? androidsdkJNI.INetwork_getNetworkType(swigCPtr, this) : androidsdkJNI.INetwork_getNetworkTypeSwigExplicitINetwork(swigCPtr, this);
  }

  public byte[] getApplicationUUID() {
    return (getClass() == INetwork.class) ? androidsdkJNI.INetwork_getApplicationUUID(swigCPtr, this) : androidsdkJNI.INetwork_getApplicationUUIDSwigExplicitINetwork(swigCPtr, this);
  }

  public byte[] getCacheFolder() {
    return (getClass() == INetwork.class) ? androidsdkJNI.INetwork_getCacheFolder(swigCPtr, this) : androidsdkJNI.INetwork_getCacheFolderSwigExplicitINetwork(swigCPtr, this);
  }

  public int createTlsSocket(int socketHandle, String serverHostname, long port, boolean keepAlive) {
    // The hostname is passed as a String, while the other text values in this class travel as byte
    // arrays. The int result comes from native code and is returned unchanged.
    return (getClass() == INetwork.class) ? androidsdkJNI.INetwork_createTlsSocket(swigCPtr, this, socketHandle, serverHostname, port, keepAlive) : androidsdkJNI.INetwork_createTlsSocketSwigExplicitINetwork(swigCPtr, this, socketHandle, serverHostname, port, keepAlive);
  }

  public int upgradeToSsl(int socketHandle, String serverHostname) {
    return (getClass() == INetwork.class) ? androidsdkJNI.INetwork_upgradeToSsl(swigCPtr, this, socketHandle, serverHostname) : androidsdkJNI.INetwork_upgradeToSslSwigExplicitINetwork(swigCPtr, this, socketHandle, serverHostname);
  }

  public int writeData(int socketHandle, byte[] httpRequest) {
    return (getClass() == INetwork.class) ? androidsdkJNI.INetwork_writeData(swigCPtr, this, socketHandle, httpRequest) : androidsdkJNI.INetwork_writeDataSwigExplicitINetwork(swigCPtr, this, socketHandle, httpRequest);
  }

  public void onPacketReceived(int socketHandle, byte[] packet, int packetSize) {
    // The packet size is passed separately from the array, so native code receives both the array
    // and the size given here.
    if (getClass() == INetwork.class) androidsdkJNI.INetwork_onPacketReceived(swigCPtr, this, socketHandle, packet, packetSize); else androidsdkJNI.INetwork_onPacketReceivedSwigExplicitINetwork(swigCPtr, this, socketHandle, packet, packetSize);
  }

  public void flush(int socketHandle) {
    if (getClass() == INetwork.class) androidsdkJNI.INetwork_flush(swigCPtr, this, socketHandle); else androidsdkJNI.INetwork_flushSwigExplicitINetwork(swigCPtr, this, socketHandle);
  }

  public void destroyTlsSocket(int socketHandle) {
    if (getClass() == INetwork.class) androidsdkJNI.INetwork_destroyTlsSocket(swigCPtr, this, socketHandle); else androidsdkJNI.INetwork_destroyTlsSocketSwigExplicitINetwork(swigCPtr, this, socketHandle);
  }

}
