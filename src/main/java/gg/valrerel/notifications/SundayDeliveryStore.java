package gg.valrerel.notifications;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;

/**
 * A local log of delivery observations, trimmed to the most recent records.
 */
final class SundayDeliveryStore {
    /**
     * The file name of the delivery log.
     */
    static final String FILE_NAME = "notification_delivery.log";

    /**
     * The number of delivery records kept.
     */
    private static final int MAX_RECORDS = 200;

    private SundayDeliveryStore() {
    }

    /**
     * Appends one observation to the raw delivery log, holding an exclusive
     * file lock, and then trims the log. Failures are logged and swallowed.
     *
     * @param context     the context (for the files directory).
     * @param record      the observation.
     * @param isLogged whether a `local_notification_delivered` event was
     *                    sent.
     */
    static synchronized void append(
            Context context,
            SundayDeliveryRecord record,
            boolean isLogged
    ) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        FileLock lock = null;
        RandomAccessFile raf = null;
        try {
            // "rw" creates the file when it is absent.
            raf = new RandomAccessFile(file, "rw");
            // Blocks until an exclusive lock on the whole file is held.
            lock = raf.getChannel().lock();
            // Writes at the end, so earlier records are kept.
            raf.seek(raf.length());
            raf.write(
                    (record.serialize(isLogged) + "\n").getBytes("UTF-8")
            );
        } catch (Throwable throwable) {
            Log.e(
                    SundayNotificationKeys.TAG,
                    "Failed to record a delivery observation",
                    throwable
            );
        } finally {
            // Trim runs before the lock is released, and also runs when the append failed.
            trim(file);
            release(lock, raf);
        }
    }

    /**
     * Keeps the most recent {@link #MAX_RECORDS} records. Failures are logged
     * and swallowed.
     */
    private static void trim(File file) {
        BufferedReader reader = null;
        try {
            if (!file.exists()) {
                return;
            }
            List<String> lines = new ArrayList<>();
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
            reader = null;
            // At most 200 lines: the file is left as it is.
            if (lines.size() <= MAX_RECORDS) {
                return;
            }
            // false truncates the file. With 203 lines the three oldest are dropped and 200 are
            // written back.
            FileWriter writer = new FileWriter(file, false);
            try {
                List<String> kept = lines.subList(
                        lines.size() - MAX_RECORDS,
                        lines.size()
                );
                for (String keptLine : kept) {
                    writer.write(keptLine);
                    writer.write("\n");
                }
            } finally {
                writer.close();
            }
        } catch (Throwable throwable) {
            Log.e(SundayNotificationKeys.TAG, "Failed to trim the delivery log", throwable);
        } finally {
            // Only non-null when an exception came before the explicit close.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable ignored) {
                    // Nothing to do about a close failure here.
                }
            }
        }
    }

    private static void release(
            FileLock lock,
            RandomAccessFile raf
    ) {
        if (lock != null) {
            try {
                lock.release();
            } catch (Throwable ignored) {
                // Closing the file below releases any held lock.
            }
        }
        if (raf != null) {
            try {
                raf.close();
            } catch (Throwable ignored) {
                // Nothing to do about a close failure here.
            }
        }
    }
}
