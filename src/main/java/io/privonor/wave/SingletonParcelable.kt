/*
 * Holds a ViewState singleton that writes one int marker to a Parcel. Reading it back consumes
 * that int and returns the same object, so the object keeps its identity across parcelling.
 */
package io.privonor.wave

import android.os.Parcel
import android.os.Parcelable

internal object SingletonParcelable : ViewState {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    @JvmField
    val CREATOR: Parcelable.Creator<SingletonParcelable> = ParcelCreator()

    private class ParcelCreator : Parcelable.Creator<SingletonParcelable> {
        override fun createFromParcel(parcel: Parcel): SingletonParcelable {
            // Reads the one int written by writeToParcel, so the parcel's position stays in step
            // with what was written.
            parcel.readInt()
            return SingletonParcelable
        }

        override fun newArray(size: Int): Array<SingletonParcelable?> = arrayOfNulls(size)
    }
}
