package co.valmera.app.utils

import android.content.Context
import androidx.lifecycle.MutableLiveData
import co.valmera.app.ui.base.BaseActivity

/**
 * The device health check started with the app. Play's attestation service is not part of this
 * program: the check is the app's own emulator test, and its result is posted for every screen.
 */
class AttestationHelper(private val context: Context) {

    data class AttestationData(val verificationStatus: Int)

    fun verify() {
        val status = if (BaseActivity.isEmulator(context)) ChatConstants.VerificationStatus.EMULATOR
        else ChatConstants.VerificationStatus.VERIFIED
        attestationResult.value = AttestationData(status.value)
    }

    companion object {
        val attestationResult = MutableLiveData<AttestationData>()
    }
}
