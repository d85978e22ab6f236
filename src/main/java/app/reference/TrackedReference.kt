package app.reference

import android.os.Parcel
import android.os.Parcelable
import java.lang.ref.WeakReference

/**
 * Parcelable handle that tracks an arbitrary object by a unique ID in a shared map.
 */
class TrackedReference(@JvmField var uniqueId: Int = -1) : Parcelable {

  constructor(
    reference: Any
  ) : this() {
    check(reference !is TrackedReference)
    // The ID is this handle's identity hash (or the next ID not in use), not the object's, so
    // tracking one object twice yields two entries.
    uniqueId = System.identityHashCode(this)
    while (references.containsKey(uniqueId)) uniqueId++
    references[uniqueId] = reference
  }

  /**
   * Returns the object stored under this unique ID, or null if there is none.
   */
  fun reference(): Any? {
    return references[uniqueId]
  }

  /**
   * Replaces the stored object with a weak reference to it.
   */
  fun makeWeak() {
    references[uniqueId]?.let {
      // After this, reference() returns the WeakReference, not the object; a second call keeps it.
      if (it !is WeakReference<*>) references[uniqueId] = WeakReference(it)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TrackedReference) return false
    return uniqueId == other.uniqueId
  }

  override fun hashCode(): Int {
    return uniqueId.hashCode()
  }

  override fun toString(): String {
    return "TrackedReference(uniqueID=$uniqueId)"
  }

  override fun writeToParcel(
    out: Parcel,
    flags: Int
  ) {
    // Only the ID is written; the object stays in the in-process map, so the handle resolves only
    // in this process.
    out.writeInt(uniqueId)
  }

  class TrackedReferenceCreator : Parcelable.Creator<TrackedReference> {
    override fun createFromParcel(parcel: Parcel): TrackedReference {
      return TrackedReference(parcel.readInt())
    }

    override fun newArray(size: Int): Array<TrackedReference?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TrackedReference> = TrackedReferenceCreator()

    @JvmField
    val references = HashMap<Int, Any>()
  }
}
