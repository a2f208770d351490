/*
 * Connects Java code and a native library in both directions. The native methods go from Java to
 * native code: each takes an object address as a long, usually paired with that object's Java
 * proxy. Constructors (new_) return such addresses and delete_ methods free them. Each interface
 * method comes in a plain form and a SwigExplicit form. The SwigDirector_ static methods go the
 * other way: native code calls them with a proxy, and they forward to that proxy's Java method, so
 * Java subclasses of INetwork, IHttpUrl, ICryptoFunctions and HttpRequestProcessorBase can answer
 * native requests once director_connect has tied each proxy to its native object.
 */
package com.lanrodex.sdk.jni;

/**
 * Every member is static, so the class works as a table of entry points and callers never need an
 * instance of it.
 */
public class androidsdkJNI {

    static {
        // Runs once, when the class is first initialized and before any other member here is used,
        // so the native side is set up before the first native call or callback. The native
        // library must already be loaded. If it is not, class initialization fails with
        // UnsatisfiedLinkError, and every later use of the class fails as well.
        swig_module_init();
    }

    /**
     * Frees the native INetwork at the given address. Call it at most once per address, and pass
     * that address to no other method afterward.
     */
    public final static native void delete_INetwork(long jarg1);

    /**
     * jarg1 is the native object's address and jarg1_ is its Java proxy. The proxy is passed so it
     * stays reachable, and cannot be collected, while native code is using the address. The result
     * is raw bytes, so any character decoding is left to the caller.
     */
    public final static native byte[] INetwork_getCarrier(long jarg1, INetwork jarg1_);

    /**
     * Runs the native class's own implementation instead of dispatching back to an overriding Java
     * method. This lets a Java override reach the base behaviour without looping back through
     * SwigDirector_INetwork_getCarrier.
     */
    public final static native byte[] INetwork_getCarrierSwigExplicitINetwork(long jarg1, INetwork jarg1_);

    /**
     * The four trailing arguments are the ones that reach a Java implementation unchanged through
     * SwigDirector_INetwork_createTlsSocket when the native object is backed by one. The host-like
     * argument is a Java String here rather than bytes.
     */
    public final static native int
            INetwork_createTlsSocket(long jarg1, INetwork jarg1_, int jarg2, String jarg3,
                                     long jarg4, boolean jarg5);

    public final static native int
            INetwork_createTlsSocketSwigExplicitINetwork(long jarg1, INetwork jarg1_, int jarg2, String jarg3,
                                                         long jarg4, boolean jarg5);

    public final static native byte[] INetwork_getCountry(long jarg1, INetwork jarg1_);

    public final static native byte[] INetwork_getCountrySwigExplicitINetwork(long jarg1, INetwork jarg1_);

    public final static native byte[] INetwork_getNetworkType(long jarg1, INetwork jarg1_);

    public final static native byte[] INetwork_getNetworkTypeSwigExplicitINetwork(long jarg1, INetwork jarg1_);

    /**
     * Like createTlsSocket, this takes its text argument as a String while most other methods here
     * exchange byte arrays.
     */
    public final static native int INetwork_upgradeToSsl(long jarg1, INetwork jarg1_, int jarg2,
                                                         String jarg3);

    public final static native int INetwork_upgradeToSslSwigExplicitINetwork(long jarg1, INetwork jarg1_, int jarg2,
                                                                             String jarg3);

    public final static native byte[] INetwork_getApplicationUUID(long jarg1, INetwork jarg1_);

    public final static native byte[] INetwork_getApplicationUUIDSwigExplicitINetwork(long jarg1, INetwork jarg1_);

    public final static native byte[] INetwork_getCacheFolder(long jarg1, INetwork jarg1_);

    public final static native byte[] INetwork_getCacheFolderSwigExplicitINetwork(long jarg1, INetwork jarg1_);

