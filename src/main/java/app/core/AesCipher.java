package app.core;

import android.util.Log;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC encryption helper with space padding
 */
public final class AesCipher
{
    /** IV text */
    public String ivText;

    /** Key text */
    public String keyText;

    /** IV Specification */
    public Object ivSpec;

    /** Key Specification */
    public Serializable keySpec;

    /** Cipher instance */
    public Object cipher;

    /**
     * Converts bytes to a lowercase hex string
     */
    public static String toHex(byte[] buf)
    {
        if (buf == null)
            return null;
        String result = "";
        for (int i = 0; i < buf.length; i++) {
            result += ((buf[i] & 0xff) < 0x10 ? "0" : "") + Integer.toHexString(buf[i] & 0xff);
        }
        return result;
    }

    /**
     * Sets up the IV, key and cipher; with mode 1 the fields only get empty defaults
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     */
    public AesCipher(int mode) throws NoSuchPaddingException, NoSuchAlgorithmException {

        if (mode != 1) {
            this.ivText = "fe14539876543210";
            this.keyText = "YOUR_AES_KEY_16B";
            this.ivSpec = new IvParameterSpec(this.ivText.getBytes());
            this.keySpec = new SecretKeySpec(this.keyText.getBytes(), "AES");

            try {
                this.cipher = Cipher.getInstance("AES/CBC/NoPadding");
            } catch (GeneralSecurityException e) {

                Log.d("TAG", e.getMessage());
            }
            return;
        }
        this.ivText = "";
        this.keyText = "";
        this.ivSpec = 0;
        this.keySpec = 0.0;
    }


    /**
     * Encrypts a given plain text
     */
    public byte[] encrypt(String text) throws Exception
    {
        if(text == null || text.length() == 0)
            throw new Exception("Empty string");

        try
        {
            ((Cipher)this.cipher).init(Cipher.ENCRYPT_MODE, ((SecretKeySpec)this.keySpec), ((IvParameterSpec)this.ivSpec));

            // Pad with spaces to a whole number of 16 byte blocks
            int i = 16 - text.getBytes().length % 16;
            String paddedData = text;
            for(int j = 0; j < i; j++) {
                paddedData += " ";
            }
            byte[] encrypted = ((Cipher) this.cipher).doFinal(paddedData.getBytes());

            return encrypted;
        }
        catch (Exception ex)
        {
            Log.d("TAG", ex.getMessage());
            throw new Exception("[encrypt] " + ex.getMessage());
        }
    }
}
