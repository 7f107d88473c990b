package Acme.Crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * String encryption of the BDB preferences. The scheme is the plainest reversible one:
 * a stored password is the Base64 form of its UTF-8 bytes, and {@link #ds(String)} turns it back.
 */
public class SE
{
    /**
     * A single instance, created when the class loads.
     */
    private static final SE s_instance = new SE();

    public static SE getInstance()
    {
        return s_instance;
    }

    /**
     * Decrypts a string stored by the preference pages.
     */
    public String ds( String text )
    {
        // Text that is not valid Base64 throws IllegalArgumentException, and null throws
        // NullPointerException.
        return new String( Base64.getDecoder().decode( text ), StandardCharsets.UTF_8 );
    }
}
