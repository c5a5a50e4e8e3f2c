/*
 * Checks that the MD5 helper keeps leading zero digits.
 */
package tormeren;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void md5KeepsLeadingZeros() throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), "launcher1163".getBytes("UTF-8"));
        // The expected digest begins with two zeros, which a hex conversion without padding would
        // drop.
        assertEquals("008ae805851344527227376de5bf8645", Util.getMD5Checksum(file.getPath()));
    }
}
