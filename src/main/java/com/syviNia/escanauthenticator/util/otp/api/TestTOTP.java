/*
 * Prints the current TOTP code for a fixed Base32 secret every 30 seconds and checks that it
 * verifies, then runs an HMAC-SHA1 digest over the decoded key. Decoding, hashing and key errors
 * are printed and the loop carries on.
 */
package com.syvinia.escanauthenticator.util.otp.api;

import org.jboss.aerogear.security.otp.Totp;
import org.jboss.aerogear.security.otp.api.Base32;
import org.jboss.aerogear.security.otp.api.Hash;
import org.jboss.aerogear.security.otp.api.Hmac;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class TestTOTP {
    /**
     * Base32 text shared by the Totp instance and both decode calls; each pass decodes it again.
     */
    public static String SECRETE_KEY = "PLACEHOLDERSECRETKEY";

    public static void main(String[] args) {
        Totp totp = new Totp(SECRETE_KEY);
        while (true) {
            try {
                System.out.println("Decoding " + Arrays.toString(Base32.decode(SECRETE_KEY)));
                System.out.println("ToTP is " + totp.now());
                System.out.println("Is Valid TOTP " + totp.verify(totp.now()));

                // 30 * 1000L gives 30000 as the Hmac's counter value; the digest result is
                // dropped, so this only shows the call doesn't throw.
                Hmac hash = new Hmac(Hash.SHA1, Base32.decode(SECRETE_KEY), 30 * 1000L);
                hash.digest();
                System.out.println("HASH is Working " + Arrays.toString(Base32.decode(SECRETE_KEY)));
            } catch (NoSuchAlgorithmException e) {
                System.out.println("**************** 33333333333 ********* " + e.getMessage());
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                System.out.println("**************** 1111111111111 ********* " + e.getMessage());
                e.printStackTrace();
            } catch (Base32.DecodingException e) {
                System.out.println("************ 2222222222222222  ************* " + e.getMessage());
                e.printStackTrace();
            }

            try {
                // Sleeping 30000 ms roughly matches the 30-second TOTP step, so each pass usually
                // prints a new code.
                Thread.sleep(30 * 1000L);

            } catch (InterruptedException e) {
                // An interrupt is only printed; the loop still runs.
                e.printStackTrace();
            }
        }
    }
}
