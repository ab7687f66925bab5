/*
 * Checks the output layout of AesGcmEncryptor.encrypt by undoing it. The output is Base64 text
 * holding a 4-byte IV length, then the IV, then the GCM ciphertext with its 128-bit tag, which is
 * decrypted with the key string from the SDK's resources.
 */
package com.hihonor.gamecenter.exdownload.utils

import android.util.Base64
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class AesGcmEncryptorTest {

    @Test
    fun encryptsWithTheKeyResourceAndTheIvLayout() {
        val context = RuntimeEnvironment.getApplication()
        val out = Base64.decode(AesGcmEncryptor.encrypt("{\"pkg\":\"a.b\"}", context), Base64.DEFAULT)
        val buffer = ByteBuffer.wrap(out)
        // ByteBuffer reads the length as a big-endian int; for example, bytes 00 00 00 0C would
        // give a 12-byte IV.
        val iv = ByteArray(buffer.int).also { buffer.get(it) }
        val body = ByteArray(buffer.remaining()).also { buffer.get(it) }
        val key = context.getString(com.hihonor.gamecenter.gamesdk.sdk.aar.R.string.gamecenter_sdk_exdownload)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The UTF-8 bytes of the key string are used as the raw AES key, so the string's length
        // decides the key size.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), GCMParameterSpec(128, iv))
        assertEquals("{\"pkg\":\"a.b\"}", String(cipher.doFinal(body)))
    }
}
