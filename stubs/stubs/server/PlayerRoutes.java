package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the video CDN: serves the media it holds under /player/media/NAME, whole (200) or
 * by byte range (206 with Content-Range; 416 for a range past the end), as players and the video
 * cache proxy ask for it. It holds one generated clip, tone.wav (two seconds of PCM sound, which
 * plays without a hardware decoder).
 */
public final class PlayerRoutes implements LocalServer.Routes {
    public static final Map<String, byte[]> MEDIA = new ConcurrentHashMap<>();
    /** Each media request served, as "METHOD NAME RANGE", for checking what a cache fetched. */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    @Override
    public void register(LocalServer server) {
        MEDIA.put("tone.wav", tone(16000));
        server.route("/player/media/", this::media);
    }

    private void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/player/media/".length());
        byte[] data = MEDIA.get(name);
        REQUESTS.add(exchange.getRequestMethod() + " " + name + " " + exchange.getRequestHeaders().getFirst("Range"));
        if (data == null) {
            LocalServer.send(exchange, 404, "{\"error\":\"no such media\"}");
            return;
        }
        long start = 0;
        long end = data.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            start = bounds[0].isEmpty() ? data.length - Long.parseLong(bounds[1]) : Long.parseLong(bounds[0]);
            if (!bounds[0].isEmpty() && !bounds[1].isEmpty()) end = Math.min(end, Long.parseLong(bounds[1]));
            if (start < 0 || start >= data.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        int length = (int) (end - start + 1);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        if (head) exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
        exchange.sendResponseHeaders(status, head ? -1 : length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data, (int) start, length);
            }
        }
    }

    /** A sine tone as 16-bit mono PCM at 8 kHz in a WAV container. */
    static byte[] tone(int samples) {
        ByteBuffer data = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        data.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
            .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
            .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
            .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            data.putShort((short) (Math.sin(i / 4.0) * 8000));
        }
        return data.array();
    }
}