    /**
     * A Java array carries its own length, so no separate byte count is passed with jarg3.
     */
    public final static native int INetwork_writeData(long jarg1, INetwork jarg1_, int jarg2,
                                                      byte[] jarg3);

    public final static native int INetwork_writeDataSwigExplicitINetwork(long jarg1, INetwork jarg1_, int jarg2,
                                                                          byte[] jarg3);

    /**
     * Unlike writeData, this passes an extra int next to the array. The director callback forwards
     * both without checking them against each other.
     */
    public final static native void INetwork_onPacketReceived(long jarg1, INetwork jarg1_,
                                                              int jarg2, byte[] jarg3, int jarg4);

    public final static native void INetwork_onPacketReceivedSwigExplicitINetwork(long jarg1, INetwork jarg1_,
                                                                                  int jarg2, byte[] jarg3, int jarg4);

    public final static native void INetwork_flush(long jarg1, INetwork jarg1_, int jarg2);

    public final static native void INetwork_flushSwigExplicitINetwork(long jarg1, INetwork jarg1_, int jarg2);

    public final static native void INetwork_destroyTlsSocket(long jarg1, INetwork jarg1_,
                                                              int jarg2);

    public final static native void INetwork_destroyTlsSocketSwigExplicitINetwork(long jarg1, INetwork jarg1_,
                                                                                  int jarg2);

    /**
     * Switches whether native code holds the Java proxy strongly or only weakly; the boolean
     * chooses which, and jarg2 is the native address. With a weak hold, the proxy can be collected
     * while native code still expects callbacks.
     */
    public final static native void
    INetwork_change_ownership(INetwork jarg1, long jarg2, boolean jarg3);

    /**
     * Creates the native half of an INetwork and returns its address as a long. That address is
     * what the INetwork_ methods and delete_INetwork take.
     */
    public final static native long new_INetwork();

    /**
     * Ties the native object at cptr to obj, so virtual calls made on the native side reach obj
     * through the SwigDirector_INetwork_ callbacks. weakRef chooses a weak or strong hold on obj,
     * and swigCMemOwn records whether the Java side owns the native memory.
     */
    public final static native void INetwork_director_connect(INetwork obj, long cptr, boolean weakRef, boolean swigCMemOwn);

    /**
     * A plain native function that takes no object address; the int result comes straight from
     * native code.
     */
    public final static native int vx_set_platform_aec_enabled(int jarg1);

    public final static native int vx_set_lanrodex_aec_enabled(int jarg1);

    /**
     * Takes an int array rather than an int, because Java passes ints by value; an array gives
     * native code a slot it can write back into. The caller must supply at least one element.
     */
    public final static native int vx_get_dynamic_voice_processing_switching_enabled(int[] jarg1);

    public final static native void delete_IHttpUrl(long jarg1);

    /**
     * Bytes in and bytes out, so the encoding of the text is decided by whoever builds and reads
     * the arrays.
     */
    public final static native byte[] IHttpUrl_urlEncode(long jarg1, IHttpUrl jarg1_, byte[] jarg2);

    public final static native byte[] IHttpUrl_urlEncodeSwigExplicitIHttpUrl(long jarg1, IHttpUrl jarg1_, byte[] jarg2);

    public final static native byte[] IHttpUrl_urlDecode(long jarg1, IHttpUrl jarg1_, byte[] jarg2);

    public final static native byte[] IHttpUrl_urlDecodeSwigExplicitIHttpUrl(long jarg1, IHttpUrl jarg1_, byte[] jarg2);

    public final static native void IHttpUrl_change_ownership(IHttpUrl jarg1, long jarg2, boolean jarg3);

    public final static native long new_IHttpUrl();

    public final static native void IHttpUrl_director_connect(IHttpUrl obj, long cptr, boolean weakRef, boolean swigCMemOwn);

    /**
     * Frees the native ICryptoFunctions at the given address. Call it once, and use that address
     * nowhere afterward.
     */
    public final static native void delete_ICryptoFunctions(long jarg1);

