/*
 * Null-safe Cursor column readers plus Boolean and Int converters for storing flags as integers.
 */
package io.belriza.data

import android.database.Cursor

internal fun Cursor.getIntOrNull(columnName: String): Int? {
    val columnIndex = getColumnIndex(columnName)

    // A missing column (index -1) and an SQL NULL both give null instead of throwing or returning
    // a default value.
    if (columnIndex < 0 || isNull(columnIndex)) {
        return null
    }

    return getInt(columnIndex)
}

internal fun Cursor.getLongOrNull(columnName: String): Long? {
    val columnIndex = getColumnIndex(columnName)

    if (columnIndex < 0 || isNull(columnIndex)) {
        return null
    }

    return getLong(columnIndex)
}

internal fun Cursor.getStringOrNull(columnName: String): String? {
    val columnIndex = getColumnIndex(columnName)

    if (columnIndex < 0 || isNull(columnIndex)) {
        return null
    }

    return getString(columnIndex)
}

internal fun booleanToInt(value: Boolean): Int {
    return if (value) {
        1
    } else {
        0
    }
}

/**
 * Only 1 reads as true, while 0, 2 and -1 all read as false, so this reverses booleanToInt.
 */
internal fun intToBoolean(value: Int): Boolean {
    return when (value) {
        1 -> {
            true
        }
        else -> {
            false
        }
    }
}
