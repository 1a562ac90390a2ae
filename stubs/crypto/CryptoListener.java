// Stand-in for the maker's SDK (crypto.CryptoListener): callbacks of Cryptographer; each has an empty default, so a listener overrides only what it needs.
package crypto;

import java.io.File;

public interface CryptoListener
{
    /**
     * Progress in percent of a decryption, with a short message.
     */
    default void onProgress(String message, int progress)
    {
    }

    /**
     * Progress in percent of an encryption into file.
     */
    default void onFileProgress(File file, int progress)
    {
    }

    /**
     * The decrypted text for the request id; an empty string when the data could not be
     * decrypted (wrong key, truncated or altered data, read error).
     */
    default void onXmlString(String xml, int id)
    {
    }
}
