/*
 * Asks the user for ad consent through Google's User Messaging Platform. setUserConsent needs an
 * Activity, and the consent flag it receives appears only in the trace log, so the form decides
 * the outcome. The class requests a consent information update with under-age tagging off, and
 * only when a form is available does it load that form through uiExecutor. The form is shown while
 * AdmobConsent reports it as required, and after each dismissal it is loaded again.
 */
package ir.tapsell.mediation.adapter.admob.gdpr

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import ir.tapsell.internal.log.Tlog
import ir.tapsell.internal.uiExecutor
import ir.tapsell.mediation.adapter.admob.AdmobComponent
import ir.tapsell.mediation.adapter.admob.AdmobConsent
import ir.tapsell.mediation.gdpr.AdapterGdprManager

internal class AdmobGdprManager(private val context: Context) : AdapterGdprManager<AdmobComponent>() {
    /**
     * Assigned in requestConsentDialog, so calling resetUserConsentInformation before any consent
     * request throws UninitializedPropertyAccessException.
     */
    private lateinit var consentInformation: ConsentInformation
    /**
     * Holds the most recently loaded form and is replaced on every reload.
     */
    private var consentForm: ConsentForm? = null

    override fun setUserConsent(activity: Activity?, consent: Boolean) {
        Tlog.trace("Admob", "setUserConsent: $consent")
        // Without an activity no consent request is made, and the call only logs an error.
        if (activity == null) {
            Tlog.error("Admob", "Activity instance is required to set user consent")
        } else {
            requestConsentDialog(activity)
        }
    }

    private fun requestConsentDialog(activity: Activity) {
        val consentParameters = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        consentInformation = UserMessagingPlatform.getConsentInformation(context)
        consentInformation.requestConsentInfoUpdate(
            activity,
            consentParameters,
            {
                // The consent information state was updated.
                // You are now ready to check if a form is available.
                if (consentInformation.isConsentFormAvailable) {
                    loadConsentDialog(activity)
                }
            },
            { requestConsentError: FormError ->
                // Handle the error.
                Tlog.error("Admob", "Error requesting consent form: ${requestConsentError.message}")
            }
        )
    }

    private fun loadConsentDialog(activity: Activity) {
        uiExecutor {
            UserMessagingPlatform.loadConsentForm(
                context,
                {
                    consentForm = it
                    if (AdmobConsent.isFormRequired(consentInformation)) {
                        it.show(activity) {
                            if (AdmobConsent.isConsented(consentInformation)) {
                                // User has consent properly.
                                Tlog.trace("Admob", "User consented: ready to load ads.")
                            }
                            // The form is reloaded after each dismissal, and the chain ends once
                            // isFormRequired returns false, leaving the last form loaded but not
                            // shown.
                            loadConsentDialog(activity)
                        }
                    }
                },
                { formError ->
                    // Handle the error.
                    Tlog.error("Admob", "Error loading form: $formError")
                }
            )
        }
    }

    private fun resetUserConsentInformation() {
        consentInformation.reset()
    }
}
