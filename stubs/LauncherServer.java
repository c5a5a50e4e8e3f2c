// Stand-in for the launcher server that TormeRen talks to, which can't be had here.
// java stubs/LauncherServer.java PORT FILE: listens on 127.0.0.1:PORT and hands out FILE as the launcher;
// a GET of .../md5Launch1.php?hash=H&par3=1 answers "ok" when H is FILE's MD5, else "no".
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

public class LauncherServer {
    public static void main(String[] args) throws IOException {
        Path file = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = Files.readAllBytes(file);
            if (exchange.getRequestURI().getPath().endsWith("md5Launch1.php")) {
                String md5;
                try {
                    md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
                } catch (Exception e) {
                    throw new IOException(e);
                }
                String query = exchange.getRequestURI().getRawQuery();
                body = (("hash=" + md5 + "&par3=1").equals(query) ? "ok" : "no").getBytes();
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }
}