    public final static native byte[] ICryptoFunctions_md5Base64(long jarg1, ICryptoFunctions jarg1_, byte[] jarg2);

    public final static native byte[] ICryptoFunctions_md5Base64SwigExplicitICryptoFunctions(long jarg1, ICryptoFunctions jarg1_, byte[] jarg2);

    public final static native byte[] ICryptoFunctions_sha1Base64(long jarg1, ICryptoFunctions jarg1_, byte[] jarg2);

    public final static native byte[] ICryptoFunctions_sha1Base64SwigExplicitICryptoFunctions(long jarg1, ICryptoFunctions jarg1_, byte[] jarg2);

    /**
     * Both arrays pass through in order. The director callback hands them to the Java sha256Hmac
     * in the same order.
     */
    public final static native byte[] ICryptoFunctions_sha256Hmac(long jarg1, ICryptoFunctions jarg1_, byte[] jarg2, byte[] jarg3);

    public final static native byte[] ICryptoFunctions_sha256HmacSwigExplicitICryptoFunctions(long jarg1, ICryptoFunctions jarg1_, byte[] jarg2, byte[] jarg3);

    public final static native byte[] ICryptoFunctions_base64Encode(long jarg1, ICryptoFunctions jarg1_, byte[] jarg2);

    public final static native byte[] ICryptoFunctions_base64EncodeSwigExplicitICryptoFunctions(long jarg1, ICryptoFunctions jarg1_, byte[] jarg2);

    public final static native byte[] ICryptoFunctions_base64Decode(long jarg1, ICryptoFunctions jarg1_, byte[] jarg2);

    public final static native byte[] ICryptoFunctions_base64DecodeSwigExplicitICryptoFunctions(long jarg1, ICryptoFunctions jarg1_, byte[] jarg2);

    /**
     * Returns nothing, so any effect of the call is kept as state inside the implementation.
     */
    public final static native void ICryptoFunctions_setAesKey(long jarg1, ICryptoFunctions jarg1_, int jarg2, byte[] jarg3);

    public final static native void ICryptoFunctions_setAesKeySwigExplicitICryptoFunctions(long jarg1, ICryptoFunctions jarg1_, int jarg2, byte[] jarg3);

    /**
     * The int and both arrays keep their order all the way to the Java encAes through the director
     * callback.
     */
    public final static native byte[] ICryptoFunctions_encAes(long jarg1, ICryptoFunctions jarg1_, int jarg2, byte[] jarg3, byte[] jarg4);

    public final static native byte[] ICryptoFunctions_encAesSwigExplicitICryptoFunctions(long jarg1, ICryptoFunctions jarg1_, int jarg2, byte[] jarg3, byte[] jarg4);

    public final static native byte[] ICryptoFunctions_decAes(long jarg1, ICryptoFunctions jarg1_, int jarg2, byte[] jarg3, byte[] jarg4);

    public final static native byte[] ICryptoFunctions_decAesSwigExplicitICryptoFunctions(long jarg1, ICryptoFunctions jarg1_, int jarg2, byte[] jarg3, byte[] jarg4);

    public final static native byte[] ICryptoFunctions_encRsaPub(long jarg1, ICryptoFunctions jarg1_, int jarg2, byte[] jarg3);

    public final static native byte[] ICryptoFunctions_encRsaPubSwigExplicitICryptoFunctions(long jarg1, ICryptoFunctions jarg1_, int jarg2, byte[] jarg3);

    public final static native byte[] ICryptoFunctions_decRsaPriv(long jarg1, ICryptoFunctions jarg1_, int jarg2, byte[] jarg3);

    public final static native byte[] ICryptoFunctions_decRsaPrivSwigExplicitICryptoFunctions(long jarg1, ICryptoFunctions jarg1_, int jarg2, byte[] jarg3);

