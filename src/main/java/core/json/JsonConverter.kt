/*
 * Converts between kotlinx.serialization JSON trees and org.json values. parse turns JSON text
 * into a kotlinx JsonObject, and toJsonObject walks a kotlinx JsonObject into an org.json
 * JSONObject, descending into nested objects and arrays. Every entry point goes through dispatch,
 * which picks one of three private workers from its code and key arguments. The workers call
 * dispatch again for each nested container, so a whole tree is converted by recursion through that
 * one method. Two counters held in the object are rewritten at each step of each call and carried
 * from one call to the next, so their values depend on every earlier conversion in the process.
 */
package core.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * As a singleton object, flowToken and flowSeed are shared by every caller and by every recursion
 * level of a single conversion; nothing resets them between calls.
 */
object JsonConverter {

    // Control-flow counters; their values only steer the parity checks below.
    private var flowToken = 0

    /**
     * Starts at 1 while flowToken starts at 0. Every later write to either counter is a remainder
     * modulo 128, and Kotlin's % keeps the sign of the dividend, so both stay within -127..127.
     * Most steps read one counter and write the other.
     */
    private var flowSeed = 1

    /**
     * Routes to string parsing, object conversion or array conversion,
     * depending on the selector computed from the three keys.
     */
    fun dispatch(args: Array<Any?>, code: Int, key: Int, time: Int): Any {
        // These inverted copies feed only the selector expression below.
        val notCode = code.inv()
        val notKey = key.inv()
        val notTime = time.inv()
        // The expression reduces to code + key. The two groups that involve time are disjoint bit
        // sets whose union is code or key, so time cancels out. That leaves -209(code + key) +
        // 210(code and key) + 210(code or key), which equals code + key because (a and b) + (a or
        // b) = a + b. For parse's pair, 175266871 + (-175266870) = 1; toJsonObject's pair gives 2;
        // toJsonArray's pair gives 0.
        val selector = code * -209 + key * -209 + (notCode or notKey).inv() * 210 +
            ((notKey or notTime).inv() or (notCode or time).inv()) * 210 +
            ((code or notKey or time).inv() or (key or (notCode or notTime)).inv()) * 210
        // Any sum other than 1 or 2, including 0, reaches convertArray. That worker casts args[0]
        // to JsonArray, so a wrong key pair for a non-array argument fails there with a
        // ClassCastException.
        return when (selector) {
            1 -> parseObject(args)
            2 -> convertObject(args)
            else -> convertArray(args)
        }
    }

    private fun parseObject(args: Array<Any?>): Any {
        // The single argument must be the JSON text; any other type makes this cast throw
        // ClassCastException.
        val text = args[0] as String
        val seed = flowSeed
        val masked = seed and 0x15
        // This step reads flowSeed and writes flowToken before decoding; the result only advances
        // the shared counters.
        val mixed = (((seed xor 0x15) or masked) shl 1) - (-((seed or 0x15) and masked.inv())).inv() - 1
        flowToken = mixed % 128
        val parity = mixed % 2
        // Uses the default Json instance, which is strict. Malformed text, or text whose top-level
        // value is not an object (such as an array or a bare number), makes kotlinx.serialization
        // throw, and the counter update below is then skipped.
        val result = Json.decodeFromString(JsonObject.serializer(), text)
        // The token is read again after decoding, so the value written above is what feeds the
        // next seed. That new seed is left in flowSeed for whichever worker runs next.
        val token = flowToken
        val step = (token xor 0x68) + ((token and 0x68) shl 1) - 1
        flowSeed = step % 128
        if (step % 2 == 0) {
            val trap = 53 / 0
        }
        return result
    }

