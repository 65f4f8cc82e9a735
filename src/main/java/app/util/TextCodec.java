package app.util;

/**
 * The escaping of values inside CuPhotoDao's tagged text. The tags are made of '<' and '>', so a
 * value must hold neither: escape writes '&' as "&amp;", '<' as "&lt;", '>' as "&gt;", and line
 * breaks as "&#10;" and "&#13;", and unescape turns these back, so that
 * unescape(escape(s)) equals s for every s.
 */
public class TextCodec {

    public static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * The reverse of escape. A '&' that starts none of the five sequences is kept as it is.
     */
    public static String unescape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            if (s.startsWith("&amp;", i)) { sb.append('&'); i += 5; }
            else if (s.startsWith("&lt;", i)) { sb.append('<'); i += 4; }
            else if (s.startsWith("&gt;", i)) { sb.append('>'); i += 4; }
            else if (s.startsWith("&#10;", i)) { sb.append('\n'); i += 5; }
            else if (s.startsWith("&#13;", i)) { sb.append('\r'); i += 5; }
            else { sb.append(s.charAt(i)); i++; }
        }
        return sb.toString();
    }
}