    /**
     * Returns an int produced by the implementation. destroyCrypt takes an int of the same type.
     */
    public final static native int ICryptoFunctions_createCrypt(long jarg1, ICryptoFunctions jarg1_, byte[] jarg2, int jarg3);

    public final static native int ICryptoFunctions_createCryptSwigExplicitICryptoFunctions(long jarg1, ICryptoFunctions jarg1_, byte[] jarg2, int jarg3);

    public final static native void ICryptoFunctions_destroyCrypt(long jarg1, ICryptoFunctions jarg1_, int jarg2);

    public final static native void ICryptoFunctions_destroyCryptSwigExplicitICryptoFunctions(long jarg1, ICryptoFunctions jarg1_, int jarg2);

    /**
     * The two counts are passed separately, and the director callback forwards both unchanged to
     * the Java randBytes.
     */
    public final static native byte[] ICryptoFunctions_randBytes(long jarg1, ICryptoFunctions jarg1_, int jarg2, int jarg3);

    public final static native byte[] ICryptoFunctions_randBytesSwigExplicitICryptoFunctions(long jarg1, ICryptoFunctions jarg1_, int jarg2, int jarg3);

    /**
     * Same strong-or-weak switch as the other change_ownership methods, applied to an
     * ICryptoFunctions proxy.
     */
    public final static native void ICryptoFunctions_change_ownership(ICryptoFunctions jarg1, long jarg2, boolean jarg3);

    public final static native long new_ICryptoFunctions();

    public final static native void ICryptoFunctions_director_connect(ICryptoFunctions obj, long cptr, boolean weakRef, boolean swigCMemOwn);

    /**
     * Same strong-or-weak switch, applied to an HttpRequestProcessorBase proxy.
     */
    public final static native void HttpRequestProcessorBase_change_ownership(HttpRequestProcessorBase jarg1, long jarg2, boolean jarg3);

    public final static native void HttpRequestProcessorBase_director_connect(HttpRequestProcessorBase obj, long cptr, boolean weakRef, boolean swigCMemOwn);

    /**
     * status, resultContentLength, resultHeaderNames and resultHeaders are arrays so the callee
     * can write results into them, since Java has no out parameters. The caller allocates them
     * with enough slots before the call, and reads the boolean result and those arrays afterward.
     */
    public final static native boolean HttpRequestProcessorBase_process(long cptr, HttpRequestProcessorBase obj,
                                                                        int httpRequestId,
                                                                        byte[] httpMethod,
                                                                        byte[] contentType,
                                                                        int contentLength,
                                                                        byte[] content,
                                                                        byte[] host,
                                                                        byte[] urlPath,
                                                                        boolean isHttps,
                                                                        long connectionTimeout,
                                                                        byte[] etag,
                                                                        byte[] cacheFolder,
                                                                        int cachedContentAllowed,
                                                                        byte[] cachedContentFile,
                                                                        int[] status,
                                                                        int[] resultContentLength,
                                                                        byte[][] resultHeaderNames,
                                                                        byte[][] resultHeaders);

    /**
     * Runs the native base implementation of process instead of dispatching to a Java override.
     * This is how an override reaches the default behaviour without recursing through the director
     * callback.
     */
    public final static native boolean HttpRequestProcessorBase_processSwigExplicitHttpRequestProcessorBase(long cptr, HttpRequestProcessorBase obj,
                                                                                                            int httpRequestId,
                                                                                                            byte[] httpMethod,
                                                                                                            byte[] contentType,
                                                                                                            int contentLength,
                                                                                                            byte[] content,
                                                                                                            byte[] host,
                                                                                                            byte[] urlPath,
                                                                                                            boolean isHttps,
                                                                                                            long connectionTimeout,
                                                                                                            byte[] etag,
                                                                                                            byte[] cacheFolder,
                                                                                                            int cachedContentAllowed,
                                                                                                            byte[] cachedContentFile,
                                                                                                            int[] status,
                                                                                                            int[] resultContentLength,
                                                                                                            byte[][] resultHeaderNames,
                                                                                                            byte[][] resultHeaders);

