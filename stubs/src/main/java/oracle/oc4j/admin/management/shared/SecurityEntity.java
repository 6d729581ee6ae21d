// Stand-in for the app server's security principal record (oracle.oc4j.admin.management.shared.SecurityEntity):
// a named user or group of an application.
package oracle.oc4j.admin.management.shared;

import java.io.Serializable;

public class SecurityEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name_;

    public SecurityEntity(String name) {
        name_ = name;
    }

    public String getName() {
        return name_;
    }
}
