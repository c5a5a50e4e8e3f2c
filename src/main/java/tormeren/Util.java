/*
 * Static helpers that pick and create a per-user dot-folder, hash a whole file with MD5, and
 * stream a URL's body into a local file.
 */
package tormeren;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

public class Util {
    //Папка лаунчера: %APPDATA%/.name в Windows, иначе ~/.name
    public static File getWorkingDirectory(String name) {
        String appData = System.getenv("APPDATA");
        // APPDATA wins whenever it is set, so overriding user.home moves the folder only where
        // APPDATA is absent; the result of mkdirs is not checked.
        File dir = new File(appData != null ? appData : System.getProperty("user.home"), "." + name);
        dir.mkdirs();
        return dir;
    }

    public static String getMD5Checksum(String path) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(Paths.get(path)));
        // Sign 1 keeps the value non-negative, and %032x pads with zeros, so a digest that starts
        // with zero bytes still gives 32 lowercase hex characters.
        return String.format("%032x", new BigInteger(1, digest));
    }

    public static void downloadFiles(String url, String path, int bufferSize) {
        //Сначала соединение, потом файл: неудачная загрузка не оставляет пустого файла
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[bufferSize];
            int count;
            // Every exception is swallowed, including one thrown halfway through copying, so the
            // caller learns nothing from the call itself.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (Exception ignored) {
        }
    }
}
