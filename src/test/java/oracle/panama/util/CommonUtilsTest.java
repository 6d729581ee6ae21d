/*
 * Tests two static helpers of CommonUtils: loading classes by name, and reading the product
 * version from a jar manifest under the home directory given by a system property. The second test
 * points that property at a temporary directory and restores the earlier value afterwards, so
 * later tests are unaffected.
 */
package oracle.panama.util;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommonUtilsTest
{
    @Test
    void classesAreLoadedByName() throws Exception
    {
        // getClassInstance returns what the class's static getInstance() returns, so it must be
        // the very same singleton object as a direct call.
        assertSame(ResourceLoader.class, CommonUtils.loadClass(this, "oracle.panama.util.ResourceLoader"));
        assertSame(ResourceLoader.getInstance(), CommonUtils.getClassInstance(this, "oracle.panama.util.ResourceLoader"));
        assertThrows(ClassNotFoundException.class, () -> CommonUtils.loadClass(this, "oracle.panama.util.NoSuchClass"));
        // a class without a static getInstance() is reported as not found too
        assertThrows(ClassNotFoundException.class, () -> CommonUtils.getClassInstance(this, "java.lang.Object"));
    }

    @Test
    void productVersionComesFromTheLibraryManifestUnderTheHome(@TempDir Path home) throws Exception
    {
        String saved = System.getProperty("oracle.home");
        System.setProperty("oracle.home", home.toString());
        try {
            assertEquals(home.toString(), CommonUtils.getOracleHome());
            // With no wireless/lib/wireless.jar under the new home yet, no version is found and
            // null comes back.
            assertNull(CommonUtils.getProductVersion());

            File lib = home.resolve("wireless/lib").toFile();
            lib.mkdirs();
            Manifest mf = new Manifest();
            mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
            mf.getMainAttributes().putValue("Product-Version", "9.0.4");
            // The jar holds no entries, only a manifest whose Product-Version main attribute is
            // the value expected back.
            new JarOutputStream(new FileOutputStream(new File(lib, "wireless.jar")), mf).close();
            assertEquals("9.0.4", CommonUtils.getProductVersion());
        } finally {
            // The property is cleared rather than set when there was no earlier value, because
            // System.setProperty throws on a null value.
            if (saved == null) System.clearProperty("oracle.home"); else System.setProperty("oracle.home", saved);
        }
    }
}
