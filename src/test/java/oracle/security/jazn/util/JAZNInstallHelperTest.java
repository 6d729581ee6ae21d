/*
 * Runs JAZNInstallHelper in a child JVM against a temporary copy of the sample home, with the
 * config property pointing at the copy's jazn.xml, and checks the exit status and printed text.
 * run builds the java command from the current JVM's home and class path, merges stderr into
 * stdout and returns the status as text together with the output. change wraps run with the fixed
 * realm and flags around one user's old and new password. copySampleHome runs before each test, so
 * a password changed in one test never reaches another.
 */
package oracle.security.jazn.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the tool as a subprocess (it ends through System.exit) on a copy of the sample home. */
class JAZNInstallHelperTest {
  @TempDir Path home;

  @BeforeEach
  void copySampleHome() throws IOException {
    // The sample home is found relative to the working directory, so the tests must run from the
    // directory that holds 014_util.
    Path sample = Paths.get("014_util/sample/home");
    try (Stream<Path> files = Files.walk(sample)) {
      // Files.walk gives a directory before its contents, so each directory is created before any
      // file is copied into it.
      for (Path p : (Iterable<Path>) files::iterator) {
        Path to = home.resolve(sample.relativize(p).toString());
        if (Files.isDirectory(p))
          Files.createDirectories(to);
        else
          Files.copy(p, to);
      }
    }
  }

  private String[] run(String... args) throws Exception {
    List<String> cmd = new ArrayList<>(Arrays.asList(
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"),
        "-Doracle.security.jazn.config=" + home.resolve("j2ee/home/config/jazn.xml"),
        JAZNInstallHelper.class.getName()));
    cmd.addAll(Arrays.asList(args));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // Reading all output before waitFor keeps the child from blocking on a full pipe.
    String out = new String(p.getInputStream().readAllBytes(), UTF_8);
    // Element 0 is the exit status as a string, compared with "0" or "1"; element 1 is the output,
    // passed as the failure message of each assertion.
    return new String[] {String.valueOf(p.waitFor()), out};
  }

  private String[] change(String user, String oldPwd, String newPwd) throws Exception {
    return run("-realm", "example.com", "-user", user, "-oldpwd", oldPwd, "-newpwd", newPwd,
               "-oh", home.toString(), "-clearpwd", "true", "-update", "false");
  }

  @Test
  void changesPasswordThenNeedsNoChange() throws Exception {
    String[] r = change("admin", "changeit", "n3wSecret");
    assertEquals("0", r[0], r[1]);
    assertTrue(r[1].contains("admin password is changed successfully"), r[1]);

    // Repeating a change that has already succeeded exits 0 with "No change needed", not with the
    // wrong-password failure that usageAndFailures expects.
    r = change("admin", "changeit", "n3wSecret");
    assertEquals("0", r[0], r[1]);
    assertTrue(r[1].contains("No change needed"), r[1]);
  }

  @Test
  void usageAndFailures() throws Exception {
    // With no arguments the tool prints its usage and still exits 0.
    String[] r = run();
    assertEquals("0", r[0], r[1]);
    assertTrue(r[1].contains("Usage: to change the admin password"), r[1]);

    r = change("admin", "wrong", "n3wSecret");
    assertEquals("1", r[0], r[1]);
    assertTrue(r[1].contains("old password of user admin is not correct"), r[1]);

    r = change("nobody", "changeit", "n3wSecret");
    assertEquals("1", r[0], r[1]);
    assertTrue(r[1].contains("Failed to find user nobody in realm example.com"), r[1]);
  }

  @Test
  void dcmctlRunsFromAHomeWithSpacesAndItsFailureFailsTheRun() throws Exception {
    // The space in "oracle home" checks that the path to dcmctl reaches the script intact.
    Path oh = home.resolve("oracle home");
    // The tool runs <oh>/dcm/bin/dcmctl; this shell script's exit code decides whether propagation
    // succeeds, so the test needs a POSIX shell.
    Path dcmctl = Files.createDirectories(oh.resolve("dcm/bin")).resolve("dcmctl");
    Files.write(dcmctl, "#!/bin/sh\nexit 0\n".getBytes(UTF_8));
    dcmctl.toFile().setExecutable(true);
    String[] update = {"-realm", "example.com", "-user", "admin", "-oldpwd", "changeit", "-newpwd", "n3wSecret",
                       "-oh", oh.toString(), "-clearpwd", "true", "-update", "true"};
    String[] r = run(update);
    assertEquals("0", r[0], r[1]);
    assertTrue(r[1].contains("password change is propagated successfully"), r[1]);

    Files.write(dcmctl, "#!/bin/sh\nexit 3\n".getBytes(UTF_8));
    // The first run already changed the password, so the -oldpwd and -newpwd values at indices 5
    // and 7 move one step on; the password check then passes, and the run reaches the script,
    // whose status 3 turns into exit 1.
    update[5] = "n3wSecret";
    update[7] = "an0therOne";
    r = run(update);
    assertEquals("1", r[0], r[1]);
    assertTrue(r[1].contains("failed with status 3"), r[1]);
  }

  @Test
  void registersPlugin() throws Exception {
    String[] r = run("-registerPlugin", "true", "-oh", home.toString());
    assertEquals("0", r[0], r[1]);
    assertTrue(r[1].contains("JAZNPlugin registered successfully"), r[1]);

    Properties plugins = new Properties();
    try (Reader in = Files.newBufferedReader(home.resolve("dcm/config/plugins.properties"))) {
      plugins.load(in);
    }
    // Registration writes dcm/config/plugins.properties under the home, with the key JAZNPlugin
    // and a value ending in jaznregister.xml.
    assertTrue(plugins.getProperty("JAZNPlugin").endsWith("jaznregister.xml"), plugins.toString());
  }
}
