/*
 * Opens a URL in an external activity and reports whether one was started. Both entry points parse
 * the URL, send store links (market scheme or the store's web host) to the store app package and
 * everything else to any ACTION_VIEW handler, returning false when nothing resolves. launchUrl
 * starts activities directly and then runs ShowCallback.DEFAULT. launchUrlInline sends store links
 * through the caller's ActivityResultLauncher with extra flags and runs InlineShowCallback.DEFAULT
 * only for other links. Any exception, including one from a null url, becomes false, with an error
 * report when a reporter is set.
 */
package io.privonor.wave

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import com.safedk.android.utils.Logger

internal object UrlLauncher
{
    @JvmStatic
    internal fun launchUrl(context: Context, url: String?): Boolean
    {
        val callback: ShowCallback = ShowCallback.DEFAULT
        try
        {
            // A null url throws here and ends in the catch below, which returns false and files a
            // report.
            val uri = Uri.parse(url!!)

            // Check if it's a Google Play Store URL
            if (uri.scheme == "market" || uri.host == "play.google.com")
            {
                val playStoreIntent = Intent(Intent.ACTION_VIEW, uri);
                playStoreIntent.setPackage("com.android.vending") // Google Play Store package

                // If the store app cannot handle the link, the method returns false without trying
                // the generic ACTION_VIEW path below.
                if (playStoreIntent.resolveActivity(context.packageManager) != null)
                {
                    // The callback runs after the activity starts, so it does not fire if
                    // startActivity throws.
                    safeDkStartActivity(context, playStoreIntent);
                    callback()

                    return true
                }
                else
                {
                    return false;
                }
            }

            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (intent.resolveActivity(context.packageManager) != null)
            {
                safeDkStartActivity(context, intent)
                callback()

                return true
            }
            else
            {
                return false
            }
        }
        catch (e: Exception)
        {
            // Reporting is optional: with no reporter the failure is dropped and only false is
            // returned; otherwise the report carries the URL tag, the exception and the raw url
            // under the key Url.
            val reporter = ErrorReporting.reporter
            if (reporter != null)
            {
                val report = reporter.report("Unknown error trying to launch url")
                report.tags.addAll(arrayOf(UrlLogTag.URL))
                report.throwable = e
                report.extras.put("Url", url)
                report.send()
            }

            return false
        }
    }

    @JvmStatic
    internal fun launchUrlInline(context: Context, url: String?, launcher: ActivityResultLauncher<Intent>): Boolean
    {
        try
        {
            val uri = Uri.parse(url!!)

            // Check if it's a Google Play Store URL
            if (uri.scheme == "market" || uri.host == "play.google.com")
            {
                val playStoreIntent = Intent(Intent.ACTION_VIEW, uri);
                // The overlay flag and the caller's package name are added only on this store
                // path; the generic path sends no extras.
                playStoreIntent.putExtra("overlay", true)
                playStoreIntent.putExtra("callerId", context.packageName)
                playStoreIntent.setPackage("com.android.vending") // Google Play Store package

                if (playStoreIntent.resolveActivity(context.packageManager) != null)
                {
                    // The result goes back to whoever registered the launcher, and unlike the
                    // generic path no show callback runs here.
                    launcher.launch(playStoreIntent);

                    return true
                }
                else
                {
                    return false;
                }
            }

            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (intent.resolveActivity(context.packageManager) != null)
            {
                // Here the inline callback is used, unlike launchUrl, and it runs after the
                // activity starts.
                safeDkStartActivity(context, intent)
                InlineShowCallback.DEFAULT()

                return true
            }
            else
            {
                return false
            }
        }
        catch (e: Exception)
        {
            val reporter = ErrorReporting.reporter
            if (reporter != null)
            {
                val report = reporter.report("Unknown error trying to launch url inline")
                report.tags.addAll(arrayOf(UrlLogTag.URL))
                report.throwable = e
                report.extras.put("Url", url)
                report.send()
            }

            return false
        }
    }

    @JvmStatic
    fun safeDkStartActivity(context: Context, intent: Intent?)
    {
        // This uses the imported utils Logger, not this package's Logger.instance, and logs before
        // the null check, so the line appears even when nothing is started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        // A null intent returns quietly without starting anything, and the callers still go on to
        // invoke their callback.
        if (intent == null)
        {
            return
        }
        context.startActivity(intent)
    }
}
