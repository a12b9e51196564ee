/*
 * Reads the fee record passed in the launch intent and shows only its id as the screen's whole
 * content.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.installments

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.data.model.payments.feerecord.FeeRecord

/** The installments of the fee record it is given (plainest form). */
class PaymentsInstallmentsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra, or one that is not a FeeRecord, makes this cast throw and the screen
        // fail to open.
        val record = intent.getSerializableExtra("param_fee_record") as FeeRecord
        setContentView(TextView(this).apply { text = "Fee record ${record.id}" })
    }
}
