/*
 * Uses the deployment console's page generator as a plain object: each add call appends one form,
 * addHeader and addTrailer open and close the page, and getContent returns what has been built so
 * far. The tests locate each form by its hidden command value and its input names. They also check
 * that select options come from the sets passed in, and that an error report escapes HTML and
 * leaves no trace of an earlier success message.
 */
package oracle.oc4j.admin.deploy.web;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import oracle.oc4j.admin.jmx.web.HandlingException;
import oracle.oc4j.admin.management.shared.SecurityEntity;

/** The deployment console's page generator, used as a library. */
class HtmlGeneratorTest {

    /**
     * A LinkedHashSet gives the application list a fixed iteration order, unlike Set.of.
     */
    static final Set<String> APPS = new LinkedHashSet<>(List.of("default", "shop"));

    /**
     * Matches the exact markup of the hidden command input, then a name attribute for each field.
     * The field names are searched across the whole page, so a name shared by two forms passes if
     * either form has it. Each message names the command and field, so a failure shows which one
     * is absent.
     */
    static void assertFields(String page, String command, String... fields) {
        assertTrue(page.contains("name=\"command\" value=\"" + command + "\""), command);
        for (String field : fields) {
            assertTrue(page.contains("name=\"" + field + "\""), command + " " + field);
        }
    }

    @Test
    void rendersTheDeploymentAndResourceForms() {
        HtmlGenerator gen = new HtmlGenerator();
        gen.addHeader();
        gen.addDeploymentForm(APPS, Set.of("default-web-site"));
        gen.addRARDeploymentForm();
        gen.addDeploymentOtherForm(APPS);
        gen.addUndeploymentForm(APPS);
        gen.addUndeploymentRARForm(Set.of("jms-adapter"));
        gen.addBindingForm(Set.of("default-web-site"), Set.of("shop-web"));
        gen.addDSForm(APPS);
        gen.addLONGDSForm(APPS);
        gen.addREMOVEDSForm(Set.of("shopDS"));
        gen.addSHOWMAILForm(APPS);
        gen.addREMOVEMAILForm(Set.of("shopMail"));
        gen.addTrailer();
        String page = gen.getContent();

        assertEquals("text/html", gen.getContentType());
        // The doctype comes from addHeader and the closing tag with its newline from addTrailer,
        // so both calls are needed for this check.
        assertTrue(page.startsWith("<!doctype html") && page.endsWith("</html>\n"));
        assertFields(page, "DEPLOY", "appname", "parent", "bindto", "file");
        assertTrue(page.contains("<option value=\"shop\">shop"));
        assertFields(page, "DEPLOYRAR", "natlib", "perm");
        assertFields(page, "DEPLOYOTHER");
        assertFields(page, "UNDEPLOY", "undeployapp");
        assertFields(page, "UNDEPLOYRAR");
        assertFields(page, "BIND", "website", "webmodule", "rootctx");
        assertFields(page, "ADDDS", "name", "application", "host", "port", "sid", "username", "password");
        assertFields(page, "ADDLONGDS", "displayName", "connectionDriver", "url", "className", "minConnections",
            "maxConnections", "maxInactivityTimeout", "schemaPath", "connectionRetryInterval",
            "maxConnectionAttempts", "waitTimeout", "default");
        assertFields(page, "REMOVEDS", "dsname");
        assertFields(page, "ADDMAIL", "location", "p1name", "p7val");
        assertFields(page, "REMOVEMAIL", "msname");
    }

    @Test
    void rendersTheUserAndGroupForms() {
        Set<SecurityEntity> users = Set.of(new SecurityEntity("alice"));
        Set<SecurityEntity> groups = Set.of(new SecurityEntity("admins"));
        HtmlGenerator gen = new HtmlGenerator();
        gen.addUserManagementForm(APPS);
        gen.addGroupManagementForm(APPS);
        gen.addUserToGroupManagementForm(APPS);
        gen.addUserToGroupForAppManagementForm("shop", users, groups);
        gen.removeUserFromGroupManagementForm(APPS);
        gen.removeUserFromGroupForAppManagementForm("shop", users, groups);
        gen.removeUserManagementForm(APPS);
        gen.removeUserForAppManagementForm("shop", users);
        gen.removeGroupManagementForm(APPS);
        gen.removeGroupForAppManagementForm("shop", groups);
        String page = gen.getContent();

        assertFields(page, "ADDUSR", "app", "name", "pwd", "desc");
        assertFields(page, "ADDGRP");
        // The calls come in pairs, one over all applications and one for a single application, and
        // the page must hold both the command and the command with E appended.
        for (String command : new String[] {"ADDUGRP", "RUGRP", "RUSR", "RGRP"}) {
            assertFields(page, command);
            assertFields(page, command + "E");
        }
        assertTrue(page.contains("<option value=\"alice\">alice"));
        assertTrue(page.contains("<option value=\"admins\">admins"));
        // The single-application forms carry the application name in a hidden app field.
        assertTrue(page.contains("<input type=\"hidden\" name=\"app\" value=\"shop\">"));
    }

    @Test
    void reportsSuccessAndErrors() {
        HtmlGenerator gen = new HtmlGenerator();
        gen.addHeader();
        gen.reportSuccess();
        assertTrue(gen.getContent().contains("Operation carried out successfully"));

        gen.reportError(new HandlingException("cannot deploy <shop>"));
        String page = gen.getContent();
        // The angle brackets in the exception message must come back as entities, and the success
        // text added before must be gone.
        assertTrue(page.contains("<H3>ERROR: </H3><FONT color=#996633>cannot deploy &lt;shop&gt;</FONT>"));
        assertFalse(page.contains("Operation carried out successfully"));
    }
}
