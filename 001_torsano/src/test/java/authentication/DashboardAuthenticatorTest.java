/*
 * Tests that updateFileWithHashcode turns a key file into a dat file whose hash line
 * getAuthorization accepts, and that changing a key line afterwards makes getAuthorization report
 * FILE_HASH_INVALID.
 */
package authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** Job A2: updateFileWithHashcode writes a dat file that the check accepts; the host still hands out no key. */
public class DashboardAuthenticatorTest {

    @Test
    public void hashedFilePassesTheHashAndIsStillRefused() throws Exception {
        File dir = Files.createTempDirectory("auth").toFile();
        File tmp = new File(dir, "dashboard.tmp");
        // The hash line is the fifth of five lines, which is why the dat file is read at index 4.
        Files.write(tmp.toPath(), List.of("[BASIC]", "ABCD-1234", "[PRO]", "EFGH-5678", "hash="));
        String dat = new File(dir, "dashboard.dat").getPath();

        DashboardAuthenticator da = new DashboardAuthenticator();
        assertTrue(da.updateFileWithHashcode(tmp, dat));
        String hashLine = Files.readAllLines(new File(dat).toPath()).get(4);
        // The hash is taken over the four lines above it, joined with no separator.
        assertEquals("hash=" + SHAHelper.SHA1("[BASIC]ABCD-1234[PRO]EFGH-5678"), hashLine);
        int code = new DashboardAuthenticator().getAuthorization(dat);
        // past the hash, the host is asked: no host answers (103), or the stand-in gives no key (104)
        assertTrue("code " + code, code == DashboardAuthenticator.PK_NO_HOST_RESPONSE || code == DashboardAuthenticator.PK_NO_PK);
    }

    @Test
    public void changedFileFailsTheHash() throws Exception {
        File dir = Files.createTempDirectory("auth").toFile();
        File tmp = new File(dir, "dashboard.tmp");
        Files.write(tmp.toPath(), List.of("[PRO]", "EFGH-5678", "hash="));
        File dat = new File(dir, "dashboard.dat");
        new DashboardAuthenticator().updateFileWithHashcode(tmp, dat.getPath());
        // Changing a key line leaves the stored hash as it was, so the hash computed on reading no
        // longer matches it.
        Files.write(dat.toPath(), Files.readString(dat.toPath()).replace("EFGH", "XXXX").getBytes());
        assertEquals(DashboardAuthenticator.FILE_HASH_INVALID, new DashboardAuthenticator().getAuthorization(dat.getPath()));
        // Pins SHAHelper.SHA1 to lower-case hex, using the standard SHA-1 value for "abc".
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SHAHelper.SHA1("abc"));
    }
}
