// Stand-in for the maker's SDK (crypto.Cryptographer): AES/CBC/PKCS5Padding with the key of cryptokeys.CryptoKeys; a file is a random 16-byte IV followed by the ciphertext.
package crypto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import cryptokeys.CryptoKeys;
import project.gartaro.dassdk.crypto.CryptographerException;

public final class Cryptographer
{
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final SecureRandom random = new SecureRandom();

    private Cryptographer()
    {
    }

    /**
     * Encrypts content into file, replacing it, before returning; listener then gets
     * onFileProgress(file, 100).
     */
    public static void encrypt(String content, File file, CryptoListener listener, SecretKey keys, int id) throws CryptographerException
    {
        if (content == null)
            throw new CryptographerException(CryptographerException.dataNull, null);
        if (content.isEmpty())
            throw new CryptographerException(CryptographerException.dataEmpty, null);
        if (file == null)
            throw new CryptographerException(CryptographerException.fileNull, null);
        if (keys == null)
            throw new CryptographerException(CryptographerException.argumentError, "No key.");
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        byte[] encrypted;
        try
        {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keys, new IvParameterSpec(iv));
            encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        }
        catch (GeneralSecurityException ex)
        {
            throw new CryptographerException(CryptographerException.argumentError, ex.getMessage());
        }
        try (OutputStream out = new FileOutputStream(file))
        {
            out.write(iv);
            out.write(encrypted);
        }
        catch (IOException ex)
        {
            throw new CryptographerException(CryptographerException.ioError, ex.getMessage());
        }
        if (listener != null)
            listener.onFileProgress(file, 100);
    }

    /**
     * Reads and closes input on a new thread holding lock, decrypts it with the default key and
     * hands the text to listener.onXmlString(text, id) while still holding lock. Data that cannot
     * be decrypted gives an empty text.
     */
    public static void decrypt(final InputStream input, final CryptoListener listener, final ReentrantLock lock, final int id) throws CryptographerException
    {
        if (input == null)
            throw new CryptographerException(CryptographerException.dataNull, null);
        if (listener == null)
            throw new CryptographerException(CryptographerException.interfaceNotImplemented, null);
        if (lock == null)
            throw new CryptographerException(CryptographerException.argumentError, "No lock.");
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                lock.lock();
                try
                {
                    String text = decryptAll(input);
                    listener.onProgress("Decrypted", 100);
                    listener.onXmlString(text, id);
                }
                finally
                {
                    lock.unlock();
                }
            }
        }, "Cryptographer-" + id);
        thread.start();
    }

    private static String decryptAll(InputStream input)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) != -1; )
                bytes.write(buffer, 0, read);
            byte[] data = bytes.toByteArray();
            if (data.length < IV_LENGTH)
                return "";
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, CryptoKeys.getDefaultKeys(), new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        }
        catch (IOException | GeneralSecurityException ex)
        {
            return "";
        }
        finally
        {
            try
            {
                input.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }
}
