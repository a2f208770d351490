/*
 * Static entry points, exposed to Java through @JvmStatic, that turn native-ad callbacks keyed by
 * request id into event objects handed to cpuExecutor. Calls with a null request id are dropped
 * silently, so no event is created for them.
 */
package ir.tapsell.mediation.adapter.admob.unity

import ir.tapsell.internal.cpuExecutor
import ir.tapsell.mediation.adapter.admob.NativeAdClick
import ir.tapsell.mediation.adapter.admob.NativeAdImpression
import ir.tapsell.mediation.adapter.admob.NativeAdImpressionFailure
import ir.tapsell.mediation.adapter.admob.NativeAdPaidEvent
import ir.tapsell.mediation.adapter.admob.NativeRequestFailed
import ir.tapsell.mediation.adapter.admob.NativeRequestSucceeded

class Admob {
    companion object {
        @JvmStatic
        fun nativeRequestFailed(requestId: String?, error: String?) {
            // A null error is passed through unchanged, unlike the request id.
            if (requestId != null) cpuExecutor(
                NativeRequestFailed(requestId, error)
            )
        }

        @JvmStatic
        fun nativeRequestSucceeded(requestId: String?) {
            if (requestId != null) cpuExecutor(
                NativeRequestSucceeded(requestId)
            )
        }

        @JvmStatic
        fun onNativeAdClick(requestId: String?) {
            if (requestId != null) cpuExecutor(
                NativeAdClick(requestId)
            )
        }

        @JvmStatic
        fun onNativeAdImpression(requestId: String?) {
            if (requestId != null) cpuExecutor(
                NativeAdImpression(requestId)
            )
        }

        @JvmStatic
        fun onNativeAdImpressionFailure(requestId: String?, error: String?) {
            if (requestId != null) cpuExecutor(
                NativeAdImpressionFailure(requestId, error)
            )
        }

        @JvmStatic
        fun onNativeAdPaidEvent(requestId: String?, revenue: String?) {
            // Revenue arrives and stays as a string, and a null revenue drops the event even when
            // the request id is valid.
            if (requestId != null && revenue != null) cpuExecutor(
                NativeAdPaidEvent(requestId, revenue)
            )
        }
    }
}
