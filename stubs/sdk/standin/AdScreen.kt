package standin

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.TextView

/**
 * STAND-IN: the ad screen of the stand-in ad-network SDKs (Mintegral, Pangle, Vungle, IronSource),
 * whose real SDKs are not served. It shows the ad's creative, the bid's markup, as a tappable text in
 * a dialog: a tap is the ad's click, dismissing it (the close button, back) is the ad's close.
 */
class AdScreen(context: Context, creative: String, onClick: () -> Unit, onClose: () -> Unit) : Dialog(context) {
    init {
        setTitle("Ad")
        setContentView(TextView(context).apply {
            text = creative
            setOnClickListener { onClick() }
        })
        setOnDismissListener { onClose() }
    }

    companion object {
        private val main = Handler(Looper.getMainLooper())

        /** Runs [task] on the main thread, where the networks' SDKs call their listeners. */
        fun post(task: () -> Unit) {
            main.post(task)
        }
    }
}
