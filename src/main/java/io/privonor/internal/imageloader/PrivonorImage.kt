/*
 * Offers a fluent with(...).load(url).placeholder(...).centerCrop().into(imageView) API on top of
 * a PrivonorImageLoader. into stores the requested URL and its listeners in view tags. A later
 * into on the same view uses those tags to remove the old listeners, and a late layout callback
 * uses them to see that its URL was replaced. Loading starts at once when the view already has a
 * valid layout; otherwise it waits for the next layout so the view's size is known. The view's
 * size then goes to the loader, and results return through SuccessCallback and ErrorCallback.
 */
package io.privonor.internal.imageloader

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import io.privonor.R

class PrivonorImage(private val loader: PrivonorImageLoader) {

    /**
     * Only the application context is kept, so a builder does not hold on to an Activity.
     */
    fun with(context: Context) = RequestManager(loader, context.applicationContext)

    fun with(view: View) = RequestManager(loader, view.context.applicationContext)

    class RequestManager(
        private val loader: PrivonorImageLoader,
        private val context: Context
    ) {
        fun load(url: String?) = RequestBuilder(loader, context, url)
    }

    class RequestBuilder(
        private val loader: PrivonorImageLoader,
        private val context: Context,
        private val url: String?
    ) {
        private var placeholder: Drawable? = null
        private var centerCrop: Boolean = false

        fun placeholder(drawable: Drawable?): RequestBuilder {
            placeholder = drawable
            return this
        }

        fun placeholder(drawableResId: Int): RequestBuilder {
            // The resource is resolved right away against the application context.
            placeholder = ContextCompat.getDrawable(context, drawableResId)
            return this
        }

        fun centerCrop(): RequestBuilder {
            centerCrop = true
            return this
        }

        fun into(target: ImageView) {
            // Without centerCrop the view keeps whatever scale type it already has.
            if (centerCrop) target.scaleType = ImageView.ScaleType.CENTER_CROP
            // The placeholder is shown before any load, also when the URL is null or empty.
            placeholder?.let { target.setImageDrawable(it) }

            // A null or empty URL clears the request tag and removes the listeners left by an
            // earlier into, so no earlier load is started for this view.
            if (url.isNullOrEmpty()) {
                target.setTag(R.id.privonor_image_request_tag, null)
                (target.getTag(R.id.privonor_image_attach_tag) as? View.OnAttachStateChangeListener)
                    ?.let(target::removeOnAttachStateChangeListener)
                target.setTag(R.id.privonor_image_attach_tag, null)
                (target.getTag(R.id.privonor_image_layout_tag) as? View.OnLayoutChangeListener)
                    ?.let(target::removeOnLayoutChangeListener)
                target.setTag(R.id.privonor_image_layout_tag, null)
                return
            }

            // The URL tag is set first so later checks compare against the latest request.
            target.setTag(R.id.privonor_image_request_tag, url)
            (target.getTag(R.id.privonor_image_attach_tag) as? View.OnAttachStateChangeListener)
                ?.let(target::removeOnAttachStateChangeListener)
            val attachListener = AttachStateListener(target, url)
            target.addOnAttachStateChangeListener(attachListener)
            target.setTag(R.id.privonor_image_attach_tag, attachListener)

            (target.getTag(R.id.privonor_image_layout_tag) as? View.OnLayoutChangeListener)
                ?.let(target::removeOnLayoutChangeListener)
            // A laid-out view with no pending layout has a valid width and height, so the load can
            // start now.
            if (target.isLaidOut && !target.isLayoutRequested) {
                loadInto(target, url)
            } else {
                // Layout listeners fire on every layout; onTargetLayoutChanged removes this one so
                // it runs only once.
                val listener = View.OnLayoutChangeListener {
                    _, _, _, _, _, _, _, _, _ -> onTargetLayoutChanged(target, url)
                }
                target.addOnLayoutChangeListener(listener)
                target.setTag(R.id.privonor_image_layout_tag, listener)
            }
        }

        private fun onTargetLayoutChanged(
            target: ImageView,
            url: String
        ) {
            (target.getTag(R.id.privonor_image_layout_tag) as? View.OnLayoutChangeListener)
                ?.let(target::removeOnLayoutChangeListener)
            target.setTag(R.id.privonor_image_layout_tag, null)

            // Only load if the view still waits for this URL.
            if (target.getTag(R.id.privonor_image_request_tag) != url) return

            loadInto(target, url)
        }

        private fun loadInto(target: ImageView, url: String) {
            // A zero size becomes null, so the loader gets no size for that side.
            val reqWidth = target.width.takeIf { it > 0 }
            val reqHeight = target.height.takeIf { it > 0 }
            val targetWidth: Int?
            val targetHeight: Int?
            // Center-crop requests are sized by a single side.
            if (centerCrop) {
                // A 300x0 view asks for width 300, and a 0x200 view asks for width 200; height is
                // always null here, so the loader keys the cache by the bare URL.
                targetWidth = reqWidth ?: reqHeight
                targetHeight = null
            } else {
                targetWidth = reqWidth
                targetHeight = reqHeight
            }
            loader.loadImage(
                imageURL = url,
                imageWidth = targetWidth,
                imageHeight = targetHeight,
                onSuccess = SuccessCallback(target, url),
                onError = ErrorCallback(target, url, this)
            )
        }
    }

}
