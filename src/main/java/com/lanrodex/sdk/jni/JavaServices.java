/*
 * Wraps a native services object with a static entry that hands the platform service objects to
 * native code. Each wrapper object is passed together with its native address.
 */
package com.lanrodex.sdk.jni;

public class JavaServices {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected JavaServices(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(JavaServices obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // The flag is cleared before the exception is thrown, so a repeated delete on the same
        // object zeroes the address instead of throwing again.
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }

  public static void Initialize(HttpRequestProcessorBase httpRequestProcessor, ICryptoFunctions cryptoFunctions, IHttpUrl httpUrlInstance, INetwork platformNetwork, IJniServices jniServices, int[] memoryIntervalInSeconds) {
    // Each service is sent both as its native address, which is 0 for null, and as the Java
    // reference, so native code can reach either side.
    androidsdkJNI.JavaServices_Initialize(HttpRequestProcessorBase.getCPtr(httpRequestProcessor), httpRequestProcessor, ICryptoFunctions.getCPtr(cryptoFunctions), cryptoFunctions, IHttpUrl.getCPtr(httpUrlInstance), httpUrlInstance, INetwork.getCPtr(platformNetwork), platformNetwork, IJniServices.getCPtr(jniServices), jniServices, memoryIntervalInSeconds);
  }

  public JavaServices() {
    this(androidsdkJNI.new_JavaServices(), true);
  }

}
