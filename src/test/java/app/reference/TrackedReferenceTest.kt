/*
 * Checks that TrackedReference ties an object to a numeric id that survives parcelling, so the
 * copy read back resolves to the same live object. It also checks that the reference can drop to
 * weak holding.
 */
package app.reference

import android.os.Parcel
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackedReferenceTest {
  private val target = Any()

  @Test
  fun tracksAnObjectAndResolvesItAfterAParcelRoundTrip() {
    val reference = TrackedReference(target)
    assertSame(target, reference.reference())
    val parcel = Parcel.obtain()
    parcel.writeParcelable(reference, 0)
    parcel.setDataPosition(0)
    val back = parcel.readParcelable(javaClass.classLoader, TrackedReference::class.java)!!
    parcel.recycle()
    assertEquals(reference, back)
    assertSame(target, back.reference())
    // An id next to the tracked one resolves to null.
    assertNull(TrackedReference(reference.uniqueId + 1).reference())
    // Wrapping a TrackedReference inside another one throws.
    assertThrows(IllegalStateException::class.java) { TrackedReference(reference as Any) }
  }

  @Test
  fun makeWeakKeepsOnlyAWeakReference() {
    val reference = TrackedReference(target)
    reference.makeWeak()
    // After makeWeak, reference() returns the WeakReference itself, so callers must unwrap it.
    assertSame(target, (reference.reference() as WeakReference<*>).get())
  }
}
