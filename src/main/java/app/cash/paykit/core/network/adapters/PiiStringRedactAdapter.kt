/*
 * Reads PiiStrings the same way as the clear-text adapter, but writes every non-null value as one
 * fixed marker. This keeps the value out of the serialized output. MoshiProvider uses it when
 * redactPiiStrings is true.
 */
package app.cash.paykit.core.network.adapters

import app.cash.paykit.core.models.pii.PiiString
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Token.NULL
import com.squareup.moshi.JsonWriter

/** Converts a [PiiString] to JSON as "FILTERED". */
internal class PiiStringRedactAdapter : JsonAdapter<PiiString>() {
  override fun fromJson(reader: JsonReader): PiiString? {
    if (reader.peek() == NULL) return reader.nextNull()
    // Reading still keeps the real text, so only output is masked.
    return PiiString(reader.nextString())
  }

  override fun toJson(
    writer: JsonWriter,
    string: PiiString?,
  ) {
    if (string == null) {
      writer.nullValue()
    } else {
      writer.value("FILTERED")
    }
  }
}
