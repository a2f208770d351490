/*
 * Receives finished, failed and progress results of native HTTP requests, each as a JSON string.
 */
package com.zalsavan.nativehttp;

public interface DreamNativeHttpListener {
    void OnDone(String jsonResult);

    void OnError(String jsonResult);

    void OnProgress(String jsonResult);
}
