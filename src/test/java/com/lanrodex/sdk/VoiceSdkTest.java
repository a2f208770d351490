/*
 * Robolectric tests for the Java side of the voice layer: JniHelpers start-up, Network sockets and
 * device details, URL encoding, crypto functions, HTTP requests and audio routing. Before each
 * test the static sInitialized flag is reset by reflection and JniHelpers.init runs again with the
 * local CA certificate, which the TLS and HTTPS tests then rely on. Local servers use the PKCS12
 * key from the test resources. Results come back through the director calls' return values and
 * through arrays that the processor fills.
 */
package com.lanrodex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestKit.answer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.lanrodex.sdk.jni.androidsdkJNI;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The native core's part is played by calling androidsdkJNI.SwigDirector_* as it would. Each test
 * starts the layer again on its own application.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void init() throws Exception {
        // init returns early once sInitialized is set, so the flag is cleared first to make each
        // test run the full start-up.
        resetInit();
        assertTrue(JniHelpers.init(app, "local-ca.crt"));
    }

    @Test
    public void initWithAnUnknownLibraryFails() throws Exception {
        resetInit();
        // Naming a library that cannot be loaded makes init return false.
        assertFalse(JniHelpers.init(app, "local-ca.crt", new String[] { "no-such-library" }));
    }

    @Test
    public void initCopiesTheCertOnceAndAnswersAgainAtOnce() throws Exception {
        // The init in setUp copied the asset into the cache as ca-bundle.crt, byte for byte.
        try (InputStream asset = app.getAssets().open("local-ca.crt")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(app.getCacheDir(), "ca-bundle.crt").toPath()));
        }
        // After the copy is deleted, a second init still returns true but does not copy again,
        // because sInitialized is already set.
        new File(app.getCacheDir(), "ca-bundle.crt").delete();
        assertTrue(JniHelpers.init(app, "local-ca.crt"));
        assertFalse(new File(app.getCacheDir(), "ca-bundle.crt").exists());
    }

    @Test
    public void networkServicesAnswerForTheDevice() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("IR-MCI");
        shadowOf(telephony).setNetworkCountryIso("ir");
        // A connected Wi-Fi NetworkInfo. Its type name is set by reflection because getNetworkType
        // is expected to report it in lower case, WIFI giving wifi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        Network network = Network.getInstance();
        assertEquals("IR-MCI", new String(androidsdkJNI.SwigDirector_INetwork_getCarrier(network)));
        assertEquals("ir", new String(androidsdkJNI.SwigDirector_INetwork_getCountry(network)));
        assertEquals("wifi", new String(androidsdkJNI.SwigDirector_INetwork_getNetworkType(network)));
        assertEquals(app.getCacheDir().getAbsolutePath(), new String(androidsdkJNI.SwigDirector_INetwork_getCacheFolder(network)));

        // The application UUID is 32 lower-case hex digits, and the same value comes back on a
        // second call.
        String uuid = new String(androidsdkJNI.SwigDirector_INetwork_getApplicationUUID(network));
        assertTrue(uuid.matches("[0-9a-f]{32}"));
        assertEquals(uuid, new String(androidsdkJNI.SwigDirector_INetwork_getApplicationUUID(network)));

        // A corrupt UUID file makes the next call return an empty array; the call after that
        // returns a new UUID different from the old one.
        Files.write(app.getFileStreamPath("lanrodex_uuid.txt").toPath(), "corrupt".getBytes());
        assertEquals(0, androidsdkJNI.SwigDirector_INetwork_getApplicationUUID(network).length);
        String renewed = new String(androidsdkJNI.SwigDirector_INetwork_getApplicationUUID(network));
        assertTrue(renewed.matches("[0-9a-f]{32}") && !renewed.equals(uuid));
    }

    @Test
    public void tlsSocketDeliversWrittenData() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            Network network = Network.getInstance();
            // The caller chooses the socket id, and 0 from createTlsSocket means the connection
            // was made.
            assertEquals(0, androidsdkJNI.SwigDirector_INetwork_createTlsSocket(network, 9, "127.0.0.1", server.getLocalPort(), true));
            try (Socket peer = server.accept()) {
                // writeData returns the count written, 5 for hello, and flush sends it on to the
                // peer.
                assertEquals(5, androidsdkJNI.SwigDirector_INetwork_writeData(network, 9, "hello".getBytes()));
                androidsdkJNI.SwigDirector_INetwork_flush(network, 9);
                assertArrayEquals("hello".getBytes(), peer.getInputStream().readNBytes(5));
            }
            // Reaches the socket stored under id 9 in the static sSockets array to get its read
            // thread. Closing the peer ends the stream, which must end that thread within 5
            // seconds.
            Thread reader = ReflectionHelpers.getField(ReflectionHelpers.<SparseArray<?>>getStaticField(Network.class, "sSockets").get(9), "mReadThread");
            reader.join(5000);
            assertFalse("the read thread ends at the end of the stream", reader.isAlive());
            androidsdkJNI.SwigDirector_INetwork_destroyTlsSocket(network, 9);
            // Once destroyed, id 9 is unknown and writeData returns -1.
            assertEquals(-1, androidsdkJNI.SwigDirector_INetwork_writeData(network, 9, "late".getBytes()));
        }
    }

    @Test
    public void tlsUpgradeChecksTheHostName() throws Exception {
        // A trust store holding only the local CA becomes the default SSLContext, so the upgrade
        // checks the server certificate against it; the previous default is restored in finally.
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        try (InputStream ca = app.getAssets().open("local-ca.crt")) {
            trusted.setCertificateEntry("local", CertificateFactory.getInstance("X.509").generateCertificate(ca));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext device = SSLContext.getInstance("TLS");
        device.init(null, trust.getTrustManagers(), null);
        SSLContext previous = SSLContext.getDefault();
        SSLContext.setDefault(device);
        try (ServerSocket server = serverContext().getServerSocketFactory().createServerSocket(0, 2, java.net.InetAddress.getByName("127.0.0.1"))) {
            // Accepts the two connections the test makes and starts a handshake on each; the
            // handshake that fails for the rejected upgrade surfaces as an IOException, which is
            // ignored.
            Thread peers = new Thread(() -> {
                for (int i = 0; i < 2; i++)
                    try (SSLSocket peer = (SSLSocket) server.accept()) {
                        peer.startHandshake();
                    } catch (IOException refused) {
                    }
            });
            peers.start();
            Network network = Network.getInstance();
            assertEquals(0, androidsdkJNI.SwigDirector_INetwork_createTlsSocket(network, 10, "127.0.0.1", server.getLocalPort(), false));
            assertEquals(1, androidsdkJNI.SwigDirector_INetwork_upgradeToSsl(network, 10, "127.0.0.1"));
            androidsdkJNI.SwigDirector_INetwork_destroyTlsSocket(network, 10);
            assertEquals(0, androidsdkJNI.SwigDirector_INetwork_createTlsSocket(network, 11, "127.0.0.1", server.getLocalPort(), false));
            assertEquals(0, androidsdkJNI.SwigDirector_INetwork_upgradeToSsl(network, 11, "localhost"));
            androidsdkJNI.SwigDirector_INetwork_destroyTlsSocket(network, 11);
            peers.join(5000);
        } finally {
            SSLContext.setDefault(previous);
        }
    }

    @Test
    public void urlEncodingRoundTrips() {
        // Percent-encodes the UTF-8 bytes: a space gives %20, / gives %2F and ü gives %C3%BC, and
        // decoding gives back the original.
        byte[] encoded = androidsdkJNI.SwigDirector_IHttpUrl_urlEncode(HttpUrlAdapter.getInstance(), "voice room/\u00fc".getBytes());
        assertEquals("voice%20room%2F%C3%BC", new String(encoded));
        assertEquals("voice room/\u00fc", new String(androidsdkJNI.SwigDirector_IHttpUrl_urlDecode(HttpUrlAdapter.getInstance(), encoded)));
    }

    @Test
    public void cryptoFunctionsMatchTheJdk() throws Exception {
        CryptoFunctionsAdapter crypto = CryptoFunctionsAdapter.getInstance();
        byte[] data = "voice packet".getBytes();
        Base64.Encoder base64 = Base64.getEncoder();
        // md5Base64 and sha1Base64 return the Base64 text of the digest as bytes, while sha256Hmac
        // returns the raw MAC bytes.
        assertArrayEquals(base64.encode(MessageDigest.getInstance("MD5").digest(data)), androidsdkJNI.SwigDirector_ICryptoFunctions_md5Base64(crypto, data));
        assertArrayEquals(base64.encode(MessageDigest.getInstance("SHA-1").digest(data)), androidsdkJNI.SwigDirector_ICryptoFunctions_sha1Base64(crypto, data));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("key".getBytes(), "HmacSHA256"));
        assertArrayEquals(mac.doFinal(data), androidsdkJNI.SwigDirector_ICryptoFunctions_sha256Hmac(crypto, "key".getBytes(), data));
        assertArrayEquals(base64.encode(data), androidsdkJNI.SwigDirector_ICryptoFunctions_base64Encode(crypto, data));
        assertArrayEquals(data, androidsdkJNI.SwigDirector_ICryptoFunctions_base64Decode(crypto, base64.encode(data)));

        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        iv[0] = 1;
        // AES keys are kept under a slot number the caller chooses, 4 here. encAes must equal JDK
        // AES/CBC/PKCS5Padding with the same key and IV, and decAes reverses it.
        androidsdkJNI.SwigDirector_ICryptoFunctions_setAesKey(crypto, 4, key);
        byte[] encrypted = androidsdkJNI.SwigDirector_ICryptoFunctions_encAes(crypto, 4, data, iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        assertArrayEquals(aes.doFinal(data), encrypted);
        assertArrayEquals(data, androidsdkJNI.SwigDirector_ICryptoFunctions_decAes(crypto, 4, encrypted, iv));

        // The handle createCrypt returns with size 2048 encrypts with encRsaPub and decrypts with
        // decRsaPriv; after destroyCrypt it is gone and encRsaPub returns null.
        int pair = androidsdkJNI.SwigDirector_ICryptoFunctions_createCrypt(crypto, new byte[0], 2048);
        byte[] sealed = androidsdkJNI.SwigDirector_ICryptoFunctions_encRsaPub(crypto, pair, data);
        assertArrayEquals(data, androidsdkJNI.SwigDirector_ICryptoFunctions_decRsaPriv(crypto, pair, sealed));
        androidsdkJNI.SwigDirector_ICryptoFunctions_destroyCrypt(crypto, pair);
        assertNull(androidsdkJNI.SwigDirector_ICryptoFunctions_encRsaPub(crypto, pair, data));

        KeyPair server = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Given an encoded public key and size 0, the handle encrypts with that key, and the
        // output decrypts with the matching JDK private key under RSA/ECB/PKCS1Padding.
        int serverKey = androidsdkJNI.SwigDirector_ICryptoFunctions_createCrypt(crypto, server.getPublic().getEncoded(), 0);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, server.getPrivate());
        assertArrayEquals(data, rsa.doFinal(androidsdkJNI.SwigDirector_ICryptoFunctions_encRsaPub(crypto, serverKey, data)));

        // The result length follows the third argument: (12, 12) gives 12 bytes and (16, 8) gives
        // 8.
        assertEquals(12, androidsdkJNI.SwigDirector_ICryptoFunctions_randBytes(crypto, 12, 12).length);
        assertEquals(8, androidsdkJNI.SwigDirector_ICryptoFunctions_randBytes(crypto, 16, 8).length);
    }

    @Test
    public void httpRequestsFillStatusLengthHeadersAndTheCachedFile() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler echoes the method and body and always sends ETag v1; a request carrying
        // If-None-Match v1 gets a 304 with no body.
        server.createContext("/", exchange -> {
            boolean cached = "\"v1\"".equals(exchange.getRequestHeaders().getFirst("If-None-Match"));
            byte[] body = (exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            exchange.getResponseHeaders().set("ETag", "\"v1\"");
            answer(exchange, cached ? 304 : 200, cached ? new byte[0] : body);
        });
        server.start();
        try {
            String host = "127.0.0.1:" + server.getAddress().getPort();
            // The processor fills response header names and values into these eight slots, the
            // status into status[0] and the body length into length[0].
            byte[][] names = new byte[8][];
            byte[][] values = new byte[8][];
            int[] status = new int[1];
            int[] length = new int[1];
            // A plain GET with no ETag saves the body, GET followed by a space, into config.json,
            // which is 4 bytes.
            assertTrue(process(1, "GET", "", host, false, "", 0, "config.json", status, length, names, values));
            assertEquals(200, status[0]);
            assertEquals(4, length[0]);
            assertEquals("GET ", read("config.json"));
            // The JDK server normalises header names to a capital first letter and lower case
            // after it, hence Etag.
            assertTrue(headers(names, values).contains("Etag=\"v1\""));

            assertTrue(process(2, "POST", "{\"room\":1}", host, false, "", 0, "post.json", status, length, names, values));
            assertEquals("POST {\"room\":1}", read("post.json"));

            // With ETag v1 and cached use allowed, the server answers 304 and the cached file
            // keeps its earlier contents.
            assertTrue(process(3, "GET", "", host, false, "\"v1\"", 1, "config.json", status, length, names, values));
            assertEquals(304, status[0]);
            assertEquals("GET ", read("config.json"));

            // Cancelling id 4 before it runs makes process return false; reuse(4) lets the same id
            // run again.
            HttpRequestProcessorAdapter.getInstance().cancel(4);
            assertFalse(process(4, "GET", "", host, false, "", 0, "cancelled.json", status, length, names, values));
            assertTrue(androidsdkJNI.SwigDirector_HttpRequestProcessorBase_reuse(HttpRequestProcessorAdapter.getInstance(), 4));
            assertTrue(process(4, "GET", "", host, false, "", 0, "cancelled.json", status, length, names, values));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void httpsTrustsTheCertOfTheInit() throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        server.createContext("/", exchange -> answer(exchange, 200, "secure".getBytes()));
        server.start();
        try {
            int[] status = new int[1];
            // The request succeeds only if the certificate given to init is trusted for the
            // server's key.
            assertTrue(process(5, "GET", "", "127.0.0.1:" + server.getAddress().getPort(), true, "", 0, "secure.txt",
                    status, new int[1], new byte[4][], new byte[4][]));
            assertEquals("secure", read("secure.txt"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void audioRouteBroadcastReachesTheListener() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setWiredHeadsetOn(true);
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG));
        // The broadcast is delivered on the main looper, so the looper is idled before the route
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioChangeListener.getInstance().mRoute);
    }

    /**
     * Builds a server TLS context from the PKCS12 key store in the test resources.
     */
    private SSLContext serverContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/local-server.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        return ssl;
    }

    /**
     * Clears JniHelpers' private static sInitialized by reflection so that init does its whole
     * start-up again.
     */
    private static void resetInit() throws Exception {
        java.lang.reflect.Field initialized = JniHelpers.class.getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    /**
     * Wraps the long director call. The path is the file name with everything from its first dot
     * removed, so config.json requests /config. The body length passed is the String length, which
     * equals the byte count only for ASCII bodies. The timeout is 5000, and the cache folder holds
     * the saved file.
     */
    private boolean process(int id, String method, String body, String host, boolean https, String etag, int cachedAllowed, String file,
                            int[] status, int[] length, byte[][] names, byte[][] values) {
        return androidsdkJNI.SwigDirector_HttpRequestProcessorBase_process(HttpRequestProcessorAdapter.getInstance(), id, method.getBytes(),
                "application/json".getBytes(), body.length(), body.getBytes(), host.getBytes(), ("/" + file.replaceAll("\\..*", "")).getBytes(), https,
                5000, etag.getBytes(), app.getCacheDir().getPath().getBytes(), cachedAllowed, file.getBytes(), status, length, names, values);
    }

    private String read(String file) throws IOException {
        return new String(Files.readAllBytes(new File(app.getCacheDir(), file).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Joins the name=value header pairs one per line, stopping at the first null name, which marks
     * the first unfilled slot.
     */
    private static String headers(byte[][] names, byte[][] values) {
        StringBuilder headers = new StringBuilder();
        for (int i = 0; i < names.length && names[i] != null; i++)
            headers.append(new String(names[i])).append('=').append(new String(values[i])).append('\n');
        return headers.toString();
    }
}