    /**
     * Takes the same kind of int request id that process receives.
     */
    public final static native boolean HttpRequestProcessorBase_cancel(long cptr, HttpRequestProcessorBase obj,
                                                                       int httpRequestId);

    public final static native boolean HttpRequestProcessorBase_cancelSwigExplicitHttpRequestProcessorBase(long cptr, HttpRequestProcessorBase obj,
                                                                                                           int httpRequestId);

    /**
     * Like cancel, this is keyed only by the request id and returns a boolean from the
     * implementation.
     */
    public final static native boolean HttpRequestProcessorBase_reuse(long cptr,
                                                                      HttpRequestProcessorBase obj,
                                                                      int httpRequestId);

    public final static native boolean HttpRequestProcessorBase_reuseSwigExplicitHttpRequestProcessorBase(long cptr,
                                                                                                          HttpRequestProcessorBase obj,
                                                                                                          int httpRequestId);

    /**
     * Creates the native half of an HttpRequestProcessorBase and returns its address.
     * delete_HttpRequestProcessorBase frees that address.
     */
    public final static native long new_HttpRequestProcessorBase();

    /**
     * Frees the native object at jarg1. Call it once per address.
     */
    public final static native void delete_HttpRequestProcessorBase(long jarg1);

    /**
     * Strong-or-weak switch for an IJniServices proxy. It is the only one of the five service
     * types here with no director callbacks.
     */
    public final static native void IJniServices_change_ownership(IJniServices jarg1, long jarg2, boolean jarg3);

    /**
     * Returns the address of a new native IJniServices; pair it with director_connect to tie it to
     * a Java object.
     */
    public final static native long new_IJniServices();

    /**
     * Ties the native IJniServices at cptr to obj, with the same weakRef and swigCMemOwn meanings
     * as the other director_connect methods.
     */
    public final static native void IJniServices_director_connect(IJniServices obj, long cptr, boolean weakRef, boolean swigCMemOwn);

    /**
     * Frees the native IJniServices at jarg1; the address is invalid afterward.
     */
    public final static native void delete_IJniServices(long jarg1);

    /**
     * Hands all five service implementations to native code in one call, each as an address paired
     * with its proxy to keep it reachable. The order is fixed by the native signature. The interval
     * of the Java memory log, in seconds, is written to memoryIntervalInSeconds, which needs at
     * least one slot.
     */
    public final static native void JavaServices_Initialize(long jarg1, HttpRequestProcessorBase jarg1_, long jarg2, ICryptoFunctions jarg2_, long jarg3, IHttpUrl jarg3_, long jarg4, INetwork jarg4_, long jarg5, IJniServices jarg5_, int[] memoryIntervalInSeconds);

    /**
     * Creates a native services object and returns its address as a long.
     */
    public final static native long new_JavaServices();

    /**
     * Takes and returns nothing, so whatever it does happens entirely on the native side.
     */
    public final static native void report_absent_initialization();

    /**
     * Private, so only the static initializer calls it, and it runs once per load of this class.
     */
    private final static native void swig_module_init();

    // Callbacks invoked from native code, forwarded to the Java implementations.

