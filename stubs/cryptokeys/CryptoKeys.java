// Stand-in for the maker's SDK key store (cryptokeys.CryptoKeys): an AES key made from an invented plain passphrase, not the maker's key.
package cryptokeys;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoKeys
{
    /**
     * Invented for the stand-in; files written with it open only with this stand-in.
     */
    private static final String DEFAULT_PASSPHRASE = "arcolis-designer stand-in profile passphrase";

    private CryptoKeys()
    {
    }

    /**
     * AES-256 key: the SHA-256 digest of the UTF-8 passphrase.
     */
    public static SecretKey getDefaultKeys()
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(DEFAULT_PASSPHRASE.getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(digest, "AES");
        }
        catch (NoSuchAlgorithmException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
