/*
 * Carries the settings for a new fixture (layout, address, SSL library, channel count, universe
 * and optional patch) across Android parcels. The parcel writer and the nested creator must handle
 * the fields in the same order.
 */
package app.dialog

import android.os.Parcel
import android.os.Parcelable
import app.project.Fixture
import lighting.patch.FixturePatch
import lighting.ssl.SslLibrary

class FixtureDetails(
        val type: Fixture.FixtureLayout,
        val address: Int,
        val sslLibrary: SslLibrary,
        val channelCount: Int,
        val universe: Int,
        val output: FixturePatch?
) : Parcelable {

    override fun describeContents() : Int {
        return 0
    }

    /**
     * The layout is stored by its enum name, and the reader restores it with valueOf. That call
     * throws if the name is unknown.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type.name)
        out.writeInt(address)
        sslLibrary.writeToParcel(out, flags)
        out.writeInt(channelCount)
        out.writeInt(universe)
        out.writeParcelable(output, flags)
    }

    class FixtureDetailsCreator : Parcelable.Creator<FixtureDetails> {

        override fun createFromParcel(parcel: Parcel): FixtureDetails {
            // Kotlin evaluates the arguments left to right, so the reads follow the order used in
            // writeToParcel.
            return FixtureDetails(Fixture.FixtureLayout.valueOf(parcel.readString()!!), parcel.readInt(), SslLibrary.CREATOR.createFromParcel(parcel), parcel.readInt(), parcel.readInt(), parcel.readParcelable(FixtureDetails::class.java.classLoader))
        }

        override fun newArray(size: Int): Array<FixtureDetails?> {
            return arrayOfNulls<FixtureDetails?>(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FixtureDetails> = FixtureDetailsCreator()
    }
}
