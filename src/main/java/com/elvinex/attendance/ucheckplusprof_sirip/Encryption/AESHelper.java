/*
 * Encrypts and decrypts files and byte arrays with AES in CBC mode with PKCS5 padding. A key comes
 * either from the SHA-256 hash of a string or from a string's raw UTF-8 bytes, and the IV comes
 * from a string's UTF-8 bytes. Each public encrypt or decrypt method checks its inputs and then
 * hands off to one of the two private crypt overloads. Those overloads build a new Cipher on every
 * call, so no state is shared between calls. Every checked crypto or IO exception is turned into a
 * false result.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Encryption;

import android.text.TextUtils;

import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {

    private static final String algorithm = "AES";
    /**
     * PKCS5 padding rounds ciphertext up to whole 16-byte blocks, so 10 bytes of input become 16
     * and 16 bytes become 32.
     */
    private static final String transformation = "AES/CBC/PKCS5Padding";

    // Helper Functions

    private static AlgorithmParameterSpec makeIV(String iv) throws UnsupportedEncodingException
    {
        // The IV must encode to exactly 16 UTF-8 bytes, for example 16 ASCII characters. Any other
        // length makes cipher.init throw InvalidAlgorithmParameterException, which the public
        // methods report as false.
        return new IvParameterSpec(iv.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * make Hash Key
     * @param key512
     * @return SecretKeySpec
     */
    public static Key makeHashKey(String key512)
    {
        // SHA-256 always produces 32 bytes, so a string of any length yields a 256-bit AES key.
        // The same string always gives the same key, so both sides must hash the same text.
        try {
            HashFunction hf = Hashing.sha256();
            HashCode hc = hf.hashString(key512, Charset.forName("UTF-8"));
            byte[] keyByte = hc.asBytes();

            Key key = new SecretKeySpec(keyByte, algorithm);
            return key;
        }
        catch(IllegalArgumentException e)
        {
            return null;
        }
    }

    /**
     * The raw UTF-8 bytes must number 16, 24 or 32 to form a valid AES key. Other non-zero lengths
     * still build a key here but later fail in cipher.init with InvalidKeyException, which is
     * reported as false. An empty string makes SecretKeySpec throw, so the result is null.
     */
    public static Key makeKey(String keyStr)
    {
        try {
            byte[] keyByte = keyStr.getBytes(Charset.forName("UTF-8"));

            Key key = new SecretKeySpec(keyByte, algorithm);
            return key;
        }
        catch(IllegalArgumentException e)
        {
            return null;
        }
    }

    public static boolean encrypt(Key key, String iv, File inFile, File outFile)
    {
        // These guards return false before any file is opened, so outFile is created or truncated
        // only after they pass.
        if (
                key == null
                || TextUtils.isEmpty(iv)
                || !inFile.exists()
                || outFile == null
                )
        {
            return false;
        }

        boolean isSuccess = false;
        try{
            // crypt writes outFile chunk by chunk, so a false result can still leave a partly
            // written output file behind.
            crypt(Cipher.ENCRYPT_MODE, inFile, outFile, key, iv);
            isSuccess = true;
        }
        catch (InvalidKeyException
                |NoSuchAlgorithmException
                |NoSuchPaddingException
                |InvalidAlgorithmParameterException
                |IllegalBlockSizeException
                |BadPaddingException
                | IOException
                | ShortBufferException e) {
            isSuccess = false;
        }
        return isSuccess;
    }


    /**
     * Decrypt
     *
     * @param key
     * @param iv
     * @param inFile
     * @param outFile 복호화 된 결과를 담을 파일
     * @return decrypted boolean
     */
    public static boolean decrypt(Key key, String iv, File inFile, File outFile)
    {
        // Uses the same guards as the file encrypt. A null key here may come from a failed makeKey
        // or makeHashKey call.
        if (
                key == null
                        || TextUtils.isEmpty(iv)
                        || !inFile.exists()
                        || outFile == null
                )
        {
            return false;
        }

        boolean isSuccess = false;
        try{
            // A wrong key or IV usually shows up only at the final block, as BadPaddingException,
            // after earlier chunks have already been written.
            crypt(Cipher.DECRYPT_MODE, inFile, outFile, key, iv);
            isSuccess = true;
        }
        catch (InvalidKeyException
                |NoSuchAlgorithmException
                |InvalidAlgorithmParameterException
                |IllegalBlockSizeException
                |BadPaddingException
                | IOException
                | ShortBufferException
                | NoSuchPaddingException e) {
            isSuccess = false;
        }
        return isSuccess;
    }
    /**
     *
     * Message Encrypt
     * @param key
     * @param iv
     * @param inArray
     * @param outputStream
     * @return crypted boolean
     */
    public static boolean encrypt(Key key, String iv, byte[] inArray, ByteArrayOutputStream outputStream)
    {
        // Rejects an empty array even though AES could encrypt it into a single padding block.
        if (
          key == null
        || TextUtils.isEmpty(iv)
        || inArray == null
        || inArray.length < 1
        || outputStream == null
        )
        {
            return false;
        }

        boolean isSuccess = false;
        try{
            byte[] encrypted = crypt(Cipher.ENCRYPT_MODE, inArray, key, iv);
            if (encrypted != null && encrypted.length > 0)
            {
                // Appends to whatever the stream already holds, so a caller that reuses the stream
                // must reset it first.
                outputStream.write(encrypted);
                isSuccess = true;
            }
            else
            {
                isSuccess = false;
            }
        }
        catch (InvalidKeyException
                |NoSuchAlgorithmException
                |InvalidAlgorithmParameterException
                |IllegalBlockSizeException
                |BadPaddingException
                | IOException
                | ShortBufferException
                | NoSuchPaddingException e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Message Decrypt
     *
     * @param key
     * @param iv
     * @param inArray
     * @param outputStream
     * @return decrypted boolean
     */
    public static boolean decrypt(Key key, String iv, byte[] inArray, ByteArrayOutputStream outputStream)
    {
        if (
                key == null
                        || TextUtils.isEmpty(iv)
                        || inArray == null
                        || inArray.length < 1
                        || outputStream == null
                )
        {
            return false;
        }

        boolean isSuccess = false;
        try{
            byte[] decrypted = crypt(Cipher.DECRYPT_MODE, inArray, key, iv);
            // A message whose plaintext was empty decrypts to zero bytes and is therefore reported
            // as false.
            if (decrypted != null && decrypted.length > 0)
            {
                outputStream.write(decrypted);
                isSuccess = true;
            }
            else
            {
                isSuccess = false;
            }
        } catch (InvalidKeyException
                | NoSuchAlgorithmException
                | InvalidAlgorithmParameterException
                | IllegalBlockSizeException
                | BadPaddingException
                | IOException
                | ShortBufferException
                | NoSuchPaddingException e) {
            isSuccess = false;
        }
        return isSuccess;
    }


    /**
     * NIO !!
     * AES 암 복호화
     * @param opmode Cipher mode
     * @param inFile 암호화할 파일
     * @param outFile 암호화된 결과를 담을 파일
     * @param key Secret Key
     * @param iv IV
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     * @throws IOException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws ShortBufferException
     */
    private static void crypt(int opmode, File inFile, File outFile, Key key, String iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IOException, IllegalBlockSizeException, BadPaddingException, ShortBufferException {

        // A new Cipher is made on every call because a Cipher holds per-operation state and must
        // not be shared between concurrent calls.
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(opmode, key, makeIV(iv));

        FileInputStream inputStream = new FileInputStream(inFile);
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(outFile);
        } catch (IOException e) {
            // 결과 파일을 못 만들면 이미 연 입력 파일을 닫고 넘긴다
            inputStream.close();
            throw e;
        }

        // update can emit up to the input plus one buffered block, at most 4096 + 16 bytes. The
        // 8192-byte output buffer therefore avoids ShortBufferException.
        ByteBuffer inByteBuffer = ByteBuffer.allocate(4096);
        ByteBuffer aesByteBuffer = ByteBuffer.allocate(8192);

        FileChannel inChannel = inputStream.getChannel();
        FileChannel outChannel = outputStream.getChannel();

        inByteBuffer.clear();
        aesByteBuffer.clear();
        try
        {
            int readCount = 0;
            // Reads until end of file. A read that returns 0 bytes simply loops again.
            while ((readCount = inChannel.read(inByteBuffer)) != -1) {
                if (readCount == 0)
                    continue;
                inByteBuffer.flip();
                //count를 세어 값을 저장한다.
                int outCount = cipher.update(inByteBuffer, aesByteBuffer);
                // After update, the position equals outCount, so the flip leaves exactly the new
                // bytes readable. When decrypting, update may hold back the last block, so fewer
                // bytes can come out than went in.
                aesByteBuffer.limit(outCount);

                aesByteBuffer.flip();
                while (aesByteBuffer.hasRemaining()) outChannel.write(aesByteBuffer);

                // Both buffers are reset so the next read and update start at position 0.
                inByteBuffer.clear();
                aesByteBuffer.clear();
            }
            // doFinal flushes the held-back block. When encrypting, it adds 1 to 16 padding bytes,
            // so a 4096-byte file gains a full block and ends at 4112 bytes. When decrypting, it
            // checks and strips the padding, throwing BadPaddingException if the padding is
            // invalid.
            byte[] outBuf = cipher.doFinal();
            // The final output is at most a couple of blocks, well within the 8192-byte capacity.
            aesByteBuffer.limit(outBuf.length);
            aesByteBuffer.put(outBuf);
            aesByteBuffer.flip();
            while(aesByteBuffer.hasRemaining()) outChannel.write(aesByteBuffer);
            inByteBuffer.clear();
            aesByteBuffer.clear();
        }
        finally
        {
            // Closing happens even when an error occurs. Closing a stream also closes its channel,
            // and closing something already closed does nothing.
            inChannel.close();
            outChannel.close();
            inputStream.close();
            outputStream.close();
        }
    }

    /**
     * Encrypts or decrypts the whole array in one doFinal call in memory. This suits short
     * messages, whereas the file overload streams its data in chunks.
     */
    private static byte[] crypt(int opmode, byte[] inArray, Key key, String iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IOException, IllegalBlockSizeException, BadPaddingException, ShortBufferException {

        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(opmode, key, makeIV(iv));

        byte[] outputBytes = cipher.doFinal(inArray);

        return outputBytes;
    }
}
