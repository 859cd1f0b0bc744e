package io.privonor.internal.imageloader

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.widget.ImageView
import io.privonor.R

/** A view that leaves the window drops its pending request, so a late image is not shown. */
class AttachStateListener(private val target: ImageView, private val url: String) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(view: View) = Unit

    override fun onViewDetachedFromWindow(view: View) {
        if (target.getTag(R.id.privonor_image_request_tag) == url) target.setTag(R.id.privonor_image_request_tag, null)
    }
}

/** Shows the image, if the view still waits for this URL. */
class SuccessCallback(private val target: ImageView, private val url: String) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        if (target.getTag(R.id.privonor_image_request_tag) == url) target.setImageBitmap(bitmap)
    }
}

/** Keeps the placeholder that [request] set, and logs the failure. */
class ErrorCallback(
    private val target: ImageView,
    private val url: String,
    @Suppress("UNUSED_PARAMETER") request: PrivonorImage.RequestBuilder,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        if (target.getTag(R.id.privonor_image_request_tag) == url) target.setTag(R.id.privonor_image_request_tag, null)
        Log.w("PrivonorImage", "Could not load $url", error)
    }
}
