/*
 * Checks JsonConverter, which parses JSON text into a kotlinx JsonObject and converts kotlinx
 * trees into org.json objects and arrays. It also checks dispatch, where the assertions show each
 * code pair selecting a different one of these operations while the last argument varies.
 */
package core.json

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class JsonConverterTest {
  /**
   * One object holds every JSON kind, nested, including null and a mixed array, so each conversion
   * path is reached.
   */
  private val text = """{"n":42,"s":"hi","t":true,"o":{"f":false,"k":null},"a":[1,[false],{"x":"y"}]}"""

  @Test
  fun parseReadsTextIntoAJsonObject() {
    val parsed = JsonConverter.parse(text)
    assertEquals(JsonPrimitive(42), parsed["n"])
    assertEquals(JsonPrimitive(false), parsed["o"]!!.jsonObject["f"])
    assertEquals(3, (parsed["a"] as JsonArray).size)
    // Only an object at the top is accepted. An array, or text cut off after a key, raises
    // IllegalArgumentException.
    assertThrows(IllegalArgumentException::class.java) { JsonConverter.parse("[1]") }
    assertThrows(IllegalArgumentException::class.java) { JsonConverter.parse("{\"n\":") }
  }

  @Test
  fun toJsonObjectConvertsNestedObjectsArraysAndBooleans() {
    val json = JsonConverter.toJsonObject(JsonConverter.parse(text))
    // Booleans, numbers and null keep their types; strings stay strings.
    assertEquals(listOf("n", "s", "t", "o", "a"), json.keys().asSequence().toList())
    // The number arrives as an Int, not as a Long or a Double.
    assertEquals(42, json.get("n"))
    assertEquals("hi", json.get("s"))
    assertEquals(true, json.get("t"))
    assertEquals(false, json.getJSONObject("o").get("f"))
    // JSON null becomes JSONObject.NULL, not a missing key.
    assertEquals(JSONObject.NULL, json.getJSONObject("o").get("k"))
    val array = json.getJSONArray("a")
    assertEquals(1, array.get(0))
    assertEquals(false, array.getJSONArray(1).get(0))
    assertEquals("y", array.getJSONObject(2).get("x"))
  }

  @Test
  fun dispatchRoutesByCodeAndKeyWhateverTheTime() {
    val array = JsonArray(listOf(JsonPrimitive(true), JsonPrimitive("x"), JsonObject(mapOf("k" to JsonPrimitive(2)))))
    // This pair converts a kotlinx array to a JSONArray element by element. The next two calls
    // parse text and convert an object, with a different last argument each time.
    val converted = JsonConverter.dispatch(arrayOf(array), -165446201, 165446201, 7) as JSONArray
    assertEquals(true, converted.get(0))
    assertEquals("x", converted.get(1))
    assertEquals(2, converted.getJSONObject(2).get("k"))
    assertEquals(JsonObject(emptyMap()), JsonConverter.dispatch(arrayOf("{}"), 175266871, -175266870, -1))
    val obj = JsonConverter.dispatch(arrayOf(JsonObject(emptyMap())), 1379693136, -1379693134, 123456789)
    assertEquals(0, (obj as JSONObject).length())
  }
}
