/*
 * Converts key tags between a TLV byte blob and a map from TagId to FileRecord. parseKeyTags
 * decodes the top-level TLVs, seeds two writable records, and keeps the three required tags as
 * secure records. It unwraps each general-purpose tag, whose value is an access-rights byte
 * followed by one nested TLV, into a non-secure record, and fails unless all three required tags
 * end up present. encodeKeyTags does the reverse in TagId order and returns hex. Tags in
 * skippedTags are ignored in both directions, and applyUnlockingMode adds an office-mode record to
 * an existing key.
 */
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.obscured.FileRecord.AccessRight
import com.oblevex.justinmobile.sdk.common.UnlockingMode
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory
import java.util.concurrent.ConcurrentHashMap
import kotlin.experimental.and

internal object KeyTagCodec {
    private val logger = LoggerFactory.getLogger(KeyTagCodec::class.java)
    /**
     * Records with these ids are never read from the input and never written by encodeKeyTags,
     * including the writable records that parseKeyTags seeds itself.
     */
    private val skippedTags =
        listOf(KnownTags.secondWritableTag(), KnownTags.firstWritableTag(), KnownTags.officeModeTag())

    @Throws(JustinException::class)
    fun parseKeyTags(data: ByteArray?): Map<TagId, FileRecord> {
        // The final presence check looks up freshly built TagId objects, so lookups depend on
        // TagId equality over its bytes rather than identity.
        val result = ConcurrentHashMap<TagId, FileRecord>()

        val codec = TlvCodec()
        // A null input fails the !! and, like any decode error, is turned into
        // JustinException(402).
        val keyTagsList: List<Tlv> = try {
            codec.decode(data!!)
        } catch (e: Exception) {
            throw JustinException(402)
        }

        // Special keytags
        val defaultAccessRights1: MutableList<AccessRight> = ArrayList<AccessRight>()
        // The two writable records are seeded with an empty value, WRITABLE and
        // WRITE_WITHOUT_SECURITY, and secure set to false. Because they are seeded before the
        // loop, a nested tag with the same id cannot replace them.
        defaultAccessRights1.add(AccessRight.WRITABLE)
        defaultAccessRights1.add(AccessRight.WRITE_WITHOUT_SECURITY)
        val firstWritableId = TagId(KnownTags.firstWritableTag())
        result[firstWritableId] = FileRecord(firstWritableId, ByteArray(0), defaultAccessRights1, false)
        val defaultAccessRights2: MutableList<AccessRight> = ArrayList<AccessRight>()
        defaultAccessRights2.add(AccessRight.WRITABLE)
        defaultAccessRights2.add(AccessRight.WRITE_WITHOUT_SECURITY)
        val secondWritableId = TagId(KnownTags.secondWritableTag())
        result[secondWritableId] = FileRecord(secondWritableId, ByteArray(0), defaultAccessRights2, false)

        // Normal tags
        for (t in keyTagsList) {
            // A new list is made for each tag. Required tags keep it empty, and general-purpose
            // tags fill it from their rights byte.
            val accessRights: MutableList<AccessRight> = ArrayList<AccessRight>()
            // The numeric TLV tag is turned back into bytes so that it can be compared by content
            // with the KnownTags arrays.
            val tagBytes = ByteUtils.convert(t.tag).toTagBytes()
            if (!isSkippedTag(tagBytes)) {
                // Each required tag is stored with its raw value and secure set to true. If the
                // input repeats a required tag, the later occurrence overwrites the earlier one.
                if (tagBytes.contentEquals(KnownTags.firstRequiredTag())) {
                    val firstRequiredId = TagId(KnownTags.firstRequiredTag())
                    result[firstRequiredId] = FileRecord(firstRequiredId, t.value, accessRights, true)
                    continue
                } else if (tagBytes.contentEquals(KnownTags.secondRequiredTag())) {
                    val secondRequiredId = TagId(KnownTags.secondRequiredTag())
                    result[secondRequiredId] = FileRecord(secondRequiredId, t.value, accessRights, true)
                    continue
                } else if (tagBytes.contentEquals(KnownTags.thirdRequiredTag())) {
                    val thirdRequiredId = TagId(KnownTags.thirdRequiredTag())
                    result[thirdRequiredId] = FileRecord(thirdRequiredId, t.value, accessRights, true)
                    continue
                } else if (!tagBytes.contentEquals(KnownTags.generalPurposeTag())) {
                    continue
                }
                val generalPurposeFile = t.value
                try {
                    // The first byte is a bitmask. A right is added only when all of its bits are
                    // set, so a right whose value spans several bits needs every one of them. An
                    // empty value makes this index fail, and the catch at the end of this block
                    // handles it.
                    val accessRightsByte = generalPurposeFile[0]
                    if ((AccessRight.WRITE_WITHOUT_SECURITY.value and accessRightsByte) == AccessRight.WRITE_WITHOUT_SECURITY.value
                    ) {
                        accessRights.add(AccessRight.WRITE_WITHOUT_SECURITY)
                    }
                    if ((AccessRight.READ_WITHOUT_SECURITY.value and accessRightsByte) == AccessRight.READ_WITHOUT_SECURITY.value
                    ) {
                        accessRights.add(AccessRight.READ_WITHOUT_SECURITY)
                    }
                    if ((AccessRight.WRITABLE.value and accessRightsByte) == AccessRight.WRITABLE.value) {
                        accessRights.add(AccessRight.WRITABLE)
                    }
                    if ((AccessRight.READABLE.value and accessRightsByte) == AccessRight.READABLE.value) {
                        accessRights.add(AccessRight.READABLE)
                    }
                    if ((AccessRight.REMOVE_IF_ABSENT.value and accessRightsByte) == AccessRight.REMOVE_IF_ABSENT.value) {
                        accessRights.add(AccessRight.REMOVE_IF_ABSENT)
                    }
                    if ((AccessRight.OVERWRITE_IF_PRESENT.value and accessRightsByte) == AccessRight.OVERWRITE_IF_PRESENT.value) {
                        accessRights.add(AccessRight.OVERWRITE_IF_PRESENT)
                    }
                    val generalPurposeTlv: List<Tlv>
                    try {
                        // Decoding starts at offset 1 so that the rights byte is skipped.
                        generalPurposeTlv = codec.decode(generalPurposeFile, 1)
                    } catch (e: Exception) {
                        throw JustinException(402)
                    }
                    // Exactly one nested TLV is expected. A general-purpose value holding zero or
                    // several nested TLVs is dropped.
                    if (generalPurposeTlv.size == 1) {
                        val gfTag = generalPurposeTlv[0]
                        val gfId =
                            TagId(ByteUtils.convert(gfTag.tag).toTagBytes())
                        var alreadyFoundGroup = false
                        if (!isSkippedTag(ByteUtils.convert(gfTag.tag).toTagBytes())) {
                            // Nested skipped tags, required tags and ids already stored are dropped,
                            // so the first occurrence wins and seeded or required entries are
                            // never replaced.
                            for (existingTag in result.keys) {
                                if (existingTag == gfId) {
                                    alreadyFoundGroup = true
                                    break
                                }
                            }
                            if (gfId.bytes
                                    .contentEquals(KnownTags.firstRequiredTag()) || gfId.bytes
                                    .contentEquals(KnownTags.secondRequiredTag()) || gfId.bytes
                                    .contentEquals(KnownTags.thirdRequiredTag()) || alreadyFoundGroup
                            ) {
                                //nothing
                            } else {
                                result[gfId] = FileRecord(gfId, gfTag.value, accessRights, false)
                            }
                        } else {
                            continue
                        }
                    } else {
                        continue
                    }
                } catch (e: Exception) {
                    // Any failure inside a single general-purpose tag is only logged, and the loop
                    // goes on with the next tag.
                    logger.error("Error adding general purpose tags", e)
                }
            }
        }

        // All three required tags must be present whatever the input held, otherwise the whole
        // parse fails with 402.
        if (!result.containsKey(TagId(KnownTags.firstRequiredTag())) || !result.containsKey(
                TagId(
                    KnownTags.secondRequiredTag()
                )
            ) || !result.containsKey(TagId(KnownTags.thirdRequiredTag()))
        ) {
            throw JustinException(402)
        }

        return result
    }

