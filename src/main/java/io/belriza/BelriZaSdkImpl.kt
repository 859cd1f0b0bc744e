package io.belriza

import android.app.Activity
import io.belriza.data.EventDatabase
import io.belriza.data.EventStore
import io.belriza.exceptions.InvalidFieldException
import io.belriza.internal.DateFormatter
import io.belriza.log.CompositeLogger
import io.belriza.util.Clock
import java.util.Date
import java.util.UUID
import io.belriza.data.Event as StoredEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The SDK that the game builds. It stores the game's events for upload, keeps the user's ids, and
 * counts sessions from the activities' resumes and pauses. Its data lives in [EventDatabase];
 * work that waits for the database runs on the SDK's coroutines, and each command is sent before
 * the call that makes it returns.
 */
internal class BelriZaSdkImpl(builder: BelriZaSdkBuilder) :
    BaseBelriZaSdk(builder.context, CompositeLogger(BelriZa.defaultLogger, builder.logger)) {
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, error -> logger.error("SDK task failed", error) },
    )
    private val database = EventDatabase.get(context)
    private val eventStore = EventStore(DateFormatter(), builder.platformType, database, logger)
    private val timeTracker = EventTimeTracker(context)
    private val inactivityTimeFrame = builder.inactivityTimeFrame

    @Volatile
    private var sessionId: String? = null

    @Volatile
    private var pausedAt = 0L

    /** Makes this installation's id on the first start, and takes on the ids that the builder was given. */
    fun initialize(builder: BelriZaSdkBuilder) {
        Clock.getInstallId(context)
        val identity = builder.identity.build()
        identity.userId?.let { setCustomUserId(it) }
        identity.firebaseAppInstanceId?.let { setFirebaseAppInstanceId(it) }
    }

    /** Crash reporting (CrashReporter) is not in this build: the SDK says so rather than pretend. */
    fun installUncaughtExceptionHandler() {
        logger.warn("Crash reporting is not in this build: no uncaught-exception handler was installed")
    }

    /** Notes an app update, and starts a session if the game's activity is already in front. */
    fun start() {
        val current = ApplicationVersion.of(context)
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            val previous = database.call<ApplicationVersion?>(VersionRequestFactory(current)::createRequest)
            if (previous != null && previous != current) {
                logger.info("App updated", LoggerFields().with("from", previous.toString()).with("to", current.toString()))
            }
        }
        BelriZa.activityTracker?.currentActivity?.let { onActivityResumed(it) }
    }

    /** Stops the SDK, so that the next build makes a new one; the database answers what it was sent, then closes. */
    fun close() {
        SdkInstanceHolder.clearInstance(this)
        scope.cancel()
        eventStore.close()
    }

    override fun trackEvent(event: Event) {
        val valid = InputValidator.isValidKey(event.name) && event.dimensions.all { (key, value) ->
            InputValidator.isValidKey(key) && InputValidator.isValidDimensionValue(key, value)
        }
        if (!valid) {
            logger.error("Event refused: invalid name or dimensions", LoggerFields().with("event", event.name))
            return
        }
        // The end of a level gets the time that the level was played, in milliseconds, as its value.
        val duration = timeTracker.stopEvent(event)
        val stored = StoredEvent(
            UUID.randomUUID(), event.name, event.dimensions,
            if (duration >= 0) duration else event.value, if (duration >= 0) "ms" else event.unit,
            sessionId, Date(System.currentTimeMillis()),
        )
        scope.launch(start = CoroutineStart.UNDISPATCHED) { eventStore.saveEvent(stored) }
    }

    override fun setCustomUserId(customUserId: String) {
        try {
            UserIdentity.Builder().setUserId(customUserId)
        } catch (error: InvalidFieldException) {
            logger.error("Custom user id refused", error)
            return
        }
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            database.call<Unit>(SetUserIdRequestFactory(customUserId)::createRequest)
            upload(customUserId) { installId, id, future -> UploadFutureRegistry.registerUserFuture(installId, id, future) }
        }
    }

    override fun setFirebaseAppInstanceId(firebaseAppInstanceId: String) {
        try {
            UserIdentity.Builder().setFirebaseAppInstanceId(firebaseAppInstanceId)
        } catch (error: InvalidFieldException) {
            logger.error("Firebase app instance id refused", error)
            return
        }
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            upload(firebaseAppInstanceId) { installId, id, future -> UploadFutureRegistry.registerFirebaseFuture(installId, id, future) }
        }
    }

    override fun getUserId(): AsyncFuture = future { database.call<String?>(GetUserIdRequestFactory::createRequest) }

    override fun getInstallId(): AsyncFuture = future { database.installId() }

    override fun onActivityResumed(activity: Activity) {
        val now = System.currentTimeMillis()
        if (sessionId == null || pausedAt > 0 && now - pausedAt > inactivityTimeFrame) {
            val session = UUID.randomUUID().toString()
            sessionId = session
            logger.info("Session started", LoggerFields().with("sessionId", session))
            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                database.call<Unit>(LongChannelRequestFactory(now)::createRequest)
            }
        }
        pausedAt = 0
        timeTracker.onStart()
    }

    override fun onActivityPaused() {
        pausedAt = System.currentTimeMillis()
        timeTracker.onStop()
    }

    /**
     * Uploads one of the user's ids, once at a time per install id and [id]: while the same upload
     * runs, no second one starts. This build has no HTTP transport, so the upload fails.
     */
    private suspend fun upload(id: String, register: (UUID, String, AsyncFuture) -> AsyncFuture?) {
        val upload = DeferredFuture()
        if (register(database.installId(), id, upload) != null) {
            return
        }
        upload.registerPromiseCallback(object : Promise {
            override fun resolve(value: Any?) {
            }

            override fun reject(exception: Throwable) {
                logger.warn("Upload of the user's id failed", exception)
            }
        })
        upload.reject(UnsupportedOperationException("No HTTP transport in this build to upload $id"))
    }

    /** Runs [task] on the SDK's coroutines; the future gets its result. */
    private fun future(task: suspend () -> Any?): AsyncFuture {
        val future = DeferredFuture()
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                future.resolve(task())
            } catch (error: Throwable) {
                future.reject(error)
            }
        }
        return future
    }
}
