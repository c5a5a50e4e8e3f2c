/*
 * Shows a small undecorated status window, then makes sure the launcher executable in the working
 * folder is current before running it. If the file exists, its MD5 checksum is sent to a server,
 * and any reply other than "ok" causes the file to be deleted and downloaded again. A missing file
 * is downloaded first. The static label carries the status text between methods, and startLauncher
 * ends the JVM whether or not the process starts.
 */
package tormeren;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class TormeRen extends JFrame {
    public static String nameFrame = "Survival Minecraft";
    public static String launchNameExe = "Survival Minecraft.exe";
    public static String downloadURLLaunch = "http://launcher.example/Survival Minecraft.exe";
    public static String mineFolder = "survival-minecraft";
    public static String hashLaunchLink = "http://launcher.example/md5Launch1.php?hash=";
    /**
     * Created once. createGUI places it in the window, and main and startLauncher change its text
     * later.
     */
    public static JLabel label = new JLabel("---");
    public static void createGUI() {
        javax.swing.JFrame frame = new javax.swing.JFrame(nameFrame);
        frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
        frame.setResizable(false);
        frame.setUndecorated(true);
        try {
            // The icon is read from a resource beside this class. An IOException is ignored, so
            // the window still shows without an icon.
            frame.setIconImage(javax.imageio.ImageIO.read(TormeRen.class.getResource("favicon.png")));
        } catch (IOException e) {
            //Ignore
        }

        javax.swing.JPanel panel = new javax.swing.JPanel();
        panel.setLayout(new javax.swing.BoxLayout(panel, javax.swing.BoxLayout.Y_AXIS));
        panel.setBorder(javax.swing.BorderFactory.createMatteBorder(4, 4, 4, 4, Color.decode("#FFCCEE")));

        // The matte border is read back and wrapped so the 10 pixel padding sits inside the 4
        // pixel coloured edge.
        javax.swing.border.Border border = panel.getBorder();
        javax.swing.border.Border margin = new javax.swing.border.EmptyBorder(10, 10, 10, 10);
        panel.setBorder(new javax.swing.border.CompoundBorder(border, margin));

        // There is one glue above the content and two below it. The spare height splits three
        // ways, so the label and bar sit about a third of the way down.
        panel.add(javax.swing.Box.createVerticalGlue());
        label.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);
        label.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 10, 0));
        label.setFont(new java.awt.Font("Serif", java.awt.Font.PLAIN, 18));

        panel.add(label);
        javax.swing.JProgressBar progressBar = new javax.swing.JProgressBar();
        // The bar stays indeterminate because nothing reports download progress to it.
        progressBar.setIndeterminate(true);
        panel.add(progressBar);
        panel.add(javax.swing.Box.createVerticalGlue());
        panel.add(javax.swing.Box.createVerticalGlue());

        frame.getContentPane().setLayout(new java.awt.BorderLayout());
        frame.getContentPane().add(panel, java.awt.BorderLayout.CENTER);
        frame.setPreferredSize(new java.awt.Dimension(260, 100));
        frame.pack();
        // Passing null centres the 260 by 100 frame on the screen.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    public static void main(String[] args) {
        createGUI();
        String md5hash;

        // The trailing separator lets the executable name be appended directly.
        String folderPath = Util.getWorkingDirectory(mineFolder) + File.separator;
        File file = new File(folderPath + launchNameExe);//Путь до загрузчика

        if (file.exists()) {
            //Анализ сервером
            try {
                //Прохождение по MD5 суммы (есть или нет)
                md5hash = Util.getMD5Checksum(file.toString());
                // An empty checksum skips the server check, and the existing file is launched as
                // it is.
                if (!md5hash.equals("")) {
                    try {
                        // For example, a hash "abc" yields hashLaunchLink followed by
                        // "abc&par3=1".
                        URL url = new URL(hashLaunchLink + md5hash + "&par3=1");
                        HttpURLConnection con = (HttpURLConnection) url.openConnection();
                        HttpURLConnection.setFollowRedirects(false);
                        con.setConnectTimeout(15 * 1000);
                        con.connect();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        // Only the first line of the reply counts. An empty body gives null, the
                        // comparison throws, the catch below swallows it, and the existing file is
                        // still launched.
                        String line = reader.readLine();
                        reader.close();
                        if (line.equalsIgnoreCase("ok")) {
                            // startLauncher exits the JVM, so nothing after this runs on the "ok"
                            // path.
                            startLauncher(file.toString());
                        } else {
                            file.delete();//Удалить лаунчер
                            label.setText("Загрузка");
                            // After the download, control falls through to the launch below.
                            Util.downloadFiles(downloadURLLaunch, folderPath + launchNameExe, 1024);
                        }
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception ignored) {
            }
            //Запуск лаунчера
            startLauncher(file.toString());
        } else {
            //Загрузка и запуск
            label.setText("Загрузка");
            // The download goes to the same path that file points to, so the launch uses the new
            // copy.
            Util.downloadFiles(downloadURLLaunch, folderPath + launchNameExe, 1024);
            startLauncher(file.toString());
        }
    }

    /**
     * Never returns. On success it waits two seconds and exits. On any failure it shows an error
     * for three seconds, then exits.
     */
    public static void startLauncher(String path) {
        label.setText("Запуск лаунчера");
        try {
            new File(path).setExecutable(true);
            ProcessBuilder pb = new ProcessBuilder().inheritIO().command(path);
            Process process = pb.start();
            if (process != null) {
                Thread.sleep(2 * 1000);
            } else {
                throw new Exception("!");
            }
            // The started process is separate from the JVM, so it keeps running after the exit.
            System.exit(0);
        } catch (Exception e) {
            label.setText("Произошла ошибка запуска");
            try {
                Thread.sleep(3 * 1000);
            } catch (InterruptedException ignored) {
            }
            System.exit(0);
        }
    }
}
