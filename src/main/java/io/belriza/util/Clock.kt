package io.belriza.util

import android.content.Context
import io.belriza.data.EventDatabase
import java.util.UUID
import kotlinx.coroutines.runBlocking

object Clock {
    /** This installation's id, kept in the SDK's database. */
    @JvmStatic
    fun getInstallId(context: Context): UUID = runBlocking { EventDatabase.get(context).installId() }
}
