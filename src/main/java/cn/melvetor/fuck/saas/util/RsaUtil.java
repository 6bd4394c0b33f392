/*
 * Encrypts strings with an RSA public key loaded from Base64 X.509 text. encrypt turns the string
 * into UTF-8 bytes, and cipherInBlocks encrypts them in chunks. The joined ciphertext is then
 * Base64-encoded and returned as a string. loadPublicKey supplies the key first.
 */
package cn.melvetor.fuck.saas.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtil {

    private static final Charset CHARSET = StandardCharsets.UTF_8;

    public static String encrypt(final String data, final PublicKey publicKey)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException,
                    BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // PKCS#1 v1.5 padding takes 11 bytes of each block, which is why plaintext chunks are
        // capped at 117 bytes, the limit for a 1024-bit key.
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // Base64.DEFAULT wraps long lines and ends with a newline, so the result contains line
        // breaks.
        return bytesToString(base64Encode(cipherInBlocks(stringToBytes(data), cipher)));
    }

    public static String bytesToString(final byte[] data) {
        return new String(data, CHARSET);
    }

    public static byte[] stringToBytes(final String data) {
        return data.getBytes(CHARSET);
    }

    // Encrypts in blocks of at most 117 bytes
    private static byte[] cipherInBlocks(final byte[] data, final Cipher cipher)
            throws IOException, BadPaddingException, IllegalBlockSizeException {
        int dataLength = data.length;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int offSet = 0;
        int i = 0;
        byte[] cache;
        // For 250 bytes the chunks are 117, 117 and 16; with a 1024-bit key each chunk yields 128
        // bytes, 384 in all. Empty input skips the loop and gives an empty result.
        while (dataLength - offSet > 0) {
            cache =
                    dataLength - offSet > 117
                            ? cipher.doFinal(data, offSet, 117)
                            : cipher.doFinal(data, offSet, dataLength - offSet);
            outputStream.write(cache, 0, cache.length);
            i++;
            // The offset comes from the chunk count, not the output length, because ciphertext
            // blocks are longer than the plaintext chunks.
            offSet = i * 117;
        }
        byte[] bytes = outputStream.toByteArray();
        outputStream.flush();
        outputStream.close();
        return bytes;
    }

    public static PublicKey loadPublicKey(final String publicKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // The text must be Base64 of a DER SubjectPublicKeyInfo; any other content throws
        // InvalidKeySpecException.
        return keyFactory.generatePublic(
                new X509EncodedKeySpec(base64Decode(stringToBytes(publicKey))));
    }

    public static byte[] base64Encode(final byte[] bytes) {
        return Base64.encode(bytes, Base64.DEFAULT);
    }

    public static byte[] base64Decode(final byte[] bytes) {
        return Base64.decode(bytes, Base64.DEFAULT);
    }
}