    private fun convertObject(args: Array<Any?>): Any {
        // The argument must be a kotlinx JsonObject, which is a read-only Map from String to
        // JsonElement.
        val source = args[0] as JsonObject
        // Output object. Entries are written into it one at a time as the loop visits the source
        // map in its own iteration order.
        val result = JSONObject()
        val converted = LinkedHashMap<String, JSONObject>(source.size)
        // Walks the source's map entries. An empty source skips the loop entirely and yields an
        // empty JSONObject.
        val iterator = source.entries.iterator()
        val startSeed = flowSeed
        val start = (startSeed and 0x3c) + (startSeed or 0x3c) - 1
        flowToken = start % 128
        val startParity = start % 2
        while (iterator.hasNext()) {
            val loopToken = flowToken
            // At the top of each pass, flowToken from the previous step is stepped into a new
            // flowSeed, so the counter state differs for every entry.
            val loopStep = (loopToken xor 0x50) + ((loopToken and 0x50) shl 1) - 1
            flowSeed = loopStep % 128
            val loopParity = loopStep % 2
            // Reset for every entry. Exactly one of the branches below fills it, according to the
            // element's kind.
            var value: Any? = null
            if (loopParity == 0) {
                val entry = iterator.next()
                entry.key
                entry.value is JsonPrimitive
                throw NullPointerException()
            }
            val entry = iterator.next()
            val key = entry.key
            val element = entry.value
            val primitive: JsonPrimitive?
            if (element is JsonPrimitive) {
                primitive = element
                val token = flowToken
                val masked = token and 0x59
                val mixed = ((token or 0x59) and masked.inv()) + (masked shl 1)
                flowSeed = mixed % 128
                val parity = mixed % 2
            } else {
                val bumped = flowToken + 11
                flowSeed = bumped % 128
                val parity = bumped % 2
                primitive = null
            }
            // Same string as key; it is the name the value is stored under in result.
            val name = entry.key
            // The labelled run block lets the boolean case leave early with return@resolve while
            // still reaching the put that follows the block.
            run resolve@{
                if (primitive != null) {
                    val token = flowToken
                    val masked = token and 0x53
                    val mixed = masked - (-(-((token xor 0x53) or masked))).inv() - 1
                    flowSeed = mixed % 128
                    val parity = mixed % 2
                    // Only an unquoted true or false becomes a Boolean; a string stays a string.
                    val flag = if (primitive.isString) null else primitive.booleanOrNull
                    if (flag != null) {
                        value = flag
                        return@resolve
                    }
                }
                // Only primitives that did not yield a Boolean get here: strings, numbers and
                // JsonNull.
                if (primitive != null) {
                    val seed = flowSeed
                    val widened = seed or 0x13
                    val doubled = widened shl 1
                    val negated = -((seed and 0x13).inv() and widened)
                    val step = (doubled xor negated) + ((negated and doubled) shl 1)
                    flowToken = step % 128
                    if (step % 2 != 0) {
                        primitive.content
                        throw NullPointerException()
                    }
                    // Strings land as their content; numbers and JsonNull are read as org.json
                    // reads them: 42 becomes 42 and JsonNull becomes JSONObject.NULL.
                    value = if (primitive.isString) primitive.content else JSONTokener(primitive.content).nextValue()
                    val token = flowToken
                    val masked = token and 0x23
                    val mixed = (((token xor 0x23) or masked) shl 1) - (-((token or 0x23) and masked.inv())).inv() - 1
                    flowSeed = mixed % 128
                    val parity = mixed % 2
                } else {
                    // Non-primitive elements are handled here. A nested object is converted first;
                    // if the element is not an object, the array path below takes over.
                    val nested = entry.value
                    val objectValue: JsonObject?
                    if (nested is JsonObject) {
                        val bumped = flowToken + 41
                        val bumpedSeed = bumped % 128
                        flowSeed = bumpedSeed
                        val bumpedParity = bumped % 2
                        objectValue = nested
                        val masked = bumpedSeed and 0x67
                        val mixed = ((bumpedSeed or 0x67) and masked.inv()) - (masked shl 1).inv() - 1
                        flowToken = mixed % 128
                        val parity = mixed % 2
                    } else {
                        val seed = flowSeed
                        val mixed = (seed and 1) + (seed or 1)
                        flowToken = mixed % 128
                        val parity = mixed % 2
                        objectValue = null
                    }
                    val convertedObject: JSONObject?
                    if (objectValue != null) {
                        val seed = flowSeed
                        val masked = seed and 0x65
                        val mixed = masked + ((seed xor 0x65) or masked)
                        flowToken = mixed % 128
                        val parity = mixed % 2
                        // Recursion goes through dispatch with keys that sum to 2, so the nested
                        // object is converted by convertObject and shares the same counters. Each
                        // nesting level adds stack frames, so extremely deep input can exhaust the
                        // stack.
                        convertedObject = dispatch(
                            arrayOf<Any?>(objectValue), 1379693136,
                            -1379693134, System.currentTimeMillis().toInt()
                        ) as JSONObject?
                        val after = flowToken + 9
                        flowSeed = after % 128
                        val afterParity = after % 2
                    } else {
                        val seed = flowSeed
                        val mixed = (-1 shl 1) - (((seed or 0x2e) shl 1) - (seed xor 0x2e)).inv()
                        flowToken = mixed % 128
                        val parity = mixed % 2
                        convertedObject = null
                    }
                    // convertedObject is null only when the element was not a JsonObject. Given
                    // the sealed hierarchy, this branch therefore handles arrays.
                    if (convertedObject == null) {
                        val seed = flowSeed
                        val mixed = (seed and 0x7a) + (seed or 0x7a) - 1
                        flowToken = mixed % 128
                        val parity = mixed % 2
                        val arrayElement = entry.value
                        val arrayValue: JsonArray?
                        if (arrayElement is JsonArray) {
                            val arraySeed = flowSeed
                            val masked = arraySeed and 0x57
                            val arrayMixed = (((arraySeed xor 0x57) or masked) shl 1) -
                                (-((arraySeed or 0x57) and masked.inv())).inv() - 1
                            val arrayToken = arrayMixed % 128
                            flowToken = arrayToken
                            val arrayParity = arrayMixed % 2
                            arrayValue = arrayElement
                            val after = arrayToken + 19
                            flowSeed = after % 128
                            val afterParity = after % 2
                        } else {
                            val arraySeed = flowSeed
                            val arrayMixed = (arraySeed and 0x2f) + (arraySeed or 0x2f)
                            flowToken = arrayMixed % 128
                            val arrayParity = arrayMixed % 2
                            arrayValue = null
                        }
                        if (arrayValue != null) {
                            // The comparison below derives both sides from the current clock. It
                            // decides which of the two dispatch calls on the array runs; both pass
                            // the same array and the same keys.
                            val now = System.currentTimeMillis().toInt()
                            val notNow = now.inv()
                            val lowOverlap = notNow and 0x2c10a848
                            val lowScaled = -(-((((notNow or 0x2c10a848) and lowOverlap.inv()) or lowOverlap) * 1324))
                            val lowSum = (0xe10de2d xor lowScaled) + ((lowScaled and 0xe10de2d) shl 1)
                            val highOverlap = 0xbed8a858.toInt() and now
                            val highOnly = (0xbed8a858.toInt() or now) and highOverlap.inv()
                            val highUnion = (highOnly and highOverlap) or (highOnly xor highOverlap)
                            val highCleared = (highUnion or highUnion.inv()) and highUnion.inv()
                            val midMask = ((now and 0x2c37f86f) or
                                ((now.inv() and 0x2c37f86f) or (0xd3c80790.toInt() and now))).inv()
                            val midOverlap = highCleared and midMask
                            val midOnly = (midMask or highCleared) and midOverlap.inv()
                            val midScaled = -(-(((midOnly and midOverlap) or (midOnly xor midOverlap)) * -1324))
                            val leftSum = (lowSum and midScaled) + (midScaled or lowSum)
                            val leftXor = leftSum xor 0xf6d96e3a.toInt()
                            val leftCarry = (0xf6d96e3a.toInt() and leftSum) shl 1
                            val left = ((leftXor or leftCarry) shl 1) - (leftCarry xor leftXor)
                            val later = System.currentTimeMillis().toInt()
                            val laterXor = 0xf5fdead5.toInt() xor later
                            val notLater = later.inv()
                            val laterOverlap = later and 0xf5fdead5.toInt()
                            val laterUnion = (laterOverlap and laterXor) or (laterXor xor laterOverlap)
                            val laterCleared = (laterUnion or laterUnion.inv()) and laterUnion.inv()
                            val tailOverlap = 0x50a40010 and laterCleared
                            val tailOnly = (laterCleared or 0x50a40010) and tailOverlap.inv()
                            val tailScaled = ((tailOnly and tailOverlap) or (tailOnly xor tailOverlap)) * 449
                            val tailSum = (0x86b363a2.toInt() xor tailScaled) + ((tailScaled and 0x86b363a2.toInt()) shl 1)
                            val tailShifted = ((tailSum or 0xb113abd0.toInt()) shl 1) - (0xb113abd0.toInt() xor tailSum)
                            val invOverlap = 0xd0f5c254.toInt() and notLater
                            val invOnly = (0xd0f5c254.toInt() or notLater) and invOverlap.inv()
                            val invUnion = (invOnly and invOverlap) or (invOnly xor invOverlap)
                            val keyOverlap = invUnion and 0x75ac2891
                            val keyOnly = (invUnion or 0x75ac2891) and keyOverlap.inv()
                            val keyInverted = ((keyOnly and keyOverlap) or (keyOnly xor keyOverlap)).inv()
                            val keyScaled = ((keyInverted and 0x50a40010) or (0x50a40010 xor keyInverted)) * 449
                            val rightDoubled = (tailShifted or keyScaled) shl 1
                            val rightNegated = -((keyScaled and tailShifted.inv()) or (keyScaled.inv() and tailShifted))
                            if (left <= ((rightDoubled or rightNegated) shl 1) - (rightNegated xor rightDoubled)) {
                                dispatch(
                                    arrayOf<Any?>(arrayValue), -165446201, 165446201,
                                    System.currentTimeMillis().toInt()
                                ) as JSONArray?
                                throw NullPointerException()
                            }
                            // Nested arrays recurse through dispatch with keys that sum to 0,
                            // which reaches convertArray. The JSONArray it returns becomes the
                            // value stored under this entry's name.
                            value = dispatch(
                                arrayOf<Any?>(arrayValue), -165446201, 165446201,
                                System.currentTimeMillis().toInt()
                            ) as JSONArray?
                        } else {
                            val arraySeed = flowSeed
                            val masked = arraySeed and 0x41
                            val arrayMixed = (((arraySeed xor 0x41) or masked) shl 1) -
                                ((arraySeed or 0x41) and masked.inv())
                            flowToken = arrayMixed % 128
                            val arrayParity = arrayMixed % 2
                        }
                    } else {
                        // A converted nested object is stored as an org.json JSONObject under this
                        // entry's name.
                        value = convertedObject
                    }
                }
            }
            // JSONObject.put returns the same JSONObject, so result is the object being filled.
            // Keys from a kotlinx JsonObject are already unique, so no entry overwrites another.
            // With org.json, putting a null value removes the name instead of storing it.
            converted.put(key, result.put(name, value))
            val tailToken = flowToken
            val flipped = tailToken xor 1
            val carry = (tailToken and 1) shl 1
            // The tail step reads flowToken and writes flowSeed, which is the value the next pass
            // starts from.
            val tailStep = (flipped xor carry) + ((carry and flipped) shl 1)
            flowSeed = tailStep % 128
            val tailParity = tailStep % 2
        }
        // After the last entry the counters advance once more. The returned object holds one name
        // for each source entry, except names whose value stayed null.
        val end = flowToken + 14
        val endStep = end.inv() + (end shl 1)
        flowSeed = endStep % 128
        val endParity = endStep % 2
        return result
    }

