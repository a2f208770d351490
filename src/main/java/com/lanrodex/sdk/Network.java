/*
 * Gives INetwork callers device facts and a socket transport. Carrier, country, network type and
 * cache folder come from the system services of the context passed to setContext, with empty bytes
 * or "." as fallbacks. getApplicationUUID keeps a 32-character hex id in a private file. Sockets
 * live in a static SparseArray keyed by the caller's sock number. createTlsSocket opens a plain
 * TCP connection, the first writeData starts a reader and a writer thread, upgradeToSsl swaps them
 * onto a TLS layer, and destroyTlsSocket stops and closes everything. Received bytes go back
 * through onPacketReceived on the singleton.
 */
package com.lanrodex.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.lanrodex.sdk.jni.INetwork;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

final class Network extends INetwork {
  Network() {
  }

  /**
   * Until this is called, the device getters return their fallbacks and getApplicationUUID returns
   * an empty array.
   */
  void setContext(final Context context) {
    mContext = context;
  }

  @Override
  public byte[] getCarrier() {
    if (mContext != null) {
      final TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

      if (telephonyManager != null) {
        // Converted with the platform default charset, as are the other byte results below.
        return telephonyManager.getNetworkOperatorName().getBytes();
      }
    }

    return "".getBytes();
  }

  @Override
  public byte[] getCacheFolder() {
    if (mContext != null) {
      return mContext.getCacheDir().getAbsolutePath().getBytes();
    }

    // Relative current directory when no context has been set.
    return ".".getBytes();
  }

  @Override
  public byte[] getCountry() {
    if (mContext != null) {
      final TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

      if (telephonyManager != null) {
        return telephonyManager.getNetworkCountryIso().getBytes();
      }
    }

    return "".getBytes();
  }

  @Override
  public byte[] getNetworkType() {
    if (mContext != null) {
      final ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

      if (connectivityManager != null) {
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null) {
          // Lowercased type name, e.g. "WIFI" becomes "wifi".
          return networkInfo.getTypeName().toLowerCase().getBytes();
        }
      }
    }