    public static boolean SwigDirector_HttpRequestProcessorBase_process(HttpRequestProcessorBase self,
                                                                        int httpRequestId,
                                                                        byte[] httpMethod,
                                                                        byte[] contentType,
                                                                        int contentLength,
                                                                        byte[] content,
                                                                        byte[] host,
                                                                        byte[] urlPath,
                                                                        boolean isHttps,
                                                                        long connectionTimeout,
                                                                        byte[] etag,
                                                                        byte[] cacheFolder,
                                                                        int cachedContentAllowed,
                                                                        byte[] cachedContentFile,
                                                                        int[] status,
                                                                        int[] resultContentLength,
                                                                        byte[][] resultHeaderNames,
                                                                        byte[][] resultHeaderValues) {
        // Native code calls this with the proxy that director_connect tied to it. The arguments
        // and the result pass through unchanged, so the out arrays the Java process method fills
        // are the same arrays the native caller passed in, and writes to them are visible there.
        // An exception thrown here returns to the native caller as a pending exception.
        return self.process(httpRequestId, httpMethod, contentType, contentLength, content, host, urlPath,
                isHttps, connectionTimeout, etag, cacheFolder, cachedContentAllowed, cachedContentFile,
                status, resultContentLength, resultHeaderNames, resultHeaderValues);
    }

    /**
     * Forwards the request id as it is, and returns the Java cancel result without changing it.
     */
    public static boolean SwigDirector_HttpRequestProcessorBase_cancel(
            HttpRequestProcessorBase self, int httpRequestId) {
        // A null self throws NullPointerException here, which reaches the native caller as a
        // pending exception.
        return self.cancel(httpRequestId);
    }

    /**
     * Forwards the request id as it is to the Java reuse.
     */
    public static boolean SwigDirector_HttpRequestProcessorBase_reuse(
            HttpRequestProcessorBase self, int httpRequestId) {
        // The boolean goes back to native code unchanged.
        return self.reuse(httpRequestId);
    }

    /**
     * Returns whatever the Java implementation returns, null included; nothing here checks or
     * copies it.
     */
    public static byte[] SwigDirector_ICryptoFunctions_md5Base64(ICryptoFunctions self, byte[] jarg1) {
        return self.md5Base64(jarg1);
    }

    public static byte[] SwigDirector_ICryptoFunctions_sha1Base64(ICryptoFunctions self, byte[] jarg1) {
        return self.sha1Base64(jarg1);
    }

    public static byte[] SwigDirector_ICryptoFunctions_sha256Hmac(ICryptoFunctions self, byte[] jarg1, byte[] jarg2) {
        return self.sha256Hmac(jarg1, jarg2);
    }

    public static byte[] SwigDirector_ICryptoFunctions_base64Encode(ICryptoFunctions self, byte[] jarg1) {
        return self.base64Encode(jarg1);
    }

    public static byte[] SwigDirector_ICryptoFunctions_base64Decode(ICryptoFunctions self, byte[] jarg1) {
        return self.base64Decode(jarg1);
    }

    /**
     * Returns nothing, so a failure inside setAesKey can only surface to the native caller as an
     * exception.
     */
    public static void SwigDirector_ICryptoFunctions_setAesKey(ICryptoFunctions self, int jarg1, byte[] data) {
        self.setAesKey(jarg1, data);
    }

    /**
     * Keeps the order of the int and both arrays exactly as native code supplied them.
     */
    public static byte[] SwigDirector_ICryptoFunctions_encAes(ICryptoFunctions self, int keyId, byte[] data, byte[] iv) {
        return self.encAes(keyId, data, iv);
    }

    /**
     * Mirrors encAes, with the same argument order and no checks.
     */
    public static byte[] SwigDirector_ICryptoFunctions_decAes(ICryptoFunctions self, int keyId, byte[] data, byte[] iv) {
        return self.decAes(keyId, data, iv);
    }

    /**
     * The int and the array pass straight through to encRsaPub.
     */
    public static byte[] SwigDirector_ICryptoFunctions_encRsaPub(ICryptoFunctions self, int keyId, byte[] data) {
        return self.encRsaPub(keyId, data);
    }

    public static byte[] SwigDirector_ICryptoFunctions_decRsaPriv(ICryptoFunctions self, int keyId, byte[] data) {
        return self.decRsaPriv(keyId, data);
    }

    /**
     * The int returned by createCrypt goes back to native code unchanged.
     */
    public static int SwigDirector_ICryptoFunctions_createCrypt(ICryptoFunctions self, byte[] key, int algorithm) {
        return self.createCrypt(key, algorithm);
    }

