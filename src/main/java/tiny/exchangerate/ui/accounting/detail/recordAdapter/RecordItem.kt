/*
 * Holds one expense record, with an amount in the travel currency and one in the root currency,
 * and lets it pass between Android components as a Parcelable. writeToParcel writes the eight
 * fields in declaration order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order.
 */
package tiny.exchangerate.ui.accounting.detail.recordAdapter

import android.os.Parcel
import android.os.Parcelable

data class RecordItem(
    val id: Int,
    var travelId: Int,
    val account: String,
    var tagName: String,
    var desc: String?,
    var note: String?,
    var travelAmount: Float,
    var rootAmount: Float
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them, and swapping two reads of
     * the same type would mix values without any error. account and tagName are asserted non-null,
     * which holds for parcels written by this class because those fields are non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readFloat(),
        parcel.readFloat()
    )

    /** The ledger detail's names: recordId for id, localAmount for travelAmount. */
    constructor(
        recordId: Int, travelId: Int, account: String, tag: String, desc: String?, note: String?,
        localAmount: Float, rootAmount: Float, marker: Unit = Unit,
    ) : this(recordId, travelId, account, tag, desc, note, localAmount, rootAmount)

    // The names the day list reads the tag and the description by.
    val tag get() = tagName

    val description get() = desc

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(travelId)
        parcel.writeString(account)
        parcel.writeString(tagName)
        parcel.writeString(desc)
        parcel.writeString(note)
        parcel.writeFloat(travelAmount)
        parcel.writeFloat(rootAmount)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RecordItem> {
        override fun createFromParcel(parcel: Parcel): RecordItem = RecordItem(parcel)
        override fun newArray(size: Int): Array<RecordItem?> = arrayOfNulls(size)
    }
}
