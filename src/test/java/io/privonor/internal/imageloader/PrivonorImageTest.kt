/*
 * Robolectric tests of the image loader: PrivonorImage builds a request that waits for the view's
 * layout, fetches through DefaultImageLoader, sizes the bitmap to the view and keeps it in the
 * shared memory cache, and the loader runs at most three downloads at once. until() polls with a
 * 10 s limit, idling the main looper so posted results reach the views.
 */
package io.privonor.internal.imageloader

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.ImageView
import com.sun.net.httpserver.HttpServer
import io.privonor.executor.JoExecutorScope
import io.privonor.foundation.BitmapMemoryCache
import io.privonor.foundation.DefaultImageFetcher
import io.privonor.stubs.ImageServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class PrivonorImageTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shared by the tests' requests, so the second load below finds the first bitmap in its memory
     * cache.
     */
    private val loader = DefaultImageLoader(JoExecutorScope(), DefaultImageFetcher(), BitmapMemoryCache())

    @Test
    fun loadsIntoTheViewOnceItIsLaidOutAndKeepsItInMemory() = ImageServer().use { server ->
        val url = server.url(400, 200, "ff8800")
        val first = ImageView(app)
        PrivonorImage(loader).with(app).load(url).placeholder(ColorDrawable(Color.GRAY)).centerCrop().into(first)
        assertEquals(ImageView.ScaleType.CENTER_CROP, first.scaleType)
        assertTrue(first.drawable is ColorDrawable)
        // Before layout only the placeholder and scale type are set and nothing is fetched.
        assertEquals(0, server.served.get())

        first.layout(0, 0, 100, 50)
        val bitmap = awaitBitmap(first)
        // A 400x200 image into a 100x50 view comes back at the view's size.
        assertEquals(100 to 50, bitmap.width to bitmap.height)

        val second = ImageView(app)
        PrivonorImage(loader).with(second).load(url).centerCrop().into(second)
        second.layout(0, 0, 100, 80)
        assertEquals(100, awaitBitmap(second).width)
        // Still one served request: the 100x80 view got its bitmap from memory.
        assertEquals(1, server.served.get())

        val missing = ImageView(app)
        PrivonorImage(loader).with(app).load(server.url(10, 10, "nothex")).placeholder(ColorDrawable(Color.GRAY)).into(missing)
        missing.layout(0, 0, 10, 10)
        // A failed load clears the request tag and leaves the placeholder in place.
        until { missing.getTag(io.privonor.R.id.privonor_image_request_tag) == null }
        assertTrue(missing.drawable is ColorDrawable)
    }

    @Test
    fun downloadsAtMostThreeAtOnce() {
        val running = AtomicInteger()
        val most = AtomicInteger()
        val release = CountDownLatch(1)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A cached pool lets the server take every request at once, so any limit seen comes from
        // the loader.
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange ->
            most.accumulateAndGet(running.incrementAndGet(), ::maxOf)
            release.await()
            running.decrementAndGet()
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
        }
        server.start()
        val failed = AtomicInteger()
        // Five loads; every handler blocks on the latch, so running stops at the loader's limit.
        repeat(5) { loader.loadImage("http://127.0.0.1:${server.address.port}/$it", null, null, {}, { failed.incrementAndGet() }) }
        until { running.get() == 3 }
        // Waits longer to show that no fourth download starts.
        Thread.sleep(300)
        assertEquals(3, running.get())
        release.countDown()
        // Each 404 calls the failure callback, so all five end there.
        until { failed.get() == 5 }
        assertEquals(3, most.get())
        server.stop(0)
    }

    private fun awaitBitmap(view: ImageView): Bitmap {
        until { view.drawable is BitmapDrawable }
        return (view.drawable as BitmapDrawable).bitmap
    }

    private fun until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            idle()
        }
    }

    private fun idle() {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