    return "".getBytes();
  }

  /**
   * Returns the stored id if the file holds 32 valid hex bytes, or a freshly written one if the
   * file does not exist. Otherwise the bad file is deleted and an empty array is returned.
   */
  @Override
  public byte[] getApplicationUUID() {
    FileInputStream fis = null;
    BufferedInputStream bis = null;

    if (mContext != null) {
      try {
        fis = mContext.openFileInput(UUID_FILE_NAME);
        bis = new BufferedInputStream(fis);

        // Reads at most 32 bytes; a shorter read or a non-hex byte falls through to the deletion
        // below.
        final byte[] buf = new byte[32];
        int count = bis.read(buf);

        if (count == 32 && Utils.isValidHexString(buf)) {
          return buf;
        }
      }
      catch (final FileNotFoundException ignored) {
        // No stored UUID yet: generate and persist a new one
        FileOutputStream fos = null;

        try {
          // A random UUID without its four dashes is 32 lowercase hex characters, matching the
          // length check above.
          final byte[] newUUID = UUID.randomUUID().toString().replaceAll("-", "").getBytes();
          fos = mContext.openFileOutput(UUID_FILE_NAME, Context.MODE_PRIVATE);
          fos.write(newUUID);

          return newUUID;
        }
        catch (Exception e) {
          Log.e(e);
        }
        finally {
          Utils.close(fos);
        }
      }
      catch (final Exception e) {
        Log.e(e);
      }
      finally {
        Utils.close(bis, fis);
      }

      // Reached only when no id was returned. Removing the file makes the next call take the
      // FileNotFoundException path and create a new id.
      final File uuidFile = mContext.getFileStreamPath(UUID_FILE_NAME);
      if (uuidFile.exists() && !uuidFile.delete()) {
        Log.e("failed to delete UUID file");
      }
    }

    return new byte[0];
  }

  /**
   * Opens a new plain TCP connection to address and port and stores it under sock. Returns 0 on
   * success or -1 if connecting fails.
   */
  @Override
  public int createTlsSocket(final int sock, final String address, final long port, final boolean keepAlive) {
    TlsSocket tlsSocket;

    try {
      // port arrives as a long and is narrowed to int by this cast.
      tlsSocket = new TlsSocket(sock, address, (int)port, keepAlive);
    }
    catch (final IOException e) {
      Log.e(e);
      return -1;
    }

    // Only the map insert is locked, so the blocking connect above does not hold the lock.
    synchronized (this) {
      sSockets.put(sock, tlsSocket);
    }

    return 0;
  }

  @Override
  public synchronized int writeData(final int sock, final byte[] data) {
    final TlsSocket tlsSocket = sSockets.get(sock);

    if (tlsSocket == null) {
      return -1;
    }

    return tlsSocket.writeData(data) ? data.length : -1;
  }

  @Override
  public synchronized int upgradeToSsl(final int sock, final String host) {
    final TlsSocket tlsSocket = sSockets.get(sock);

    // 1 after a successful TLS handshake; 0 for an unknown sock or any failure.
    return tlsSocket == null ? 0 : tlsSocket.upgradeToSsl(host) ? 1 : 0;
  }

  @Override
  public synchronized void flush(final int sock) {
    final TlsSocket tlsSocket = sSockets.get(sock);

    if (tlsSocket != null) {
      tlsSocket.flush();
    }
  }

  @Override
  public synchronized void destroyTlsSocket(final int sock) {
    final TlsSocket tlsSocket = sSockets.get(sock);

    if (tlsSocket != null) {
      tlsSocket.close();
      sSockets.remove(sock);
    }
  }

  public static Network getInstance() {
    return NetworkHolder.sInstance;
  }

  private Context mContext;

  private static final class TlsSocket {
    TlsSocket(final int sock, final String address, final int port, final boolean keepAlive) throws IOException {
      mSock = sock;
      // Connects here, so an unreachable address becomes the IOException that createTlsSocket
      // turns into -1.
      mSocket = new Socket(address, port);
      mSocket.setKeepAlive(keepAlive);
      // Reads time out periodically so the worker threads can notice mStopThreads
      mSocket.setSoTimeout(TIMEOUT_MSEC);
      mStopThreads = false;
    }

    /**
     * Every onPacketReceived call gets the same reused buffer, so only its first len bytes are
     * meaningful and the next read overwrites them.
     */
    private Thread createReadThread(final InputStream is) {
      return new Thread(
          new Runnable() {
            @Override
            public void run() {
              try {
                final byte[] buffer = new byte[BUFFER_SIZE];

                while (!mStopThreads) {
                  try {
                    // len is passed on as returned, including -1 at end of stream, which ends the
                    // thread.
                    final int len = is.read(buffer);

                    // Data read after a stop was requested is dropped rather than delivered during
                    // upgradeToSsl or close.
                    if (mStopThreads) {
                      break;
                    }

                    getInstance().onPacketReceived(mSock, buffer, len);

                    if (len < 0) {
                      break;
                    }
                  }
                  catch (final SocketTimeoutException ignored) {}
                }
              }
              catch (final IOException e) {
                // Any other read error ends the thread after logging.
                Log.e(e);
              }
            }
          }
      );
    }

    /**
     * The writer takes buffers from mQueue in FIFO order and writes each one fully before the
     * next. It waits on mQueue while the queue is empty and is woken by writeData, upgradeToSsl or
     * close.
     */
    private Thread createWriteThread(final OutputStream os) {
      return new Thread(
          new Runnable() {
            @Override
            public void run() {
              try {
                while (!mStopThreads) {
                  final byte[] data;

                  synchronized (mQueue) {
                    // The loop re-checks both conditions after every wakeup, whether from notify
                    // or a spurious one.
                    while (!mStopThreads && mQueue.isEmpty()) {
                      try {
                        mQueue.wait();
                      }
                      catch (final InterruptedException ignored) {}
                    }

                    if (mStopThreads) {
                      break;
                    }

                    data = mQueue.remove();
                  }

                  // An empty buffer ends the write thread
                  if (data == null || data.length == 0) {
                    // So writeData with an empty array flushes and stops only the writer; the
                    // reader keeps running.
                    os.flush();

                    break;
                  }

                  // A write timeout retries the same whole buffer until it succeeds or a stop is
                  // requested.
                  while (true) {
                    try {
                      os.write(data, 0, data.length);
                      os.flush();
                    }
                    catch (final SocketTimeoutException ignored) {
                      if (mStopThreads) {
                        break;
                      }

                      continue;
                    }

                    break;
                  }
                }
              }
              catch (final IOException e) {
                Log.e(e);
              }
            }
          }
      );
    }

    /**
     * Both plain-stream threads are stopped and joined first, so nothing touches the raw socket
     * during the handshake. Buffers still queued stay in mQueue and are sent later by the TLS
     * writer.
     */
    boolean upgradeToSsl(final String host) {
      mStopThreads = true;

      synchronized (mQueue) {
        mQueue.notify();
      }

      try {
        if (mReadThread != null) {
          mReadThread.join();
          mReadThread = null;
        }

        if (mWriteThread != null) {
          mWriteThread.join();
          mWriteThread = null;
        }
      }
      catch (final InterruptedException e) {
        Log.e(e);
        return false;
      }

      // Cleared before the new threads start; otherwise they would exit at once.
      mStopThreads = false;

      try {
        // With autoClose false, closing the TLS socket leaves mSocket open, so close() shuts it
        // down separately.
        mSslSocket = (SSLSocket)SSLContext.getDefault().getSocketFactory().createSocket(mSocket, host, mSocket.getPort(), false);
        // The handshake fails unless the certificate is issued for host.
        final SSLParameters sslParameters = mSslSocket.getSSLParameters();
        sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
        mSslSocket.setSSLParameters(sslParameters);
        mSslSocket.startHandshake();
        // From here, flush() uses these TLS streams instead of the plain ones.
        mSslOs = mSslSocket.getOutputStream();
        mSslIs = mSslSocket.getInputStream();

        mReadThread = createReadThread(mSslIs);
        mWriteThread = createWriteThread(mSslOs);

        mReadThread.start();
        mWriteThread.start();

        return true;
      }
      catch (final IOException e) {
        Log.e(e);
      }
      catch (final NoSuchAlgorithmException e) {
        // SSLContext.getDefault throws this when no default TLS context is available.
        Log.e(e);
      }

      return false;
    }

    /**
     * Starts the plain-stream threads on the first write. Once they or the TLS threads exist, a
     * call only queues data.
     */
    boolean writeData(final byte[] data) {
      try {
        if (mWriteThread == null) {
          mOs = mSocket.getOutputStream();
          mIs = mSocket.getInputStream();

          mReadThread = createReadThread(mIs);
          mWriteThread = createWriteThread(mOs);

          mReadThread.start();
          mWriteThread.start();
        }

        synchronized (mQueue) {
          mQueue.add(data);
          mQueue.notify();
        }

        return true;
      }
      catch (final IOException e) {
        Log.e(e);
      }

      return false;
    }

    /**
     * Flushes the TLS stream if there is one, else the plain one. It does not wait for queued
     * buffers to be written.
     */
    void flush() {
      try {
        if (mSslOs != null) {
          mSslOs.flush();
        }
        else if (mOs != null) {
          mOs.flush();
        }
      }
      catch (final IOException e) {
        Log.e(e);
      }
    }

    /**
     * Both threads are stopped and joined before any stream is closed, then TLS resources are
     * closed before the plain ones. Each field is nulled so a repeated close skips it.
     */
    void close() {
      try {
        mStopThreads = true;

        synchronized (mQueue) {
          mQueue.notify();
        }

        if (mReadThread != null) {
          mReadThread.join();
          mReadThread = null;
        }

        if (mWriteThread != null) {
          mWriteThread.join();
          mWriteThread = null;
        }

        if (mSslOs != null) {
          mSslOs.close();
          mSslOs = null;
        }

        if (mSslIs != null) {
          mSslIs.close();
          mSslIs = null;
        }

        if (mSslSocket != null) {
          mSslSocket.close();
          mSslSocket = null;
        }

        if (mOs != null) {
          mOs.close();
          mOs = null;
        }

        if (mIs != null) {
          mIs.close();
          mIs = null;
        }

        if (mSocket != null) {
          mSocket.close();
          mSocket = null;
        }
      }
      catch (final IOException e) {
        Log.e(e);
      }
      catch (final InterruptedException e) {
        Log.e(e);
      }
      finally {
        // A close that threw above still leaves the plain socket closed.
        Utils.close(mSocket);
      }
    }

    private final int mSock;
    /**
     * Shared by writeData and the writer thread; every access is under this queue's own monitor.
     */
    private final Queue<byte[]> mQueue = new ArrayDeque<byte[]>();
    /**
     * Volatile so both worker threads see a stop set from the calling thread without locking.
     */
    private volatile boolean mStopThreads;
    private Thread mReadThread;
    private Thread mWriteThread;

    private Socket mSocket;

    private SSLSocket mSslSocket;
    private OutputStream mOs;
    private OutputStream mSslOs;
    private InputStream mIs;
    private InputStream mSslIs;
  }

  /**
   * Keyed by the caller's sock number. Entries are removed only by destroyTlsSocket.
   */
  private static SparseArray<TlsSocket> sSockets = new SparseArray<TlsSocket>();

  /**
   * Largest chunk handed to onPacketReceived per read.
   */
  private static final int BUFFER_SIZE = 4096;
  private static final int TIMEOUT_MSEC = 2000;

  /**
   * Lives in app-private storage, opened through openFileInput and openFileOutput.
   */
  private static final String UUID_FILE_NAME = "lanrodex_uuid.txt";

  /**
   * Holder class, so the singleton is created when getInstance first runs.
   */
  private static final class NetworkHolder {
    private static Network sInstance = new Network();
  }
}
