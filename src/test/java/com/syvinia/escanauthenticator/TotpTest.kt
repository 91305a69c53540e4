package com.syvinia.escanauthenticator

import com.syvinia.escanauthenticator.util.TimeBasedOneTimePasswordUtil
import com.syvinia.escanauthenticator.util.otp.api.TestTOTP
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class TotpTest {
    @Test
    fun codesFollowRfc6238AndBase32RejectsOtherCharacters() {
        // RFC 6238's SHA-1 key "12345678901234567890" in Base32, at its 1111111109 s test time.
        val secret = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"
        assertEquals("081804", TimeBasedOneTimePasswordUtil.generateNumberString(secret, 1111111109000L, 30))
        assertEquals("12345678901234567890", String(TimeBasedOneTimePasswordUtil.decodeBase32(secret)))
        for (bad in listOf("GEZDGNBVGY3TQOJ1", "GEZDGNBV GY3TQOJQ", "GEZDGNBVGY3TQOJ8")) {
            assertTrue(bad, runCatching { TimeBasedOneTimePasswordUtil.decodeBase32(bad) }.isFailure)
        }
    }

    @Test
    fun consolePrintsVerifiedCodeOnFirstPass() {
        val out = ByteArrayOutputStream()
        val console = System.out
        System.setOut(PrintStream(out, true))
        try {
            Thread { TestTOTP.main(arrayOf()) }.apply { isDaemon = true }.start()
            val deadline = System.currentTimeMillis() + 10000
            while (!out.toString().contains("HASH is Working") && System.currentTimeMillis() < deadline) {
                Thread.sleep(50)
            }
        } finally {
            System.setOut(console)
        }
        val firstPass = out.toString()
        assertTrue(firstPass, Regex("ToTP is \\d{6}").containsMatchIn(firstPass))
        assertTrue(firstPass, firstPass.contains("Is Valid TOTP true"))
        assertTrue(firstPass, firstPass.contains("HASH is Working"))
    }
}
