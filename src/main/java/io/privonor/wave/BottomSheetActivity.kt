/*
 * Hosts a full-screen activity with a non-draggable bottom sheet offering about, license and close
 * actions, and adapts layout to navigation-bar insets and display cutouts. onCreate locks
 * orientation to the current rotation; subclasses then call setupBottomSheet to build the sheet
 * and setupWindowInsets to route inset changes into applyWindowInsets, which reports through
 * overridable hooks. Each toggle stores animation and cancel flags that the show and dismiss
 * listeners later pass to bottomSheetHandler.
 */
package io.privonor.wave

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.Display
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.hardware.display.DisplayManagerCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.privonor.wave.sdk.PrivonorCMPListener
import io.privonor.wave.ui.license.LicenseActivity

open class BottomSheetActivity : AppCompatActivity(), PrivonorCMPListener {
    private val adServiceLocator = AdServiceLocator.instance
    private lateinit var bottomSheetBinding: BottomSheetBinding
    private var display: Display? = null
    private var dismissWithAnimation: Boolean = true
    private var cancelable = true
    /**
     * Must be assigned before the sheet is shown or dismissed, or before onFinished runs, since
     * those callbacks read it and an unset lateinit throws.
     */
    internal lateinit var bottomSheetHandler: BottomSheetHandler
    protected val bottomSheetDialog: BottomSheetDialog by lazy {
        BottomSheetDialog(this, R.style.PrivonorWaveBottomSheetDialogTheme)
    }

    /**
     * Toggles with cancelable false, as onLicenseClick also does, so if this closes the sheet,
     * onSheetDismissed passes false to bottomSheetHandler.onShow.
     */
    fun onAboutClick(v: View) {
        adServiceLocator.installTracker.show(this, this, true)
        toggleBottomSheet(cancelable = false)
    }

    fun onCloseClick(v: View) {
        toggleBottomSheet()
    }

    /**
     * Must run before updateSpacerView has any effect, because that method returns early until
     * bottomSheetBinding is assigned here.
     */
    open fun setupBottomSheet() {
        val bottomSheetView =
            layoutInflater.inflate(R.layout.privonor_bottom_sheet, null, false)


        BottomSheetBinding.bind(bottomSheetView).let {
            bottomSheetBinding = it
            bottomSheetDialog.setContentView(it.root)
            bottomSheetDialog.setDismissWithAnimation(true)
            // With dragging and cancel both off, back presses and outside taps cannot close the
            // sheet; only an explicit dismiss does.
            bottomSheetDialog.behavior.setDraggable(false)
            bottomSheetDialog.setCancelable(false)
            it.closeSheet.setOnClickListener(::onCloseClick)
            bottomSheetDialog.setOnDismissListener(::onSheetDismissed)
            bottomSheetDialog.setOnShowListener(::onSheetShown)
        }

        bindClickListeners()
    }

    private fun bindClickListeners() {
        bottomSheetBinding.buttonAbout.setOnClickListener(::onAboutClick)
        bottomSheetBinding.buttonSystemInfo.setOnClickListener(::onLicenseClick)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(
            android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )

        // The lookup may leave display null, which sends the orientation choice below into its
        // else branch.
        display = tryOptional {
            DisplayManagerCompat.getInstance(this).getDisplay(Display.DEFAULT_DISPLAY)
        }

        // Locks to the current rotation so later turns do not rotate the layout. For example
        // ROTATION_90 gives LANDSCAPE; with no display, a landscape configuration gives
        // SENSOR_LANDSCAPE, which still allows both landscape sides.
        val orientation = when (display?.rotation) {
            Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            else ->
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

        requestedOrientation = orientation
    }

    override fun onPresented() {
    }

    override fun onFinished() {
        bottomSheetHandler.onShow(true)
    }

    /**
     * Removing from the old parent first is required, since addView throws if the view still has a
     * parent. The parent must be a ViewGroup or the cast throws.
     */
    fun updateSpacerView(view: View) {
        if (::bottomSheetBinding.isInitialized.not()) return

        val parent = view.parent as ViewGroup
        parent.removeView(view)

        bottomSheetBinding.spacer.addView(view)
    }

    private fun onSheetShown(@Suppress("UNUSED_PARAMETER") di: DialogInterface) {
        bottomSheetHandler.onHide(dismissWithAnimation)
    }

    /**
     * Returns the insets unchanged after padding bottomView and notifying the rotation and cutout
     * hooks; only the first cutout rectangle is examined.
     */
    private fun applyWindowInsets(bottomView: View, insetsCompat: WindowInsetsCompat): WindowInsetsCompat {
        val insets = insetsCompat.getInsets(WindowInsetsCompat.Type.navigationBars())
        when (bottomView.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                bottomView.setPaddingRelative(0, 0, 0, insets.bottom)
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                // In landscape the bar may sit on either side, so both sides are padded.
                // ROTATION_90 reports the right inset, ROTATION_270 calls onRotationReversed,
                // other rotations neither.
                bottomView.setPaddingRelative(insets.left, 0, insets.right, insets.bottom)
                when (display?.rotation) {
                    Surface.ROTATION_90 -> {
                        onRightInsetApplied(insets.right)
                    }
                    Surface.ROTATION_270 -> {
                        onRotationReversed()
                    }
                    else -> {
                        // Nothing at the moment
                    }
                }
            }
        }
        insetsCompat.displayCutout?.let { displayCutout ->
            if (displayCutout.boundingRects.isNotEmpty()) {
                displayCutout.boundingRects[0].let { cutout ->
                    when (resources.configuration.orientation) {
                        Configuration.ORIENTATION_PORTRAIT -> {
                            // Camera cutout right or left
                            if (cutout.left != 0 && cutout.right != 0) return@let
                            // Reached only when the cutout's left or right coordinate is 0; a
                            // cutout spanning 400 to 680 returns early above.
                            onPortraitCutout(cutout.height())
                        }
                        Configuration.ORIENTATION_LANDSCAPE -> {
                            when (display?.rotation) {
                                Surface.ROTATION_90 -> onLandscapeLeftCutout(cutout.height())
                                Surface.ROTATION_270 -> onLandscapeRightCutout(cutout.height())
                                else -> {
                                    // Do nothing
                                }
                            }
                        }
                    }
                }
            }
        }
        return insetsCompat
    }

