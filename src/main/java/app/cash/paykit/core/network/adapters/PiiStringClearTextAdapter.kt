/*
 * Reads a JSON string into a PiiString and writes it back as the text its toString returns,
 * passing null through unchanged. MoshiProvider picks this adapter when redaction is off.
 */
package app.cash.paykit.core.network.adapters

import app.cash.paykit.core.models.pii.PiiString
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Token.NULL
import com.squareup.moshi.JsonWriter

/** Converts a [PiiString] to JSON as its clear-text. */
internal class PiiStringClearTextAdapter : JsonAdapter<PiiString>() {
  override fun fromJson(reader: JsonReader): PiiString? {
    if (reader.peek() == NULL) return reader.nextNull()
    return PiiString(reader.nextString())
  }

  override fun toJson(
    writer: JsonWriter,
    string: PiiString?,
  ) {
    if (string == null) {
      writer.nullValue()
    } else {
      // The written JSON is exactly what PiiString.toString returns, with no masking applied.
      writer.value(string.toString())
    }
  }
}
