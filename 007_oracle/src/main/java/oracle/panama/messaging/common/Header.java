package oracle.panama.messaging.common;

import java.io.Serializable;

/**
 * One header field of a message part: a name and one of its values.
 */
public class Header implements Serializable
{
    private String name;
    private String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
