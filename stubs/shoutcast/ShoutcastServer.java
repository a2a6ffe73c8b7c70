/*
 * Stand-in for the stations' SHOUTcast (v1) servers, which can't be had here. It runs on this machine only.
 *
 * Station N (1..count) listens on port base+N, like a v1 server with one stream a port:
 *   any path but /7.html  the live stream: an endless WAV tone (8 kHz, 8-bit mono, so 64 kbit/s), a pitch
 *                         a station;
 *   /7.html               the status line <html><body>current,status,peak,max,unique,bitrate,song</body></html>,
 *                         counted from the streams this server is really serving.
 * Port base itself serves plain files for the audio cache: /files/NAME is the file NAME of the files folder
 * (404 when there is none); at start the server makes tone.wav there, a 2-second tone, when it is missing.
 *
 * Start: java stubs/shoutcast/ShoutcastServer.java [base port, 8000] [stations, 17] [files folder, target/stub-files]
 */
package shoutcast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

public class ShoutcastServer {
    static final int SAMPLE_RATE = 8000;
    static final int MAX_LISTENERS = 32;

    private final int basePort;
    private final int stations;
    private final File files;
    private final List<HttpServer> servers = new ArrayList<>();

    public ShoutcastServer(int basePort, int stations, File files) {
        this.basePort = basePort;
        this.stations = stations;
        this.files = files;
    }

    public static void main(String[] args) throws IOException {
        ShoutcastServer server = new ShoutcastServer(args.length > 0 ? Integer.parseInt(args[0]) : 8000,
                args.length > 1 ? Integer.parseInt(args[1]) : 17,
                new File(args.length > 2 ? args[2] : "target/stub-files"));
        server.start();
        System.out.println("Shoutcast stand-in: files on port " + server.basePort + ", stations on ports "
                + (server.basePort + 1) + ".." + (server.basePort + server.stations));
    }

    public void start() throws IOException {
        files.mkdirs();
        File tone = new File(files, "tone.wav");
        if (!tone.exists()) {
            Files.write(tone.toPath(), wav(440, 2 * SAMPLE_RATE));
        }
        HttpServer fileServer = server(basePort);
        fileServer.createContext("/files/", this::serveFile);
        for (int n = 1; n <= stations; n++) {
            HttpServer stationServer = server(basePort + n);
            Station station = new Station(n);
            stationServer.createContext("/", station::serve);
        }
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    private HttpServer server(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        servers.add(server);
        return server;
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(files, name);
        if (name.isEmpty() || name.contains("/") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".wav") ? "audio/wav" : "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /** One station: its stream and the status page that counts the stream's listeners. */
    private static final class Station {
        private final int number;
        private final Set<String> uniqueListeners = new HashSet<>();
        private int currentListeners;
        private int peakListeners;

        Station(int number) {
            this.number = number;
        }

        void serve(HttpExchange exchange) throws IOException {
            if (exchange.getRequestURI().getPath().equals("/7.html")) {
                String line;
                synchronized (this) {
                    line = currentListeners + ",1," + peakListeners + "," + MAX_LISTENERS + ","
                            + uniqueListeners.size() + "," + (SAMPLE_RATE * 8 / 1000) + ",Station " + number + " live, tone "
                            + frequency() + " Hz";
                }
                byte[] page = ("<html><body>" + line + "</body></html>").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                exchange.sendResponseHeaders(200, page.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(page);
                }
                return;
            }
            synchronized (this) {
                if (currentListeners >= MAX_LISTENERS) {
                    exchange.sendResponseHeaders(503, -1);
                    exchange.close();
                    return;
                }
                currentListeners++;
                peakListeners = Math.max(peakListeners, currentListeners);
                uniqueListeners.add(exchange.getRemoteAddress().getAddress().getHostAddress());
            }
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.getResponseHeaders().set("icy-name", "Station " + number);
            exchange.getResponseHeaders().set("icy-br", String.valueOf(SAMPLE_RATE * 8 / 1000));
            try (OutputStream out = exchange.getResponseBody()) {
                exchange.sendResponseHeaders(200, 0);
                byte[] second = wav(frequency(), SAMPLE_RATE);
                byte[] header = Arrays.copyOf(second, 44);
                putInt(header, 4, Integer.MAX_VALUE);
                putInt(header, 40, Integer.MAX_VALUE - 36);
                out.write(header);
                while (true) {
                    out.write(second, 44, SAMPLE_RATE);
                    out.flush();
                    Thread.sleep(1000);
                }
            } catch (IOException | InterruptedException e) {
                // The listener went away.
            } finally {
                synchronized (this) {
                    currentListeners--;
                }
                exchange.close();
            }
        }

        private int frequency() {
            return 220 + 20 * number;
        }
    }

    /** A WAV file of a sine tone: 8 kHz, 8-bit mono (a stream's header then gets the largest length). */
    static byte[] wav(int frequency, int samples) {
        byte[] data = new byte[44 + samples];
        put(data, 0, "RIFF");
        putInt(data, 4, 36 + samples);
        put(data, 8, "WAVEfmt ");
        putInt(data, 16, 16);
        data[20] = 1;
        data[22] = 1;
        putInt(data, 24, SAMPLE_RATE);
        putInt(data, 28, SAMPLE_RATE);
        data[32] = 1;
        data[34] = 8;
        put(data, 36, "data");
        putInt(data, 40, samples);
        for (int i = 0; i < samples; i++) {
            data[44 + i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE));
        }
        return data;
    }

    private static void put(byte[] data, int offset, String text) {
        System.arraycopy(text.getBytes(StandardCharsets.US_ASCII), 0, data, offset, text.length());
    }

    private static void putInt(byte[] data, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            data[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
