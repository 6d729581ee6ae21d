/*
 * Static helpers for pulling text out of strings and for splitting and joining delimited lists.
 * getElement and the four substring overloads find the first start marker, then the first end
 * marker after it, and return what lies between, or null when an input is null or a marker is
 * missing. toArray and toString undo each other for non-null input, because splitting keeps empty
 * fields and joining writes null entries as empty fields.
 */
package oracle.panama.messaging.transport.util;

public class StringUtil {
    /**
     * Delimiter used by the one-argument toArray and toString overloads.
     */
    public final static char DEFAULT_DELIMITER = ',';
    public final static char ATTRIBUTE_DELIMITER = ';';

    public static String getElement(String buf, String tag) {
        String rt = null;
        if (buf != null && tag != null) {
                // The tag gains its closing '>' here so both searches below match whole tags; for
                // tag "a" the opening marker is "<a>" and the closing one "</a>".
                tag = new StringBuffer().append(tag).append('>').toString();
                int start = buf.indexOf(new
                                        StringBuffer().append('<').append(tag).
                                        toString());
                if (start >= 0) {
                    // Skips the opening tag, which is one '<' plus the extended tag: in
                    // "<a>xy</a>" start goes from 0 to 3, the closing tag is found at 5, and the
                    // result is "xy".
                    start += tag.length() + 1;
                    int end = buf.indexOf(new StringBuffer().append("</").append(
                            tag).toString(), start);

                    if (end > 0) {
                        rt = buf.substring(start, end);
                    }
                }
            
        }
        return rt;
    }

    public static String substring(String buf, String pre, String post) {
        String rt = null;
        if (buf != null && pre != null && post != null) {
                int start = buf.indexOf(pre);
                if (start >= 0) {
                    start += pre.length();
                    // The end marker is searched only after the start marker, so "k=1;k=2;" with
                    // pre "k=" and post ";" yields "1".
                    int end = buf.indexOf(post, start);
                    if (end > 0) {
                        rt = buf.substring(start, end);
                    }
                }
            
        }
        return rt;
    }

    public static String substring(String buf, String pre, char post) {
        String rt = null;
        if (buf != null && pre != null) {
                int start = buf.indexOf(pre);
                if (start >= 0) {
                    start += pre.length();
                    int end = buf.indexOf(post, start);
                    if (end > 0) {
                        rt = buf.substring(start, end);
                    }
                }
            
        }
        return rt;
    }

    public static String substring(String buf, char pre, String post) {
        String rt = null;
        if (buf != null && post != null) {
                int start = buf.indexOf(pre);
                if (start >= 0) {
                    start++;
                    int end = buf.indexOf(post, start);

                    if (end > 0) {
                        rt = buf.substring(start, end);
                    }
                }
            
        }
        return rt;
    }

    public static String substring(String buf, char pre, char post) {
        String rt = null;
        if (buf != null) {
                int start = buf.indexOf(pre);
                if (start >= 0) {
                    start++;
                    int end = buf.indexOf(post, start);

                    if (end > 0) {
                        rt = buf.substring(start, end);
                    }
                }
            
        }
        return rt;
    }

    public static String[] toArray(String input, char delimiter) {
        String[] parts = null;
        if (input != null) {
            int count = 1, p = 0;
            // First pass counts delimiters so the array is sized once: "a,,b," has three
            // delimiters, giving four parts.
            while ((p = input.indexOf(delimiter, p)) >= 0) {
                count++;
                p++;
            }
            parts = new String[count];
            count = 0;
            // Second pass cuts between delimiters, and the last part is everything after the final
            // delimiter, so "a,,b," becomes "a", "", "b", "" and an empty string becomes one empty
            // part.
            for (p = 0; ; p++) {
                int start = p;
                p = input.indexOf(delimiter, p);
                if (p < 0) {
                    parts[count] = input.substring(start);
                    break;
                } else {
                    parts[count++] = input.substring(start, p);
                }
            }

        }
        return parts;
    }

    public static String toString(String[] parts, char delimiter) {
        String joined = null;
        if (parts != null) {
            int count = parts.length;
            StringBuffer sb = new StringBuffer();
            // The array must have at least one element, since parts[0] is read before the loop;
            // null entries still get their delimiter, so {"a", null, "b"} joins to "a,,b".
            if (parts[0] != null) {
                sb.append(parts[0]);
            }
            for (int i = 1; i < count; i++) {
                sb.append(delimiter);
                if (parts[i] != null) {
                    sb.append(parts[i]);
                }
            }
            joined = sb.toString();
        }
        return joined;
    }

    public static String[] toArray(String input) {
        return toArray(input, DEFAULT_DELIMITER);
    }

    public static String toString(String[] parts) {
        return toString(parts, DEFAULT_DELIMITER);
    }

}
