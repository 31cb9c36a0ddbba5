/*
 * Each request gets its own 30-second WAV, generated anew and sent in META_INTERVAL-byte slices.
 * When ICY metadata was asked for, a title block follows every slice, so a client has to strip one
 * after each META_INTERVAL audio bytes, as icy-metaint announces. The title is read per block, so
 * setTitle reaches clients that are already connected at their next block. The server listens on a
 * free loopback port, and url builds addresses for it.
 */
package com.cylerex.skradio;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A radio stream on this machine: endless 8 kHz mono WAV audio (a tone made here), with Shoutcast/ICY title
 * metadata when the client asks for it ("Icy-MetaData: 1"). Records each request's path.
 */
public class StreamServer implements AutoCloseable {

    /**
     * This many audio bytes lie between two metadata blocks; the first slice begins with the
     * 44-byte WAV header.
     */
    public static final int META_INTERVAL = 4096;
    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the handler thread reads it while the test thread may set it.
     */
    private volatile String title;

    public StreamServer(String title) throws IOException {
        this.title = title;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            if (icy) exchange.getResponseHeaders().add("icy-metaint", String.valueOf(META_INTERVAL));
            // A length of 0 makes HttpServer send the body chunked, with no length known up front.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                byte[] audio = wav(8000 * 30);
                // e.g. 44 + 480000 = 480044 bytes give 117 full slices and a last one of 812
                // bytes, and a metadata block follows that last one too.
                for (int offset = 0; offset < audio.length; offset += META_INTERVAL) {
                    out.write(audio, offset, Math.min(META_INTERVAL, audio.length - offset));
                    if (icy) out.write(metadata());
                    out.flush();
                }
            } catch (IOException closedByClient) {
                // the player stopped reading
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public List<String> requests() {
        return requests;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private byte[] metadata() {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        // The length byte counts 16-byte blocks, rounded up and zero-padded: "StreamTitle='Wake -
        // Up';" is 24 bytes, so 2 blocks, 33 bytes with the length byte.
        int blocks = (text.length + 15) / 16;
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    /** 16-bit PCM WAV of a 440 Hz tone, samples long. */
    private static byte[] wav(int samples) {
        byte[] data = new byte[44 + samples * 2];
        // Bytes 4 to 7 of this header are overwritten by the putInt below with the RIFF chunk
        // size.
        String header = "RIFF....WAVEfmt ";
        System.arraycopy(header.getBytes(StandardCharsets.US_ASCII), 0, data, 0, 16);
        // The RIFF size counts everything after its own first 8 bytes: 36 header bytes plus 2
        // bytes per sample.
        putInt(data, 4, 36 + samples * 2);
        putInt(data, 16, 16);
        data[20] = 1; // PCM
        data[22] = 1; // mono
        putInt(data, 24, 8000);
        // Byte rate is 8000 samples × 2 bytes = 16000; the next lines set block align 2 and 16
        // bits per sample.
        putInt(data, 28, 16000);
        data[32] = 2;
        data[34] = 16;
        System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, data, 36, 4);
        putInt(data, 40, samples * 2);
        for (int i = 0; i < samples; i++) {
            // Amplitude 8000 stays well inside the 16-bit range; each sample is written low byte
            // first.
            short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
            data[44 + 2 * i] = (byte) value;
            data[45 + 2 * i] = (byte) (value >> 8);
        }
        return data;
    }

    private static void putInt(byte[] data, int at, int value) {
        // Writes little-endian, low byte first, as the WAV header needs.
        for (int i = 0; i < 4; i++) data[at + i] = (byte) (value >> (8 * i));
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }
}
