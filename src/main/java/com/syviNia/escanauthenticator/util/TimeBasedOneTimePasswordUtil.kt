package com.syvinia.escanauthenticator.util

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Time-based one-time passwords (RFC 6238): HMAC-SHA1 over the time step count, six digits.
 */
object TimeBasedOneTimePasswordUtil {
    private const val BASE32_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

    /* Six-digit code of a Base32 secret at the given time, zero-padded */
    fun generateNumberString(secret: String, timeMillis: Long, timeStepSeconds: Int): String {
        var counter = timeMillis / 1000 / timeStepSeconds
        val message = ByteArray(8)
        for (i in 7 downTo 0) {
            message[i] = counter.toByte()
            counter = counter shr 8
        }
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(decodeBase32(secret), "HmacSHA1"))
        val hash = mac.doFinal(message)
        val offset = hash[hash.size - 1].toInt() and 0xf
        var code = 0
        for (i in 0..3) {
            code = (code shl 8) or (hash[offset + i].toInt() and 0xff)
        }
        return String.format("%06d", (code and 0x7fffffff) % 1000000)
    }

    /* Decodes a Base32 secret; throws IllegalArgumentException on a character outside the alphabet
       or when it yields no bytes, as an empty HMAC key can't make a code */
    fun decodeBase32(secret: String): ByteArray {
        val bytes = ArrayList<Byte>()
        var buffer = 0
        var bits = 0
        for (c in secret.uppercase().trimEnd('=')) {
            val value = BASE32_ALPHABET.indexOf(c)
            require(value >= 0) { "Invalid Base32 character: $c" }
            buffer = (buffer shl 5) or value
            bits += 5
            if (bits >= 8) {
                bits -= 8
                bytes.add((buffer shr bits).toByte())
            }
        }
        require(bytes.isNotEmpty()) { "Empty Base32 secret" }
        return bytes.toByteArray()
    }
}
