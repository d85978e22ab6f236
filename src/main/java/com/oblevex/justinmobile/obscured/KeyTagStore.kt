package com.oblevex.justinmobile.obscured

import android.text.TextUtils
import com.oblevex.justinmobile.sdk.exceptions.JustinException

abstract class KeyTagStore(hexData: String) {

  /**
   * Malformed hex surfaces as JustinException 402 instead of IllegalArgumentException. The parsed
   * map is made mutable so updateKeyTag can add or replace entries.
   */
  private val keyTags: MutableMap<TagId, FileRecord> = KeyTagCodec.parseKeyTags(
    try {
      HexUtils.parseHex(hexData)
    } catch (e: IllegalArgumentException) {
      throw JustinException(402)
    }
  ).toMutableMap()

  open fun buildHexData(): String {
    return KeyTagCodec.encodeKeyTags(keyTags)
  }

  internal open fun containsKeyTag(tagId: TagId): Boolean {
    return keyTags.containsKey(tagId)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other == null || javaClass != other.javaClass) {
      return false
    }
    val that = other as KeyTagStore
    // Only the sets of tag ids are compared; record contents do not affect equality or hashCode.
    return keyTags.keys == that.keyTags.keys
  }

  internal open fun getKeyTag(tagId: TagId): FileRecord? {
    return keyTags[tagId]
  }

  override fun hashCode(): Int {
    return keyTags.keys.map { it.hashCode() }.fold(0) { acc, i -> acc * 17 + i }
  }

  /**
   * Checks whether the current keyTags are consistent with their format. That is, the required tags
   * are present and are valid.
   *
   * @return true if valid, false otherwise.
   */
  open fun isValid(): Boolean {
    val firstTag = TagId(KnownTags.firstRequiredTag())
    val secondTag = TagId(KnownTags.secondRequiredTag())

    val token = keyTags[firstTag]?.rawDataText
    val caToken = keyTags[secondTag]?.rawDataText

    // Valid only when the first tag holds exactly 32 hex characters and the second tag holds any
    // non-empty hex text.
    return !(token == null || TextUtils.isEmpty(token) || !HexUtils.isHex(token) ||
      // the first one is the authentication token; it must be 32 characters long and contain only hex data
      (token.length != AUTHENTICATION_LENGTH.toInt()) || caToken == null || TextUtils.isEmpty(caToken) ||
      !HexUtils.isHex(caToken) )
  }

  internal open fun updateKeyTag(tag: FileRecord) {
    keyTags[tag.identifier] = tag
  }

  private val AUTHENTICATION_LENGTH: Byte = 32

}
