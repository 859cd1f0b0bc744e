/*
 * Shows consent UI that depends on a lazily resolved layout mode. Mode 1 shows the full screen
 * with accept and more-info buttons. Mode 2 only marks the dialog layer visible and opens the
 * dialog if a request is pending. The binding, view model, mode and dialog are each created lazily
 * from this activity on first access. The pendingLayer2 flag is cleared at the end of every
 * onCreate, so a pending request opens the dialog at most once. Destroying the activity notifies
 * the consent manager's listener, if one is set.
 */
package io.privonor.wave.tcf.ui

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.core.widget.TextViewCompat
import io.privonor.wave.ConsentManager
import io.privonor.wave.SdkLogger as WaveLog
import io.privonor.wave.di.ApplicationContextHolder
import io.privonor.wave.ext.ViewInsets
import io.privonor.wave.ext.applyInsets
import io.privonor.wave.ui.BaseActivity

internal class TCFActivity : BaseActivity() {

    val binding by lazy(BindingInitializer(this))
    private val viewModel by lazy(ViewModelInitializer(this))
    private val layoutMode by lazy(LayoutModeInitializer(this))
    private val layer2Dialog by lazy(Layer2DialogInitializer(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.onCreate()
        // Any other mode value sets no content view and shows nothing.
        when (layoutMode) {
            // first layer: the consent screen itself
            1 -> {
                setContentView(binding.root)
                binding.root.applyInsets(ViewInsets)
                observeViewModel()
                TextViewCompat.setAutoSizeTextTypeWithDefaults(binding.titleText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
                binding.descriptionText.movementMethod = LinkMovementMethod.getInstance()
                bindClickListeners()
            }

            // second layer: only the preferences dialog
            2 -> {
                // Layer2 is marked visible even when no pending request opens the dialog.
                viewModel.layer2Visible.set(true)
                if (viewModel.pendingLayer2) {
                    showLayer2Dialog()
                }
            }
        }
        viewModel.pendingLayer2 = false
    }

    override fun onDestroy() {
        ConsentManager.cmpListener?.onFinished()
        super.onDestroy()
    }

    /**
     * Back presses are consumed without calling super, so they do not close this screen.
     */
    override fun onBackPressed() {
        // intentionally empty
    }

    private fun onMoreInfoClicked(view: View) {
        showLayer2Dialog()
    }

    private fun onAcceptClicked(view: View) {
        // Acceptance is recorded before finish, which then leads to onDestroy and the listener's
        // onFinished call.
        viewModel.onAccept()
        finish()
    }

    private fun bindClickListeners() {
        binding.acceptButton.setOnClickListener(this::onAcceptClicked)
        binding.moreInfoButton.setOnClickListener(this::onMoreInfoClicked)
    }

    private fun observeViewModel() {
        val state = viewModel.privacyTextLive
        val stateObserver = StateObserver(this)
        state.observe(this) { stateObserver(it) }
        val dataEvents = viewModel.textUrl
        val dataObserver = DataObserver(this)
        dataEvents.observe(this) { dataObserver(it) }
    }

    private fun showLayer2Dialog() {
        try {
            // The isAdded check keeps repeated taps from adding the same dialog fragment twice;
            // showNow commits the transaction synchronously.
            if (!layer2Dialog.isAdded) {
                layer2Dialog.showNow(supportFragmentManager, "TCFLayer2Dialog")
            }
        } catch (e: Exception) {
            // A failure to show is logged and reported instead of crashing. Before initialization
            // there is no reporter, so only an error is logged.
            WaveLog.warn("tryOptional WARNING", e)
            if (ApplicationContextHolder.isInitialized()) {
                ApplicationContextHolder.errorReporter().report("TRY_OPTIONAL", e)
            } else {
                WaveLog.error("Please make sure you call PrivonorWave.initialize(applicationContext);")
            }
        }
    }
}