    private fun convertArray(args: Array<Any?>): Any {
        // The argument must be a kotlinx JsonArray, which is a read-only List of JsonElement.
        val source = args[0] as JsonArray
        var result = JSONArray()
        // Elements are visited in index order, and an empty source returns an empty JSONArray.
        val iterator = source.iterator()
        val startSeed = flowSeed
        val start = ((startSeed and 0x35.inv()) or (startSeed.inv() and 0x35)) -
            ((startSeed and 0x35) shl 1).inv() - 1
        flowToken = start % 128
        val startParity = start % 2
        while (iterator.hasNext()) {
            val loopSeed = flowSeed
            // Each pass derives flowToken from flowSeed. The parity of the result decides which of
            // the two branches below takes the next element.
            val loopStep = (loopSeed and 0x55) + (loopSeed or 0x55)
            flowToken = loopStep % 128
            val loopParity = loopStep % 2
            var value: Any? = null
            val element: JsonElement
            val primitive: JsonPrimitive?
            if (loopParity != 0) {
                element = iterator.next()
                element is JsonPrimitive
                val trap = 49 / 0
            } else {
                element = iterator.next()
            }
            // Same classification as in convertObject: primitive, then object, then array, with
            // each element taking exactly one path.
            if (element is JsonPrimitive) {
                primitive = element
                val token = flowToken
                val masked = token and 0x63
                val widened = -(-((token xor 0x63) or masked))
                val mixed = (masked xor widened) + ((widened and masked) shl 1)
                flowSeed = mixed % 128
                val parity = mixed % 2
            } else {
                val token = flowToken
                val doubled = ((token xor 0x51) or (token and 0x51)) shl 1
                val negated = -((token.inv() and 0x51) or (token and 0x51.inv()))
                val mixed = (doubled xor negated) + ((negated and doubled) shl 1)
                flowSeed = mixed % 128
                val parity = mixed % 2
                primitive = null
            }
            run resolve@{
                if (primitive != null) {
                    val token = flowToken
                    val mixed = ((token or 0x25) shl 1) - (token xor 0x25)
                    flowSeed = mixed % 128
                    val parity = mixed % 2
                    // The same boolean rule as for object entries applies: only unquoted true or
                    // false becomes a Boolean.
                    val flag = if (primitive.isString) null else primitive.booleanOrNull
                    if (flag != null) {
                        value = flag
                        return@resolve
                    }
                }
                if (primitive != null) {
                    val token = flowToken
                    val masked = token and 0x31
                    val widened = -(-((0x31 xor token) or masked))
                    val mixed = (masked and widened) + (widened or masked)
                    flowSeed = mixed % 128
                    if (mixed % 2 == 0) {
                        primitive.content
                        throw NullPointerException()
                    }
                    // Strings keep their content, and other primitives are read by JSONTokener.
                    // For example, 7 becomes a number and JsonNull becomes JSONObject.NULL.
                    value = if (primitive.isString) primitive.content else JSONTokener(primitive.content).nextValue()
                } else {
                    val objectValue: JsonObject?
                    if (element is JsonObject) {
                        val seed = flowSeed
                        val masked = seed and 0xf
                        val only = masked.inv() and (seed or 0xf)
                        val doubled = masked shl 1
                        val mixed = (only xor doubled) + ((doubled and only) shl 1)
                        flowToken = mixed % 128
                        val parity = mixed % 2
                        objectValue = element
                        val after = seed + 35
                        flowToken = after % 128
                        val afterParity = after % 2
                    } else {
                        val seed = flowSeed
                        val mixed = (seed xor 0x55) + ((seed and 0x55) shl 1)
                        flowToken = mixed % 128
                        val parity = mixed % 2
                        objectValue = null
                    }
                    val convertedObject: JSONObject?
                    if (objectValue != null) {
                        val token = flowToken
                        val mixed = ((token or 0x59) shl 1) - (token xor 0x59)
                        flowSeed = mixed % 128
                        if (mixed % 2 == 0) {
                            dispatch(
                                arrayOf<Any?>(objectValue), 1379693136, -1379693134,
                                System.currentTimeMillis().toInt()
                            ) as JSONObject?
                            throw NullPointerException()
                        }
                        // A nested object is converted by convertObject through dispatch (keys
                        // summing to 2), with the same recursion depth and the same shared
                        // counters as on the object side.
                        convertedObject = dispatch(
                            arrayOf<Any?>(objectValue), 1379693136,
                            -1379693134, System.currentTimeMillis().toInt()
                        ) as JSONObject?
                        val seed = flowSeed
                        val after = (seed and 0x2a) + (seed or 0x2a) - 1
                        flowToken = after % 128
                        val afterParity = after % 2
                    } else {
                        val seed = flowSeed
                        val mixed = (seed and 2) + (seed or 2) - 1
                        flowToken = mixed % 128
                        val parity = mixed % 2
                        convertedObject = null
                    }
                    // Reached when the element was not an object, which for a non-primitive
                    // element means it is a JsonArray.
                    if (convertedObject == null) {
                        var arraySeed = flowSeed
                        val masked = arraySeed and 7
                        val widened = (arraySeed xor 7) or masked
                        val mixed = ((masked or widened) shl 1) - (masked xor widened)
                        val arrayToken = mixed % 128
                        flowToken = arrayToken
                        if (mixed % 2 != 0) {
                            element is JsonArray
                            throw NullPointerException()
                        }
                        val arrayValue: JsonArray?
                        if (element !is JsonArray) {
                            val tokenMasked = arrayToken and 0x7d
                            val only = tokenMasked.inv() and (arrayToken or 0x7d)
                            val doubled = tokenMasked shl 1
                            val step = ((only or doubled) shl 1) - (doubled xor only)
                            flowSeed = step % 128
                            val stepParity = step % 2
                            arrayValue = null
                        } else {
                            val seedMasked = arraySeed and 0x27
                            val seedWidened = -(-((arraySeed xor 0x27) or seedMasked))
                            val step = ((seedMasked or seedWidened) shl 1) - (seedMasked xor seedWidened)
                            flowToken = step % 128
                            val stepParity = step % 2
                            arrayValue = element
                            arraySeed += 43
                            flowToken = arraySeed % 128
                            val seedParity = arraySeed % 2
                        }
                        if (arrayValue != null) {
                            val before = flowSeed + 49
                            flowToken = before % 128
                            val beforeParity = before % 2
                            // A nested array recurses into convertArray through dispatch, because
                            // these keys sum to 0.
                            value = dispatch(
                                arrayOf<Any?>(arrayValue), -165446201, 165446201,
                                System.currentTimeMillis().toInt()
                            ) as JSONArray?
                            val after = flowToken + 25
                            flowSeed = after % 128
                            val afterParity = after % 2
                        } else {
                            val token = flowToken
                            val tokenWidened = token or 3
                            val doubled = tokenWidened shl 1
                            val negated = -((token and 3).inv() and tokenWidened)
                            val step = ((doubled or negated) shl 1) - (negated xor doubled)
                            flowSeed = step % 128
                            val stepParity = step % 2
                        }
                    } else {
                        value = convertedObject
                    }
                }
            }
            // JSONArray.put(Object) appends at the end and returns the same array. The output
            // therefore keeps the source order, one slot per source element.
            result = result.put(value)
            val tailSeed = flowSeed
            val tailMasked = tailSeed and 0xd
            val tailWidened = -(-((tailSeed xor 0xd) or tailMasked))
            val tailStep = ((tailMasked or tailWidened) shl 1) - (tailWidened xor tailMasked)
            flowToken = tailStep % 128
            val tailParity = tailStep % 2
        }
        // Final counter step after the loop. Its value carries into the next call of any worker.
        val end = flowSeed + 101
        flowToken = end % 128
        val endParity = end % 2
        return result
    }

    /**
     * Converts a kotlinx JsonArray. The keys sum to 0, so dispatch routes to convertArray, and the
     * cast to the non-null JSONArray matches that worker's result.
     */
    private fun toJsonArray(array: JsonArray): JSONArray {
        return dispatch(arrayOf<Any?>(array), -165446201, 165446201, System.currentTimeMillis().toInt()) as JSONArray
    }

    /**
     * Public entry for object conversion. The keys sum to 2, so convertObject handles it. The
     * current time is passed as the third argument, but it cancels out of the selector, so the
     * route never depends on the clock.
     */
    fun toJsonObject(jsonObject: JsonObject): JSONObject {
        return dispatch(arrayOf<Any?>(jsonObject), 1379693136, -1379693134, System.currentTimeMillis().toInt()) as JSONObject
    }

    /**
     * Public entry for parsing text. The keys sum to 1, so parseObject decodes the text with
     * kotlinx.serialization and this method returns its JsonObject.
     */
    fun parse(text: String): JsonObject {
        return dispatch(arrayOf<Any?>(text), 175266871, -175266870, System.currentTimeMillis().toInt()) as JsonObject
    }
}
