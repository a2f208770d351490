/*
 * Carries out the native core's HTTP requests with HttpURLConnection, one blocking call per
 * request. It writes the response body to a file in the given cache folder and fills the caller's
 * status, length and header arrays. In-flight connections are tracked by request id so that
 * cancel, from another thread, can disconnect them. For HTTPS, a certificate file from
 * HttpRequestProcessorPropertiesHolder, when present, becomes the only set of trusted CAs for that
 * connection.
 */
package com.lanrodex.sdk;

import com.lanrodex.sdk.jni.HttpRequestProcessorBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Performs the native core's HTTP requests. The parameters of process follow the names and the
 * order of androidsdkJNI.HttpRequestProcessorBase_process, the order the native side sends.
 */
final class HttpRequestProcessorAdapter extends HttpRequestProcessorBase {
  private static final HttpRequestProcessorAdapter ourInstance = new HttpRequestProcessorAdapter();

  /**
   * Connections of requests now inside process, by id; each entry is removed in process's finally.
   */
  private final Map<Integer, HttpURLConnection> mRequests = new HashMap<>();
  /**
   * Ids cancelled and not yet reused; process returns false for these before sending anything.
   */
  private final Set<Integer> mCancelled = new HashSet<>();

  static HttpRequestProcessorAdapter getInstance() {
    return ourInstance;
  }

  private HttpRequestProcessorAdapter() {
  }

  /**
   * Writes the body to cachedContentFile in cacheFolder, except for a 304, which keeps the cached
   * file. Returns false when the request fails or its id was cancelled.
   */
  @Override
  public boolean process(final int httpRequestId, final byte[] httpMethod, final byte[] contentType, final int contentLength,
                         final byte[] content, final byte[] host, final byte[] urlPath, final boolean isHttps,
                         final long connectionTimeout, final byte[] etag, final byte[] cacheFolder,
                         final int cachedContentAllowed, final byte[] cachedContentFile, final int[] status,
                         final int[] resultContentLength, final byte[][] resultHeaderNames, final byte[][] resultHeaders) {
    HttpURLConnection connection = null;
    InputStream in = null;
    OutputStream out = null;

    try {
      connection = (HttpURLConnection)new URL((isHttps ? "https://" : "http://") + new String(host) + new String(urlPath)).openConnection();

      // Checking the cancel set and registering under one lock means a concurrent cancel either
      // stops this request here or finds the connection to disconnect.
      synchronized (this) {
        if (mCancelled.contains(httpRequestId)) {
          return false;
        }

        mRequests.put(httpRequestId, connection);
      }

      if (isHttps) {
        trustCertFile((HttpsURLConnection)connection);
      }

      connection.setRequestMethod(new String(httpMethod));
      // One timeout in ms serves both connect and read; the long is cast to int, so 5000 stays
      // 5000.
      connection.setConnectTimeout((int)connectionTimeout);
      connection.setReadTimeout((int)connectionTimeout);

      // The ETag is sent only when cached content is allowed, which lets the server answer 304.
      if (cachedContentAllowed != 0 && etag != null && etag.length > 0) {
        connection.setRequestProperty("If-None-Match", new String(etag));
      }

      if (contentType != null && contentType.length > 0) {
        connection.setRequestProperty("Content-Type", new String(contentType));
      }

      // Only the first contentLength bytes of content are sent, and a length of zero sends no
      // body.
      if (content != null && contentLength > 0) {
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(contentLength);
        out = connection.getOutputStream();
        out.write(content, 0, contentLength);
        // Closed here because out is reused for the cache file below.
        out.close();
      }

      status[0] = connection.getResponseCode();

      final File cachedFile = new File(new String(cacheFolder), new String(cachedContentFile));

      // A 304 leaves the cached file untouched; any other status overwrites it. Statuses of 400
      // and up read the error stream, which may be null and then leaves an empty file.
      if (status[0] != HttpURLConnection.HTTP_NOT_MODIFIED) {
        in = status[0] < 400 ? connection.getInputStream() : connection.getErrorStream();
        out = new FileOutputStream(cachedFile);

        if (in != null) {
          Utils.copy(in, out);
        }
      }

      // Reports the file's size rather than the Content-Length header: a 1200-byte body gives
      // 1200, and a 304 with no cached file gives 0.
      resultContentLength[0] = (int)cachedFile.length();

      int i = 0;
      // The null key is the status line and is skipped. A header with several values takes one
      // slot per value, and filling stops at the shorter array, so four slots return at most four
      // pairs.
      for (final Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
        if (header.getKey() == null) {
          continue;
        }

        for (final String value : header.getValue()) {
          if (i >= resultHeaderNames.length || i >= resultHeaders.length) {
            break;
          }

          resultHeaderNames[i] = header.getKey().getBytes();
          resultHeaders[i] = value.getBytes();
          i++;
        }
      }

      return true;
    }
    catch (final IOException | GeneralSecurityException e) {
      Log.e(e);
      return false;
    }
    finally {
      // out may be the request stream already closed above; close failures are ignored.
      Utils.close(in, out);

      synchronized (this) {
        // Removed before disconnect, so a later cancel finds no connection. A cancelled id stays
        // in mCancelled.
        mRequests.remove(httpRequestId);
      }

      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  /**
   * Stops the request with that id; until reuse, process refuses that id.
   */
  @Override
  public boolean cancel(final int httpRequestId) {
    final HttpURLConnection connection;

    synchronized (this) {
      // Marked before the lookup, so a request that has not registered yet sees the mark and
      // returns false.
      mCancelled.add(httpRequestId);
      connection = mRequests.get(httpRequestId);
    }

    if (connection != null) {
      connection.disconnect();
    }

    // True whether or not the request was running.
    return true;
  }

  /**
   * Makes a cancelled id usable again for a new request.
   */
  @Override
  public synchronized boolean reuse(final int httpRequestId) {
    // False when the id was not cancelled.
    return mCancelled.remove(httpRequestId);
  }

  private static void trustCertFile(final HttpsURLConnection connection) throws IOException, GeneralSecurityException {
    final InputStream certFile = HttpRequestProcessorPropertiesHolder.getProperties().getCertFile();

    if (certFile == null) {
      return;
    }

    try {
      final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
      // An empty keystore filled only with the file's certificates, as ca0, ca1 and so on, so the
      // default system CAs are not trusted for this connection.
      keyStore.load(null, null);

      int i = 0;
      for (final Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(certFile)) {
        keyStore.setCertificateEntry("ca" + i++, certificate);
      }

      final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      trustManagerFactory.init(keyStore);

      final SSLContext sslContext = SSLContext.getInstance("TLS");
      sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
      connection.setSSLSocketFactory(sslContext.getSocketFactory());
    }
    finally {
      // The certificate stream is closed after this one use.
      Utils.close(certFile);
    }
  }
}
