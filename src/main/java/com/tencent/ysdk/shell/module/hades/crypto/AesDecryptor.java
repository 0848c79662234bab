/*
 * Encrypts or decrypts a whole file with AES in CFB mode without padding, keyed by the MD5 of a
 * passphrase. decryptFile reads the source in 1024-byte chunks, runs each chunk through
 * cipher.doFinal and writes the output to the destination. It returns false on an unsupported mode
 * or any exception, and closes both channels in finally.
 */
package com.tencent.ysdk.shell.module.hades.crypto;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor
{
    // The AES-128 key is the MD5 digest of the key string.
    private byte[] decodeKey(final String res) throws Exception {
        return MessageDigest.getInstance("MD5").digest(res.getBytes(StandardCharsets.UTF_8));
    }
    
    public boolean decryptFile(final int type, final File src, final File dst, final String key) {
        // type is a Cipher mode: 1 encrypts, 2 decrypts
        if (type != 1 && type != 2) {
            return false;
        }
        FileChannel sChannel = null;
        FileChannel dChannel = null;
        try {
            final Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            final byte[] raw = this.decodeKey(key);
            sChannel = new RandomAccessFile(src, "r").getChannel();
            dChannel = new RandomAccessFile(dst, "rw").getChannel();
            // The IV is one block long, 16 bytes for AES. Each doFinal returns the cipher to the
            // state set here, so every chunk restarts from this IV rather than continuing the
            // previous chunk's stream.
            cipher.init(type, new SecretKeySpec(raw, "AES"), new IvParameterSpec(new byte[cipher.getBlockSize()]));
            final ByteBuffer buf = ByteBuffer.allocate(1024);
            ByteBuffer newBuf = null;
            while (sChannel.read(buf) != -1) {
                ((Buffer) buf).flip();
                final byte[] originData = new byte[buf.remaining()];
                buf.get(originData, 0, originData.length);
                // CFB with NoPadding keeps the output the same length as the input; for example, a
                // final 300-byte read yields 300 bytes.
                final byte[] decryData = cipher.doFinal(originData);
                newBuf = ByteBuffer.wrap(decryData);
                dChannel.write(newBuf);
                ((Buffer) buf).clear();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Returning from the catch still runs finally, so the channels close on failure too,
            // and a partly written destination file may remain.
            return false;
        }
        finally {
            try {
                if (sChannel != null) {
                    sChannel.close();
                }
                if (dChannel != null) {
                    dChannel.close();
                }
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // Failures while closing are only printed, so true is returned once the loop finishes,
        // even if a close failed.
        return true;
    }
}
