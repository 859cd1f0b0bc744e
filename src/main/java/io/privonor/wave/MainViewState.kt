/*
 * Parcelable view state holding one ViewType, written to the parcel as the enum constant's name
 * and read back by looking that name up.
 */
package io.privonor.wave

import android.os.Parcel
import android.os.Parcelable

internal data class MainViewState(val viewType: ViewType) : ViewState {
    companion object CREATOR : Parcelable.Creator<MainViewState> {
        override fun createFromParcel(parcel: Parcel): MainViewState {
            // Throws if the string is null or names no ViewType constant, so it must read what
            // writeToParcel wrote.
            return MainViewState(ViewType.valueOf(parcel.readString()!!))
        }

        override fun newArray(size: Int): Array<MainViewState?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(viewType.name)
    }
}
