/*
 * Runs the compiled TormeRen main class in a child JVM whose user.home is a temporary folder and
 * whose HTTP proxy is either the stub LauncherServer or a port with nothing listening. The stub
 * serves SERVED and accepts only SERVED's hash, so seeding the folder with SERVED, OLD or nothing
 * picks the path TormeRen takes. Each test reads the captured output for the echoed line of
 * whichever script got started.
 */
package tormeren;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TormeRenTest {
    static final String JAVA = System.getProperty("java.home") + "/bin/java";
    static final byte[] SERVED = "#!/bin/sh\necho served launcher\n".getBytes();
    static final byte[] OLD = "#!/bin/sh\necho old launcher\n".getBytes();
    static Process server;
    static int port;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        File file = File.createTempFile("launcher", ".sh");
        file.deleteOnExit();
        Files.write(file.toPath(), SERVED);
        port = freePort();
        server = new ProcessBuilder(JAVA, "stubs/LauncherServer.java", "" + port, file.getPath()).inheritIO().start();
        // Polls until the stub accepts a connection, up to 201 tries 100 ms apart (about 20 s),
        // then rethrows the last connection error.
        for (int i = 0; ; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                return;
            } catch (IOException e) {
                if (i == 200) throw e;
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /**
     * Port 0 lets the OS pick an unused port, and the socket is closed before returning, so
     * nothing listens there afterwards.
     */
    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    File launcher() {
        return new File(tmp.getRoot(), "." + TormeRen.mineFolder + "/" + TormeRen.launchNameExe);
    }

    File launcherThere(byte[] content) throws IOException {
        launcher().getParentFile().mkdirs();
        return Files.write(launcher().toPath(), content).toFile();
    }

    String run(int proxyPort) throws Exception {
        File out = tmp.newFile();
        Process p = new ProcessBuilder(JAVA, "-cp", "target/classes", "-Duser.home=" + tmp.getRoot(),
                "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + proxyPort, "tormeren.TormeRen")
                .redirectErrorStream(true).redirectOutput(out).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        return new String(Files.readAllBytes(out.toPath()));
    }

    @Test
    public void downloadsAndStartsMissingLauncher() throws Exception {
        assertTrue(run(port).contains("served launcher"));
        assertArrayEquals(SERVED, Files.readAllBytes(launcher().toPath()));
    }

    @Test
    public void startsAcceptedLauncherWithoutDownload() throws Exception {
        // A fixed old timestamp that any rewrite of the file would replace, so its survival shows
        // that no download happened.
        launcherThere(SERVED).setLastModified(1000000000000L);
        assertTrue(run(port).contains("served launcher"));
        assertEquals(1000000000000L, launcher().lastModified());
    }

    @Test
    public void replacesRejectedLauncher() throws Exception {
        // OLD's hash differs from the served file's, so the stub answers "no" for it.
        launcherThere(OLD);
        String out = run(port);
        assertTrue(out.contains("served launcher"));
        assertFalse(out.contains("old launcher"));
        assertArrayEquals(SERVED, Files.readAllBytes(launcher().toPath()));
    }

    @Test
    public void startsLauncherThereWhenServerUnreachable() throws Exception {
        launcherThere(OLD);
        assertTrue(run(freePort()).contains("old launcher"));
    }

    @Test
    public void startsNothingWhenServerUnreachableAndNoLauncher() throws Exception {
        assertFalse(run(freePort()).contains("launcher"));
        // Needs the launcher folder to exist, since list() returns null otherwise, and to be
        // empty, so a failed download leaves no file behind.
        assertEquals(0, launcher().getParentFile().list().length);
    }
}
