/*
 * Gives a ViewState with no content that still round-trips through a Parcel: one int is written,
 * and the creator reads it back and returns the same singleton.
 */
package io.privonor.wave

import android.os.Parcel
import android.os.Parcelable

object EmptyParcelable : ViewState {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The value is ignored on read; only its presence matters.
        out.writeInt(1)
    }

    @Suppress("unused")
    @JvmField
    val CREATOR =
        object : Parcelable.Creator<EmptyParcelable> {
            override fun createFromParcel(parcel: Parcel): EmptyParcelable {
                // we need to read the parcel
                parcel.readInt()
                return EmptyParcelable
            }

            override fun newArray(size: Int): Array<EmptyParcelable?> = arrayOfNulls(size)
        }
}
