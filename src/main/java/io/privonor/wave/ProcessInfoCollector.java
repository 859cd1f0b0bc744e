/*
 * Gathers timing and isolation facts about the current process into a ProcessInfo, where any value
 * that could not be read is null. Each query runs in its own try block, so one failure does not
 * stop the others. Each failure goes to reportFailure() under a feature name.
 */
package io.privonor.wave;

import android.content.Context;
import android.os.Build;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.reflect.KClass;
import kotlin.sequences.SequencesKt;

public final class ProcessInfoCollector extends BaseCollector {

    public ProcessInfoCollector(Context context) {
        super(context);
    }

    public final ProcessInfo collect() {
        Long elapsedCpuTime;
        try {
            elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        } catch (Throwable e) {
            reportFailure("processElapsedCpuTime", e);
            elapsedCpuTime = null;
        }
        Long startElapsedRealtime;
        try {
            startElapsedRealtime = android.os.Process.getStartElapsedRealtime();
        } catch (Throwable e) {
            reportFailure("processElapsedRealtime", e);
            startElapsedRealtime = null;
        }
        Long startUptimeMillis;
        try {
            startUptimeMillis = android.os.Process.getStartUptimeMillis();
        } catch (Throwable e) {
            reportFailure("processStartUptimeMillis", e);
            startUptimeMillis = null;
        }
        Boolean isolated = null;
        // Process.isIsolated() exists only from API 28. On older devices isolated stays null and
        // no failure is reported.
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                isolated = android.os.Process.isIsolated();
            } catch (Throwable e) {
                reportFailure("processIsIsolated", e);
            }
        }
        return new ProcessInfo(elapsedCpuTime, startElapsedRealtime, startUptimeMillis, isolated);
    }

    // Reports the failure unless the error or one of its causes is of an ignored type
    private void reportFailure(String feature, Throwable throwable) {
        // Walks the sequence that generateSequence builds from the throwable with
        // ThrowableCause.INSTANCE; the sequence stops at the first null. If any element is an
        // instance of a class in ignoredErrors, nothing is reported. An empty list ignores
        // nothing.
        Iterator causes = SequencesKt.generateSequence(throwable, ThrowableCause.INSTANCE).iterator();
        while (causes.hasNext()) {
            Throwable cause = (Throwable) causes.next();
            List ignored = this.ignoredErrors;
            if (ignored instanceof Collection && ignored.isEmpty()) {
                continue;
            }
            Iterator ignoredTypes = ignored.iterator();
            while (ignoredTypes.hasNext()) {
                if (((KClass) ignoredTypes.next()).isInstance(cause)) {
                    return;
                }
            }
        }
        // With no reporter installed the failure is dropped. Otherwise the event carries the
        // original throwable, not the cause that was checked last, along with a DeviceFeatures
        // tag.
        ErrorReporter reporter = ErrorReporting.reporter;
        if (reporter != null) {
            ErrorEvent event = reporter.event("Failed to collect feature: " + feature);
            event.throwable = throwable;
            ReportTag[] tags = {ReportCategory.DeviceFeatures.toTag()};
            CollectionsKt.addAll(event.tags, tags);
            event.send();
        }
    }

}
