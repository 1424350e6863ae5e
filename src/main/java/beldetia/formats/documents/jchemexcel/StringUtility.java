package beldetia.formats.documents.jchemexcel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

abstract class StringUtility {

    /**
     * Decodes and decompresses a compressed string.
     * @param codedZippedString  base64 encoded gzipped string containing original structure
     * @return string
     * @throws IOException if the input string does not go correctly
     * @throws UnsupportedEncodingException if charset encoding does not go successfully
     */
    public static String decodeDecompressString(String codedZippedString) throws IOException, UnsupportedEncodingException{
        byte[] decoded = Base64.getDecoder().decode(codedZippedString);
        // Four bytes are the length prefix written by the encoder, so shorter input cannot be
        // valid.
        if (decoded.length < 4) {
            throw new IOException("Structure string is too short.");
        }
        final int length = unsignedByteToInt(decoded[0]) | (unsignedByteToInt(decoded[1]) << 8) | (unsignedByteToInt(decoded[2]) << 16) | ((unsignedByteToInt(decoded[3])) << 24);
        // A top byte of 0x80 or more makes the length negative.
        if (length < 0) {
            throw new IOException("Invalid structure length: " + length);
        }
        // Reading starts after the prefix; the GZIP stream ends the data itself.
        ByteArrayInputStream bStream = new ByteArrayInputStream(decoded, 4, decoded.length);
        //try to read from byte array in the method parameters as GZIP file
        GZIPInputStream zipStream = new GZIPInputStream(bStream);
        //extracted bytes (original)
        ByteArrayOutputStream unzipped = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        //number of bytes still expected
        int remaining = length;
        int read;
        try {
            //while bytes are expected and the last read returned bytes
            while ( remaining > 0 && (read = zipStream.read(buffer, 0, Math.min(buffer.length, remaining))) > 0 ){
                //until end of zip stream
                unzipped.write(buffer, 0, read);
                remaining -= read;
            }
        } finally {
            //close zipped stream, also when reading fails
            zipStream.close();
        }
        //return extracted original string
        return new String(unzipped.toByteArray(), StandardCharsets.UTF_8);
    }
    
    private static int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }
    
    /**
     * Returns the excel column name in format of:
     * column A
     * @param number zero-based column index
     * @return column name such as "column A"
     */
    public static String getExcelColumnName(int number) {
        final StringBuilder sb = new StringBuilder();
        int num = number;
        int numChar;
        
        while (num >= 0) {
            // Bijective base 26: 0 gives A, 25 gives Z, 26 gives AA, 27 gives AB.
            numChar = (num % 26) + 'A';
            sb.append((char)numChar);
            // Subtracting one after dividing is what lets 26 become "AA" rather than "BA".
            num = (num / 26) - 1;
        }
        return String.format("column %s",sb.reverse());
    }
}
