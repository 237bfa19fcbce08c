/*
 * Shows a consent screen whose accept button is enabled only while the agreement switch is on.
 * Accepting finishes with RESULT_OK, and backing out finishes with RESULT_DENIED. Callers build
 * the launch intent with createIntent, whose flag decides whether the extra description text is
 * visible.
 */
package net.evvotec.anymeeting.gdpr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import app.ui.consent.RequestConsentBinding
import net.serverdata.newmeeting.R

class ConsentActivity : AppCompatActivity(R.layout.activity_request_consent) {

    private lateinit var binding: RequestConsentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = RequestConsentBinding.inflate(layoutInflater)
        setContentView(binding.rootLayout)

        binding.acceptButton.setOnClickListener {
            setResult(RESULT_OK)
            finish()
        }

        binding.agreementSwitch.setOnCheckedChangeListener { _, checked ->
            binding.acceptButton.isEnabled = checked
        }

        // The checked listener reacts only to later changes, so the button must take the switch's
        // current state once here.
        binding.acceptButton.isEnabled = binding.agreementSwitch.isChecked

        binding.descriptionText.isVisible = intent.getBooleanExtra("arg_detailed_explanation", false)

        // The agreement text is formatted with the license and privacy URLs and parsed as HTML;
        // the movement method set next makes its links respond to taps.
        binding.agreementDescription.text =
            Html.fromHtml(
                getString(
                    R.string.request_consent_agreement_description,
                    getString(R.string.url_license_agreement),
                    getString(R.string.url_privacy_policy)
                ),
                0
            )

        binding.agreementDescription.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onBackPressed() {
        setResult(RESULT_DENIED)
        super.onBackPressed()
    }

    companion object {
        /**
         * A custom code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so callers can tell
         * an explicit refusal apart.
         */
        const val RESULT_DENIED = 222

        fun createIntent(context: Context, detailedExplanation: Boolean): Intent =
            Intent(context, ConsentActivity::class.java).putExtra("arg_detailed_explanation", detailedExplanation)
    }
}
