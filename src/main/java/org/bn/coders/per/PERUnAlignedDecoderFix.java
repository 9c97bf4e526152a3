/*
 * Decodes PER unaligned data, replacing only the string decoding for strings that are not 7-bit
 * encoded, while 7-bit strings still go to the parent class. For the other strings it reads the
 * length, converts a BMPString character count to a byte count, skips the alignment bits, reads
 * exactly that many bytes in bounded chunks, and turns them into a String by the element's string
 * tag.
 */
package org.bn.coders.per;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.bn.coders.CoderUtils;
import org.bn.coders.DecodedObject;
import org.bn.coders.ElementInfo;
import org.bn.coders.UniversalTag;

public class PERUnAlignedDecoderFix extends PERUnalignedDecoder {

    private static final int READ_CHUNK_SIZE = 8192;

    /**
     * Allocates at most 8192 bytes per chunk, however large len is, and loops because read may
     * return fewer bytes than asked. For example, len 20000 takes reads of at least 8192, 8192 and
     * 3616 bytes, and throws EOFException if the stream ends first.
     */
    private static byte[] readBytes(InputStream is, int len) throws IOException {
        byte[] chunk = new byte[Math.min(len, READ_CHUNK_SIZE)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = len;
        while (remaining > 0) {
            int n = is.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException("Unexpected end of stream while decoding string");
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }



    private static String bufferToASN1String(byte[] byteBuf, ElementInfo elementInfo) throws UnsupportedEncodingException {
        String result = null;
        int stringTag = CoderUtils.getStringTagForElement(elementInfo);
        if (stringTag == UniversalTag.UTF8String) {
            result = new String(byteBuf, "utf-8");
        } else if (stringTag == UniversalTag.BMPString) {
            result = new String(byteBuf, "UTF-16BE");
        } else {
            // Any other string tag is decoded with the platform's default charset.
            result = new String(byteBuf);
        }
        return result;
    }

    @Override
    public DecodedObject decodeString(DecodedObject decodedTag, Class objectClass, ElementInfo elementInfo, InputStream is) throws IOException, Exception {
        if (!PERCoderUtils.is7BitEncodedString(elementInfo)) {
            DecodedObject<String> result = new DecodedObject<String>();
            int strLen = decodeLength(elementInfo, is);
            int stringTag = CoderUtils.getStringTagForElement(elementInfo);
            // BMPString length is given in characters, two bytes each
            if (stringTag == UniversalTag.BMPString) {
                // Doubling a count above Integer.MAX_VALUE / 2 would wrap to a negative number, so
                // it is rejected; a count of 5 characters becomes 10 bytes.
                if (strLen > Integer.MAX_VALUE / 2) {
                    throw new IOException("Invalid string length: " + strLen);
                }
                strLen *= 2;
            }
            // The alignment bits are skipped only after the length has been read, so the string
            // bytes start on the expected boundary.
            skipAlignedBits(is);
            // A length of zero gives an empty string without reading from the stream.
            if (strLen > 0) {
                byte[] value = readBytes(is, strLen);
                result.setValue(bufferToASN1String(value, elementInfo));
            } else {
                result.setValue("");
            }
            return result;
        } else {
            return super.decodeString(decodedTag, objectClass, elementInfo, is);
        }
    }
}
