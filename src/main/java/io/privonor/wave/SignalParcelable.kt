package io.privonor.wave

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable representation of a Signal ViewState.
 * Unparcelling always yields the single shared instance.
 */
internal class SignalParcelable : ViewState {
    /**
     * Describe the kinds of special objects contained in this Parcelable instance's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshaled by this Parcelable object instance.
     * Currently, 0 is always returned.
     */
    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags apply.
        return 0
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param out  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // A single int marker is the whole payload. createFromParcel must read exactly one int to
        // keep the parcel position aligned for the data that follows.
        out.writeInt(1)
    }

    internal class SignalCreator : Parcelable.Creator<SignalParcelable?> {
        /**
         * Create a SignalParcelable from a Parcel.
         *
         * @param parcel A Parcel from which to read.
         * @return A SignalParcelable instance.
         */
        override fun createFromParcel(parcel: Parcel): SignalParcelable {
            parcel.readInt()
            // Every unparcel returns the shared instance, so identity comparisons against it hold
            // after crossing a parcel.
            return instance
        }

        /**
         * Create an array of SignalParcelable.
         *
         * @param size The size of the array of the desired type.
         * @return An array of SignalParcelable.
         */
        override fun newArray(size: Int): Array<SignalParcelable?> {
            // Slots start null, which is why the element type is nullable.
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val instance = SignalParcelable()

        /**
         * Parcelable.Creator for SignalParcelable.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SignalParcelable?> = SignalCreator()
    }
}
