/*
 * Checks RsaUtil.encrypt against a 1024-bit key pair made for the test. The public key goes in as
 * Base64 text, and the Base64 output is decrypted here with the private key and PKCS#1 padding.
 * Both a short password and a long text must come back unchanged. The long text is 30 repeats of a
 * Chinese phrase and a number, so its UTF-8 bytes need several blocks.
 */
package cn.melvetor.fuck.saas;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import cn.melvetor.fuck.saas.util.RsaUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RsaUtilTest {

    @Test
    public void encryptedTextDecryptsBackBlockByBlock() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        // PKCS#1 v1.5 padding lets a 1024-bit key take at most 117 plain bytes per block.
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            longText.append("实习周报").append(i);
        }
        for (String text : new String[] {"password123", longText.toString()}) {
            byte[] cipherText = Base64.decode(
                    RsaUtil.encrypt(text, RsaUtil.loadPublicKey(key)), Base64.DEFAULT);
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            // A 1024-bit key gives 128-byte cipher blocks, so the output must be a whole number of
            // them. Each block decrypts to one chunk of the plain bytes, joined in order.
            for (int offset = 0; offset < cipherText.length; offset += 128) {
                plain.write(cipher.doFinal(cipherText, offset, 128));
            }
            assertEquals(text, new String(plain.toByteArray(), StandardCharsets.UTF_8));
        }
    }
}
