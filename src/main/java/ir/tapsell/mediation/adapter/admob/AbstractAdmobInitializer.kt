/*
 * Connects the mediation adapter lifecycle to the Google Mobile Ads SDK. buildComponent writes the
 * core and mediator components into the shared ComponentHolder before it creates
 * AdmobComponentImpl. initialize starts MobileAds, and the SDK's completion callback hops onto
 * cpuExecutor, where the status of every reported adapter is logged. Success or failure is then
 * reported to the listener, and on success the subclass supplies the registry of ad types.
 */
package ir.tapsell.mediation.adapter.admob

import android.content.Context
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import ir.tapsell.di.CoreComponent
import ir.tapsell.internal.cpuExecutor
import ir.tapsell.internal.log.Tlog
import ir.tapsell.mediation.adnetwork.AdNetwork
import ir.tapsell.mediation.adnetwork.adapter.AdapterRegistry
import ir.tapsell.mediation.adnetwork.adapter.init.AdNetworkInitializationListener
import ir.tapsell.mediation.adnetwork.adapter.init.AdapterInitializer
import ir.tapsell.mediation.adnetwork.config.AdNetworkConfig
import ir.tapsell.mediation.di.MediatorComponent

internal abstract class AbstractAdmobInitializer : AdapterInitializer<AdmobComponent>() {
    override val adNetwork: AdNetwork.Name = AdNetwork.Name.Admob
    override val componentType = AdmobComponent::class.java

    abstract fun createAdapterRegistry(): AdapterRegistry

    override fun buildComponent(
        core: CoreComponent,
        mediator: MediatorComponent,
    ): AdmobComponent {
        // Written to the shared ComponentHolder before the component is created, and each call
        // overwrites the values from the previous one.
        ComponentHolder.core = core
        ComponentHolder.mediator = mediator
        return AdmobComponentImpl()
    }

    override fun initialize(
        context: Context,
        config: AdNetworkConfig,
        listener: AdNetworkInitializationListener,
    ) {
        MobileAds.initialize(context) { initializationStatus ->
            onInitialized(listener, this, initializationStatus)
        }
    }

    private fun onInitialized(
        listener: AdNetworkInitializationListener,
        initializer: AbstractAdmobInitializer,
        initializationStatus: InitializationStatus,
    ) {
        cpuExecutor {
            val statusMap = initializationStatus.adapterStatusMap
            Tlog.debug(
                "Admob", "Admob adapters were initialized",
                "Adapter name" to statusMap.keys,
                "Status" to statusMap.values.map { it.initializationState.name },
                "Description" to statusMap.values.map { it.description },
                "Latency" to statusMap.values.map { it.latency },
            )
            // Only the entry keyed by the core MobileAds class decides the outcome; the other
            // adapters' states are logged but never affect success.
            val admobSdkStatus = initializationStatus.adapterStatusMap["com.google.android.gms.ads.MobileAds"]
            if (admobSdkStatus != null) {
                if (admobSdkStatus.initializationState == AdapterStatus.State.READY) {
                    // createAdapterRegistry is only called once the SDK reports READY, so the
                    // subclass builds its registry after initialization has finished.
                    listener.onSuccess(initializer.createAdapterRegistry())
                } else {
                    listener.onFailure(admobSdkStatus.description)
                }
            } else {
                // A missing core SDK entry is reported as a failure rather than treated as
                // success.
                listener.onFailure("Admob adapter was not found in Admob internal adapters.")
            }
        }
    }
}
