/*
 * Encrypts a string with AES in GCM mode and returns the result as Base64, using a key read from
 * an app string resource. encrypt fetches the key text, makeSecretKey turns it into key bytes, and
 * encryptWithKey runs the cipher and packs the IV together with the ciphertext.
 */
package com.hihonor.gamecenter.exdownload.utils

import android.content.Context
import android.util.Base64
import com.hihonor.gamecenter.gamesdk.sdk.aar.R
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object AesGcmEncryptor {
    fun encrypt(
        data: String,
        context: Context
    ): String {
        val keyString = getKeyString(context)
        return encryptWithKey(data, keyString)
    }

    private fun getKeyString(context: Context) =
        context.getString(R.string.gamecenter_sdk_exdownload)

    private fun encodeBase64(bytes: ByteArray) =
        Base64.encodeToString(bytes, Base64.DEFAULT)

    private fun encryptWithKey(
        data: String,
        keyString: String
    ): String =
        try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // No IV is passed, so the cipher generates one; it is read back from cipher.iv and
            // stored in the output so the data can later be decrypted.
            cipher.init(Cipher.ENCRYPT_MODE, makeSecretKey(keyString))

            val iv = cipher.iv
            val encryptData = cipher.doFinal(data.toByteArray())

            // Output layout: IV length (int), IV, ciphertext
            val buffer = ByteBuffer.allocate(iv.size + Integer.BYTES + encryptData.size)

            buffer.putInt(iv.size)
            buffer.put(iv)
            buffer.put(encryptData)
            val byteArray = buffer.array()
            encodeBase64(byteArray)
        } catch (e: Exception) {
            // Any failure, such as a key of invalid length, yields an empty string instead of an
            // exception.
            ExDownloadLogger.info("encrypt Exception: ${e.message}")
            ""
        }

    private fun makeSecretKey(keyString: String): SecretKey {
        // The key is the raw UTF-8 bytes of the string, so the string's byte length must be 16, 24
        // or 32 for AES to accept it.
        val keyData = keyString.toByteArray(StandardCharsets.UTF_8)
        return SecretKeySpec(keyData, "AES")
    }
}
