/*
 * Concrete initializer that, once the SDK is ready, registers the rewarded, interstitial, banner
 * and native adapters from the component under the Admob network name.
 */
package ir.tapsell.mediation.adapter.admob

import ir.tapsell.mediation.ad.AdType
import ir.tapsell.mediation.adnetwork.adapter.AdapterRegistry

@Suppress("unused")
internal class AdmobInitializer : AbstractAdmobInitializer() {
    override fun createAdapterRegistry(): AdapterRegistry {
        return AdapterRegistry
            .for_(adNetwork)
            .withType(AdType.REWARDED, component.rewarded())
            .withType(AdType.INTERSTITIAL, component.interstitial())
            .withType(AdType.BANNER, component.banner())
            .withType(AdType.NATIVE, component.nativeAd())
    }
}
