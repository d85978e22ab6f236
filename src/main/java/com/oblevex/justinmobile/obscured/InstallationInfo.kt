/*
 * Parses raw installation bytes into hex installation and unit identifiers, with the byte layout
 * chosen by the InstallationVersion given. Both properties are set only during construction. Each
 * stays null when the version or input carries no value for it, and malformed input makes the
 * constructor throw IllegalArgumentException.
 */
package com.oblevex.justinmobile.obscured

/**
 * Holds the key installation Id and unit Id information
 */
class InstallationInfo(
    installationInfo: ByteArray?,
    version: InstallationVersion
) {

    var installationId: String? = null
        private set
    var unitId: String? = null
        private set

    init {
        // runCatching catches the size errors thrown inside, and onFailure rethrows them
        // unchanged. Any other exception, such as one from TLV decoding, is wrapped in
        // IllegalArgumentException.
        runCatching {
            when (version) {
                InstallationVersion.VERSION_BLE_1 -> {
                    // nothing to extract for this version
                }
                InstallationVersion.VERSION_NFC_1 -> {
                    // NFC_1 input is the bare identifier and must be exactly 8 bytes; null or any
                    // other size is rejected.
                    if (installationInfo == null || installationInfo.size != 8) {
                        throw IllegalArgumentException("Invalid installationId size, got " + installationInfo?.size + " bytes")
                    }
                    installationId = installationInfo.toHex()
                }
                InstallationVersion.VERSION_BLE_2,
                InstallationVersion.VERSION_NFC_2 -> {
                    // unpack single TLVs
                    if (installationInfo != null) {
                        val tlvs = TlvCodec().decode(installationInfo)
                        // The two TLV versions number their tags differently: BLE_2 uses 0 for the
                        // installation id and 1 for the unit id, and NFC_2 uses 1 and 2. A null
                        // input leaves both ids null.
                        val installationIdTag =
                            if (version == InstallationVersion.VERSION_BLE_2) 0L else 1L
                        val unitIdTag =
                            if (version == InstallationVersion.VERSION_BLE_2) 1L else 2L
                        var installationIdByteArray: ByteArray? = null
                        // Only the first TLV with a matching tag is used, and a missing tag leaves
                        // that id null rather than failing.
                        val tlvInstId = tlvs.find { tlv -> tlv.tag == installationIdTag }
                        if (tlvInstId != null) {
                            installationIdByteArray = tlvInstId.value
                            if (installationIdByteArray != null && installationIdByteArray.size != 8) {
                                throw IllegalArgumentException("Invalid installationId size, got " + installationIdByteArray.size + " bytes")
                            }
                            installationId = installationIdByteArray?.toHex()
                        }
                        var unitIdByteArray: ByteArray? = null
                        val tlvUId = tlvs.find { tlv -> tlv.tag == unitIdTag }
                        if (tlvUId != null) {
                            unitIdByteArray = tlvUId.value
                            // Unit ids must be 4 bytes, while installation ids must be 8.
                            if (unitIdByteArray != null && unitIdByteArray.size != 4) {
                                throw IllegalArgumentException("Invalid unitId size, got " + unitIdByteArray.size + " bytes")
                            }
                            unitId = unitIdByteArray?.toHex()
                        }
                    }
                }
            }
        }.onFailure {
            // any parsing failure surfaces as IllegalArgumentException
            throw it as? IllegalArgumentException ?: IllegalArgumentException(it)
        }
    }
}