    /**
     * Forwards the int to destroyCrypt and returns nothing.
     */
    public static void SwigDirector_ICryptoFunctions_destroyCrypt(ICryptoFunctions self, int cryptId) {
        self.destroyCrypt(cryptId);
    }

    /**
     * Both counts reach randBytes unchanged, and the returned array is not checked against either
     * count.
     */
    public static byte[] SwigDirector_ICryptoFunctions_randBytes(ICryptoFunctions self, int amountRequested, int amountResultStorage) {
        return self.randBytes(amountRequested, amountResultStorage);
    }

    /**
     * Bytes are forwarded and returned without conversion in either direction.
     */
    public static byte[] SwigDirector_IHttpUrl_urlEncode(IHttpUrl self, byte[] jarg1) {
        return self.urlEncode(jarg1);
    }

    /**
     * Mirrors urlEncode; the Java implementation alone decides the decoding.
     */
    public static byte[] SwigDirector_IHttpUrl_urlDecode(IHttpUrl self, byte[] jarg1) {
        return self.urlDecode(jarg1);
    }

    /**
     * Takes no arguments besides the proxy, so the result depends only on the state of the Java
     * implementation.
     */
    public static byte[] SwigDirector_INetwork_getCarrier(INetwork self) {
        return self.getCarrier();
    }

    /**
     * Same pattern as getCarrier: no arguments, and bytes come back unchecked.
     */
    public static byte[] SwigDirector_INetwork_getCountry(INetwork self) {
        return self.getCountry();
    }

    /**
     * Same pattern as getCarrier; the returned bytes go back to native code as they are.
     */
    public static byte[] SwigDirector_INetwork_getNetworkType(INetwork self) {
        return self.getNetworkType();
    }

    /**
     * Same pattern as getCarrier; the Java implementation decides the content.
     */
    public static byte[] SwigDirector_INetwork_getApplicationUUID(INetwork self) {
        return self.getApplicationUUID();
    }

    /**
     * Same pattern as getCarrier; the Java implementation decides the content.
     */
    public static byte[] SwigDirector_INetwork_getCacheFolder(INetwork self) {
        return self.getCacheFolder();
    }

    /**
     * The String arrives as a Java String, unlike the byte arrays most other callbacks use. All
     * four values pass through in order.
     */
    public static int SwigDirector_INetwork_createTlsSocket(INetwork self, int jarg1, String jarg2, long jarg3, boolean jarg4) {
        return self.createTlsSocket(jarg1, jarg2, jarg3, jarg4);
    }

    /**
     * Forwards the int and the String, and returns the Java result unchanged.
     */
    public static int SwigDirector_INetwork_upgradeToSsl(INetwork self, int jarg1, String jarg2) {
        return self.upgradeToSsl(jarg1, jarg2);
    }

    /**
     * The int result from writeData goes back to native code as it is.
     */
    public static int SwigDirector_INetwork_writeData(INetwork self, int jarg1, byte[] jarg2) {
        return self.writeData(jarg1, jarg2);
    }

    /**
     * Passes the array and both ints straight through, and returns nothing to native code.
     */
    public static void SwigDirector_INetwork_onPacketReceived(INetwork self, int jarg1, byte[] jarg2, int jarg3) {
        self.onPacketReceived(jarg1, jarg2, jarg3);
    }

    /**
     * Returns nothing, so native code learns of a failure only through an exception.
     */
    public static void SwigDirector_INetwork_flush(INetwork self, int jarg1) {
        self.flush(jarg1);
    }

    /**
     * Forwards the int to the Java destroyTlsSocket, which ends the callback path from native code
     * to Java.
     */
    public static void SwigDirector_INetwork_destroyTlsSocket(INetwork self, int jarg1) {
        self.destroyTlsSocket(jarg1);
    }

}
