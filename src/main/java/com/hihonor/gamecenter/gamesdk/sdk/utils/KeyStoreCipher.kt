/*
 * Encrypts and decrypts strings with AES in GCM mode and wraps the result as Base64 text.
 * encryptWithAlias packs the IV chosen by the cipher and the ciphertext into one buffer prefixed
 * by the IV length, and decryptWithAlias reads that same layout back, so the two must stay in
 * step. Keys come from getOrCreateKey, either from the Android Keystore under the alias or built
 * directly from the alias bytes; the public encrypt and decrypt always take the second path. Any
 * exception yields an empty string instead of a throw.
 */
package com.hihonor.gamecenter.gamesdk.sdk.utils

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import java.nio.ByteBuffer
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

internal object KeyStoreCipher {
    /**
     * On M and later with useKeyStore set, the key is loaded under alias, or generated once inside
     * the Keystore for GCM with no padding so that later calls reuse it. Otherwise the alias's
     * UTF-8 bytes are the raw key, so their length must be 16, 24 or 32 bytes or cipher init fails
     * and the caller returns an empty string.
     */
    private fun getOrCreateKey(alias: String, useKeyStore: Boolean): SecretKey {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && useKeyStore) {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)

            val key = keyStore.getKey(alias, null)
            if (key == null) {
                val keyGenerator: KeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
                val spec: KeyGenParameterSpec = KeyGenParameterSpec.Builder(
                    alias,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build()
                keyGenerator.init(spec)
                return keyGenerator.generateKey()
            }
            return key as SecretKey
        } else {
            return SecretKeySpec(alias.toByteArray(Charsets.UTF_8), KeyProperties.KEY_ALGORITHM_AES)
        }
    }

    private fun encryptWithAlias(data: String, alias: String, useKeyStore: Boolean): String {
        try {
            val cipher: Cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey(alias, useKeyStore))

            // The IV is read from the cipher after init because the cipher picks it itself during
            // initialisation; it is not passed in.
            val iv: ByteArray = cipher.iv
            val encrypted: ByteArray = cipher.doFinal(data.toByteArray(Charsets.UTF_8))

            // The layout is a 4-byte big-endian IV length, then the IV, then the ciphertext with
            // its GCM tag; for a 12-byte IV and a 5-byte input that is 4 + 12 + 21 = 37 bytes.
            val buffer = ByteBuffer.allocate(4 + iv.size + encrypted.size)
            buffer.putInt(iv.size)
            buffer.put(iv)
            buffer.put(encrypted)

            // Base64.DEFAULT inserts line breaks, which decodeBase64 accepts because it uses the
            // same flag.
            return encodeBase64(buffer.array())
        } catch (e: Exception) {
            SDKLog.e("KSU", "encrypt Exception: " + e.message)
        }
        return ""
    }

    private fun decryptWithAlias(data: String, alias: String, useKeyStore: Boolean): String {
        try {
            val cipher: Cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val key: SecretKey = getOrCreateKey(alias, useKeyStore)

            val buffer = ByteBuffer.wrap(decodeBase64(data))
            // The length prefix sizes the IV buffer, capped by coerceAtMost; a prefix larger than
            // the bytes actually present makes buffer.get throw, and the catch turns that into an
            // empty string.
            val iv = ByteArray(buffer.getInt().coerceAtMost(61858764))
            buffer.get(iv)
            val encrypted = ByteArray(buffer.remaining())
            buffer.get(encrypted)
            // The tag length is fixed at 128 bits; a wrong key or altered data fails tag
            // verification in doFinal, and an empty string is returned.
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))
            val clearByte = cipher.doFinal(encrypted)
            return String(clearByte, Charsets.UTF_8)
        } catch (e: Exception) {
            SDKLog.e("KSU", "decrypt Exception: " + e.message)
        }
        return ""
    }

    private fun encodeBase64(src: ByteArray): String {
        return Base64.encodeToString(src, Base64.DEFAULT)
    }

    private fun decodeBase64(src: String): ByteArray {
        return Base64.decode(src, Base64.DEFAULT)
    }


    /**
     * Always builds the key from the fixed alias and never uses the Keystore, so decrypt with the
     * same alias reverses this output on any API level.
     */
    fun encrypt(data: String): String {
        return encryptWithAlias(data, "PLACEHOLDER_KEY_", false)
    }

    fun decrypt(data: String): String {
        return decryptWithAlias(data, "PLACEHOLDER_KEY_", false)
    }
}