    /**
     * This is the inverse of parseKeyTags. Records come out in ascending TagId order, so the same
     * map always gives the same hex string.
     */
    fun encodeKeyTags(key: Map<TagId, FileRecord>): String {
        val codec = TlvCodec()

        val sortedKeys = key.keys.sorted()
        val tlvs: MutableList<Tlv> = ArrayList<Tlv>()
        for (tag in sortedKeys) {
            // The !! cannot fail here, because every tag comes from the map's own key set.
            val fr = key[tag]!!
            // ignoring some well known tags
            if (!isSkippedTag(fr.identifier.bytes)) {
                // Secure records are written as a plain top-level TLV whose tag is the id bytes as
                // a long, matching how the required tags are read.
                if (fr.secure) {
                    tlvs.add(
                        Tlv(
                            fr.identifier.bytes.toLong(),
                            fr.rawData
                        )
                    )
                } else {
                    // A non-secure record is first encoded on its own as one TLV, which becomes
                    // the nested TLV that parseKeyTags decodes from offset 1.
                    val encodedPreResult = codec.encode(
                        listOf(
                            Tlv(
                                fr.identifier.bytes.toLong(),
                                fr.rawData
                            )
                        )
                    )
                    // The mask is built by OR-ing each right's value into it. For example, the
                    // rights WRITABLE and READABLE give WRITABLE.value or READABLE.value.
                    // Non-secure records must have non-null accessRights, otherwise the !! throws.
                    var accessRightsMask = 0x00.toByte()
                    for (accessRight in fr.accessRights!!) {
                        accessRightsMask = (accessRightsMask.toInt() or accessRight.value.toInt()).toByte()
                    }
                    // TagPacker combines the mask with the encoded inner TLV. parseKeyTags reads
                    // the mask from the first byte and decodes the rest.
                    val generalPurposeValue = TagPacker.pack(accessRightsMask, encodedPreResult)
                    tlvs.add(Tlv(KnownTags.generalPurposeTag().toLong(), generalPurposeValue))
                }
            }
        }
        return codec.encode(tlvs).toHex()
    }

    /**
     * This is a linear scan comparing contents, because ByteArray equality with == compares
     * references.
     */
    private fun isSkippedTag(fileId: ByteArray): Boolean {
        for (skippedTag in skippedTags) {
            if (skippedTag.contentEquals(fileId)) {
                return true
            }
        }
        return false
    }

    /**
     * Only OFFICE_MODE changes the key. It stores a one-byte record holding the mode's type,
     * marked READABLE only and not secure. Every other mode leaves the key untouched. The
     * office-mode tag is in skippedTags, so encodeKeyTags does not write this record.
     */
    fun applyUnlockingMode(digitalKey: DigitalKey, unlockingMode: UnlockingMode) {
        when (unlockingMode) {
            UnlockingMode.OFFICE_MODE -> {
                val officeMode = byteArrayOf(unlockingMode.type)
                val officeModeAccessRights: MutableList<AccessRight> = ArrayList<AccessRight>()
                officeModeAccessRights.add(AccessRight.READABLE)
                val officeModeTagId = TagId(KnownTags.officeModeTag())
                digitalKey.updateKeyTag(FileRecord(officeModeTagId, officeMode, officeModeAccessRights, false))
            }

            else -> {}
        }
    }
}