    open fun onPortraitCutout(cutoutHeight: Int) {
    }

    open fun onLandscapeRightCutout(cutoutWidth: Int) {
    }

    open fun onLandscapeLeftCutout(cutoutWidth: Int) {
    }

    open fun onRotationReversed() {
    }

    open fun onRightInsetApplied(rightHandSideDesiredMargin: Int) {
    }

    /**
     * Also resets the top margin to the default top dimension and keeps left and bottom; nothing
     * changes unless the layout params are MarginLayoutParams.
     */
    fun setRightMargin(view: View, newMargin: Int) {
        var rightHandSideDesiredMargin = newMargin
        // A zero or negative margin falls back to the default dimension. For example, a right
        // inset of 0 uses privonor_wave_right_left_controller_margin.
        if (rightHandSideDesiredMargin <= 0) {
            rightHandSideDesiredMargin =
                resources.getDimensionPixelSize(R.dimen.privonor_wave_right_left_controller_margin)
        }
        val topMargin = resources
            .getDimension(R.dimen.privonor_wave_top_controller_margin).toInt()
        val lp = (view.layoutParams as? ViewGroup.MarginLayoutParams)
        lp?.setMargins(lp.leftMargin, topMargin, rightHandSideDesiredMargin, lp.bottomMargin)
    }

    /**
     * Unlike setRightMargin, newMargin is used as given with no fallback for zero, and the right
     * margin is reset to the default side dimension.
     */
    fun setTopMargin(view: View, newMargin: Int) {
        val topHandSideDesiredMargin = newMargin
        val rightMargin = resources
            .getDimension(R.dimen.privonor_wave_right_left_controller_margin).toInt()
        val lp = (view.layoutParams as? ViewGroup.MarginLayoutParams)
        lp?.setMargins(lp.leftMargin, topHandSideDesiredMargin, rightMargin, lp.bottomMargin)
    }

    /**
     * Reports the cancel flag from the last toggle, so a close from the about or license action
     * gives false.
     */
    private fun onSheetDismissed(@Suppress("UNUSED_PARAMETER") di: DialogInterface) {
        bottomSheetHandler.onShow(cancelable)
    }

    /**
     * Flags are stored before showing or dismissing because the listener fired by that change
     * reads them. onCloseClick leaves both true.
     */
    private fun toggleBottomSheet(dismissWithAnimation: Boolean = true, cancelable: Boolean = true) {
        this.dismissWithAnimation = dismissWithAnimation
        this.cancelable = cancelable
        if (bottomSheetDialog.isShowing) {
            bottomSheetDialog.dismiss()
        } else {
            bottomSheetDialog.show()
        }
    }

    fun onLicenseClick(v: View) {
        startActivity(Intent(this, LicenseActivity::class.java))
        toggleBottomSheet(cancelable = false)
    }

    protected fun setupWindowInsets(root: View, bottomView: View) {
        tryOptional {
            ViewCompat.setOnApplyWindowInsetsListener(root) { _, insetsCompat ->
                applyWindowInsets(bottomView, insetsCompat)
            }
            // Stops the window fitting system bars, so insets reach the listener and padding is
            // applied by hand.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val controller = WindowInsetsControllerCompat(window, root)
            controller.hide(WindowInsetsCompat.Type.statusBars())
            controller.hide(WindowInsetsCompat.Type.navigationBars())
        }
    }
}
