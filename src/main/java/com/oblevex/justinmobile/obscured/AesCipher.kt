/*
 * Runs single-shot AES: each call makes a fresh Cipher, initialises it with the key and IV, and
 * finishes in one doFinal, so nothing is kept between calls. The key must be 16, 24 or 32 bytes,
 * and the IV 16.
 */
package com.oblevex.justinmobile.obscured

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** AES without padding: data is a whole number of 16-byte blocks. */
internal object AesCipher {
    enum class CipherMode(val transformation: String) {
        CBC("AES/CBC/NoPadding")
    }

    fun defaultIv() = ByteArray(16)

    fun encrypt(data: ByteArray, key: ByteArray, iv: ByteArray, mode: CipherMode): ByteArray =
        run(Cipher.ENCRYPT_MODE, data, key, iv, mode)

    fun decrypt(data: ByteArray, key: ByteArray, iv: ByteArray, mode: CipherMode): ByteArray =
        run(Cipher.DECRYPT_MODE, data, key, iv, mode)

    private fun run(op: Int, data: ByteArray, key: ByteArray, iv: ByteArray, mode: CipherMode): ByteArray =
        Cipher.getInstance(mode.transformation).run {
            init(op, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            // With NoPadding, data that is not a multiple of 16 bytes makes doFinal throw
            // IllegalBlockSizeException.
            doFinal(data)
        }
}
