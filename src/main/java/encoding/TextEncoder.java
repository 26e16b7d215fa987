package encoding;

import java.io.UnsupportedEncodingException;

// The bytes of a text in the named charset; a name that is no charset gives the default bytes.
public class TextEncoder {

    public static byte[] getBytes(String data, String charset) {
        try {
            return data.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            return data.getBytes();
        }
    }
}
