/*
 * Static-asset and upload host stand-in (plain; the game's own file hosts are not rebuilt). It
 * listens on this machine only and, when started, points the setting drarora.assets.url at
 * itself. It stores the pictures the game uploads, serves a stored file by its name, and answers
 * any other picture with a blank placeholder. The asset-link file names its own address.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class FileHost {

    /** Where uploaded files are kept, by the file name the game gave them. */
    public final File uploads;
    final String base;
    private final HttpServer server;

    FileHost() throws IOException {
        uploads = Files.createTempDirectory("drarora-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://localhost:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.setExecutor(null);
        // started from a daemon thread, so its dispatcher thread is a daemon too and the program
        // ends when the game closes, as it would with a remote asset host
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.setProperty("drarora.assets.url", base + "game-open/");
    }

    public String getUploadURI() {
        return base + "upload";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (exchange.getRequestMethod().equals("POST")) {
            store(readAll(exchange.getRequestBody()));
            body = "ok".getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("objStor.txt")) {
            body = (base + "game-open/").getBytes(StandardCharsets.UTF_8);
        } else {
            File stored = new File(uploads, new File(path).getName());
            body = stored.isFile() ? Files.readAllBytes(stored.toPath()) : blank(path.endsWith(".png") ? "png" : "jpg");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Keeps the file part of a multipart form upload under its file name. */
    private void store(byte[] request) throws IOException {
        String text = new String(request, StandardCharsets.ISO_8859_1);
        int nameAt = text.indexOf("filename=\"") + 10;
        String name = new File(text.substring(nameAt, text.indexOf('"', nameAt))).getName();
        int start = text.indexOf("\r\n\r\n", nameAt) + 4;
        int end = text.lastIndexOf("\r\n--");
        Files.write(new File(uploads, name).toPath(), java.util.Arrays.copyOfRange(request, start, end));
    }

    private static byte[] blank(String format) throws IOException {
        // near-white with a faint pattern, so it stays the size of a picture (the game takes an image
        // of under 200 bytes for a missing one)
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, (255 - (x * x + 3 * y * y) % 16) * 0x010101);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
