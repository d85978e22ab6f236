/*
 * Parses a lock's protocol info hex into its version text and its installation info.
 */
package com.oblevex.justinmobile.obscured

/**
 * A lock's protocol info, read as hex: byte 0 the protocol version ("01"), bytes 1-2 the lock's
 * firmware (not used here), then the installation info TLVs when the version carries them.
 * Throws IllegalArgumentException on shorter or non-hex text.
 */
internal class ProtocolInfo(data: String, installationVersion: InstallationVersion) {
    val version: String
    val installationInfo: InstallationInfo?

    init {
        val bytes = HexUtils.parseHex(data)
        if (bytes.size < 3) throw IllegalArgumentException("Protocol info too short: $data")
        // The version is the first two hex characters as sent, so "01A0B2" gives "01".
        version = data.substring(0, 2)
        // Exactly three bytes pass a null array to InstallationInfo; longer data passes bytes 3
        // onward.
        installationInfo = InstallationInfo(bytes.copyOfRange(3, bytes.size).takeIf { it.isNotEmpty() }, installationVersion)
    }
}

enum class InstallationVersion {
    VERSION_BLE_1,
    VERSION_NFC_1,
    VERSION_BLE_2,
    VERSION_NFC_2
}
