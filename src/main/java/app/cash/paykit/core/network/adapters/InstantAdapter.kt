/*
 * Converts kotlinx Instant values to and from JSON strings, and maps JSON null to Kotlin null in
 * both directions. MoshiProvider registers it for every Instant field.
 */
package app.cash.paykit.core.network.adapters

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Token.NULL
import com.squareup.moshi.JsonWriter
import kotlinx.datetime.Instant
import kotlinx.datetime.toInstant

/**
 * JSON Adapter for the kotlinx.datetime Instant class, for converting to/from RFC-3339 timestamp.
 */
class InstantAdapter : JsonAdapter<Instant>() {
  override fun fromJson(reader: JsonReader): Instant? =
    if (reader.peek() == NULL) {
      // nextNull consumes the null token and returns null, which leaves the reader positioned at
      // the next value.
      reader.nextNull()
    } else {
      // A string that toInstant cannot parse makes this throw instead of returning null.
      reader.nextString().toInstant()
    }

  override fun toJson(
    writer: JsonWriter,
    instant: Instant?,
  ) {
    if (instant == null) {
      writer.nullValue()
    } else {
      writer.value(instant.toString())
    }
  }
}
