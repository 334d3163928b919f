/*
 * Serves one live stream to any number of TCP clients, each handled on its own Client thread that
 * parses requests and answers them. run accepts connections until the listening socket closes;
 * SETUP records which interleaved channels a client wants per track, and PLAY marks it as playing.
 * The encoder callbacks build each RTP packet once in sendRtp and write the same bytes to every
 * playing client that set up that track. init must succeed before start, or run returns at once;
 * exit closes the listener and then every client. The client list, both sequence counters and
 * playingCount are shared between the accept, client and encoder threads.
 */
package com.quatatec.screensync.cast;

import android.util.Log;

import com.quatatec.screensync.StreamerLibrary;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * RTSP server for the stream at /screen: OPTIONS, DESCRIBE, SETUP, PLAY and TEARDOWN, with RTP
 * interleaved over the RTSP TCP connection. H.264 goes out on payload type 96 (90 kHz clock, FU-A
 * for NAL units larger than one packet), AAC on 97 (RFC 3640 AU headers, 48 kHz clock) when the
 * server is made for the camera. StreamerLibrary.castStart is called when a client plays and
 * castStop when the last playing client leaves.
 */
public class StreamServerThread extends Thread {
    private static final String TAG = "StreamServerThread";
    /**
     * Largest NAL unit sent whole in one packet; longer ones become FU-A fragments of at most
     * MAX_PAYLOAD - 2 data bytes plus 2 header bytes, so no video payload exceeds 1400 bytes.
     */
    private static final int MAX_PAYLOAD = 1400;

    private ServerSocket serverSocket;
    private int frameRate;
    private boolean isCamera;
    /**
     * Copy-on-write so sendRtp can iterate a snapshot on an encoder thread while run adds clients
     * and close removes them, with no ConcurrentModificationException.
     */
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    /**
     * Clients that have sent PLAY and not yet closed; changed only inside the synchronized
     * playingChanged.
     */
    private int playingCount;
    /**
     * RTP sequence numbers, one counter per track and shared by all clients; only the low 16 bits
     * are written, so 65535 wraps to 0.
     */
    private int videoSeq;
    private int audioSeq;

    /**
     * Binds the port on all interfaces. False when the port can't be bound; init may then be
     * called again on the same object with another port.
     */
    public boolean init(int frameRate, int port, boolean isCamera) {
        this.frameRate = frameRate;
        this.isCamera = isCamera;
        try {
            serverSocket = new ServerSocket(port);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "bind port " + port + " error: " + e);
            return false;
        }
    }

    @Override
    public void run() {
        // exit closes this socket, which makes the blocked accept throw; the catch then ends the
        // loop, as does any other accept failure.
        ServerSocket ss = serverSocket;
        while (ss != null && !ss.isClosed()) {
            try {
                Client client = new Client(ss.accept());
                // Added before start because close returns early when the remove fails; a client
                // failing at once would otherwise never close its socket and stay listed.
                clients.add(client);
                client.start();
            } catch (IOException e) {
                break;
            }
        }
    }

    /**
     * Closing each client removes it from the list and, for a playing one, lowers the count, so
     * castStop follows once the last playing client is closed.
     */
    public void exit() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (Client client : clients) {
            client.close();
        }
    }

    /**
     * Sends one encoded H.264 access unit (Annex-B). Bytes before the first start code, if any,
     * count as a NAL unit too.
     */
    public void onFrameReady(byte[] frame, long sec, long usec) {
        if (frame == null || frame.length == 0) {
            return;
        }
        // Microseconds times 9/100 gives the 90 kHz clock: 1 s 500000 µs is 1500000 µs, then
        // 135000 ticks; the int cast keeps the low 32 bits, so the timestamp wraps.
        int ts = (int) ((sec * 1000000L + usec) * 9 / 100);
        List<int[]> nals = new ArrayList<>();
        int start = 0;
        // Scans for 00 00 01. A zero just before it, inside the current NAL, belongs to a 4-byte
        // start code and is cut off. For 00 00 00 01 67 … the match is at i=1, end is 0, the empty
        // range is skipped and start becomes 4.
        for (int i = 0; i + 2 < frame.length; i++) {
            if (frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 1) {
                int end = (i > start && frame[i - 1] == 0) ? i - 1 : i;
                if (end > start) {
                    nals.add(new int[]{start, end});
                }
                start = i + 3;
                // With the loop's own i++, scanning resumes at the first byte after the start
                // code, so its bytes are not matched again.
                i += 2;
            }
        }
        // The bytes after the last start code form the final NAL unit; a frame with no start code
        // at all is sent as one NAL unit.
        if (start < frame.length) {
            nals.add(new int[]{start, frame.length});
        }
        for (int n = 0; n < nals.size(); n++) {
            int off = nals.get(n)[0];
            int len = nals.get(n)[1] - off;
            // The marker bit goes only on the access unit's last packet: the last NAL unit when
            // sent whole, or its last fragment.
            boolean lastNal = n == nals.size() - 1;
            if (len <= MAX_PAYLOAD) {
                sendRtp(true, lastNal, ts, new byte[0], frame, off, len);
                continue;
            }
            // FU-A: indicator keeps F and NRI of the NAL header, the FU header carries its type.
            byte indicator = (byte) ((frame[off] & 0xE0) | 28);
            int type = frame[off] & 0x1F;
            // Fragments start after the NAL header byte, which the indicator and FU header carry
            // instead. A 3000-byte NAL unit leaves 2999 bytes: 1398, 1398 and 203, the first with
            // the start bit 0x80, the last with the end bit 0x40.
            for (int pos = off + 1, end = off + len; pos < end; ) {
                int size = Math.min(MAX_PAYLOAD - 2, end - pos);
                boolean lastFrag = pos + size == end;
                byte fuHeader = (byte) ((pos == off + 1 ? 0x80 : 0) | (lastFrag ? 0x40 : 0) | type);
                sendRtp(true, lastNal && lastFrag, ts, new byte[]{indicator, fuHeader}, frame, pos, size);
                pos += size;
            }
        }
    }

    /**
     * Sends one AAC frame with its ADTS header (7 bytes, 9 with CRC) replaced by an AU-header
     * section: 16 bits of header length, then a 13-bit size and a 3-bit index.
     */
    public void onAudioFrameReady(byte[] frame, long sec, long usec) {
        if (frame == null || frame.length == 0) {
            return;
        }
        int off = 0;
        // An ADTS header starts with 12 set sync bits; a clear protection-absent bit (low bit of
        // byte 1) means a CRC follows, so 9 bytes are cut, else 7. Frames without that sync are
        // sent whole.
        if (frame.length > 7 && (frame[0] & 0xFF) == 0xFF && (frame[1] & 0xF0) == 0xF0) {
            off = (frame[1] & 1) == 0 ? 9 : 7;
        }
        int size = frame.length - off;
        // Bytes 0 and 16 give the 16-bit header length. Size 300 gives 300 >> 5 = 9 and (300 & 31)
        // << 3 = 96, so 9, 0x60 with index 0; the 13-bit field holds sizes up to 8191.
        byte[] auHeaders = {0, 16, (byte) (size >> 5), (byte) ((size & 0x1F) << 3)};
        // Microseconds times 48/1000 gives the 48 kHz clock, so 1.5 s is 72000; the marker is set
        // because each packet holds one whole frame.
        sendRtp(false, true, (int) ((sec * 1000000L + usec) * 48 / 1000), auHeaders, frame, off, size);
    }

    private void sendRtp(boolean video, boolean marker, int ts, byte[] prefix, byte[] buf, int off, int len) {
        // One array per packet, written unchanged to every client.
        byte[] packet = new byte[12 + prefix.length + len];
        int seq;
        // Video and audio arrive on different threads, so the increment takes the server's lock,
        // the same one playingChanged uses.
        synchronized (this) {
            seq = video ? videoSeq++ : audioSeq++;
        }
        // 0x80 is version 2 with no padding, extension or CSRC entries.
        packet[0] = (byte) 0x80;
        // Payload types 96 and 97 match the rtpmap lines DESCRIBE sends.
        packet[1] = (byte) ((marker ? 0x80 : 0) | (video ? 96 : 97));
        packet[2] = (byte) (seq >> 8);
        packet[3] = (byte) seq;
        // Timestamp and SSRC go big-endian into bytes 4-7 and 8-11; each track has its own fixed
        // SSRC.
        for (int i = 0; i < 4; i++) {
            packet[4 + i] = (byte) (ts >> (24 - 8 * i));
            packet[8 + i] = (byte) ((video ? 0x5C5EE000 : 0x5C5EE001) >> (24 - 8 * i));
        }
        System.arraycopy(prefix, 0, packet, 12, prefix.length);
        System.arraycopy(buf, off, packet, 12 + prefix.length, len);
        for (Client client : clients) {
            int channel = video ? client.videoChannel : client.audioChannel;
            // A channel stays -1 until SETUP for that track, so a client that set up only video
            // gets no audio packets.
            if (client.playing && channel >= 0) {
                // A failed write closes only that client; the others still get the packet because
                // the loop runs over a snapshot.
                client.sendInterleaved(channel, packet);
            }
        }
    }

    /**
     * castStart runs on every client's first PLAY, not only when the count leaves zero; castStop
     * runs only when the count falls back to zero.
     */
    private synchronized void playingChanged(boolean playing) {
        if (playing) {
            playingCount++;
            StreamerLibrary.castStart();
        } else if (--playingCount == 0) {
            StreamerLibrary.castStop();
        }
    }

    /**
     * One thread per connection. Its output stream is written both by its own replies and by
     * encoder threads via sendInterleaved, so every write holds this Client's lock.
     */
    private class Client extends Thread {
        private final Socket socket;
        private OutputStream out;
        /**
         * Set on the client thread, read by sendRtp on encoder threads.
         */
        private volatile boolean playing;
        private int videoChannel = -1;
        private int audioChannel = -1;
        /**
         * Sent in every SETUP, PLAY and TEARDOWN reply; incoming Session headers are never checked
         * against it.
         */
        private final String session = Integer.toHexString(System.identityHashCode(this));

        Client(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                // Assigned before any request is handled, and a client gets packets only after
                // PLAY, so reply and sendInterleaved always find it set.
                out = socket.getOutputStream();
                while (true) {
                    // The first byte tells interleaved data ('$') from a text request line.
                    int first = in.read();
                    if (first < 0) {
                        break;
                    }
                    if (first == '$') {
                        // An interleaved packet from the client (RTCP): channel, length, data.
                        in.readUnsignedByte();
                        // An interleaved frame is a channel byte, a 16-bit big-endian length, then
                        // that many bytes, all dropped here.
                        in.skipBytes(in.readUnsignedShort());
                        continue;
                    }
                    // The byte already read is put back in front of the rest of the line;
                    // splitting on spaces gives method, URL and version.
                    String[] request = ((char) first + readLine(in)).split(" ");
                    Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    // Headers run until the empty line. The case-insensitive map lets "cseq" match
                    // "CSeq"; lines without a colon are ignored and a repeated name keeps its last
                    // value.
                    for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                        int colon = line.indexOf(':');
                        if (colon > 0) {
                            headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                        }
                    }
                    // No handled method uses a body, so it is skipped; a non-numeric length throws
                    // NumberFormatException, which the RuntimeException catch turns into the end
                    // of the connection.
                    if (headers.containsKey("Content-Length")) {
                        in.skipBytes(Integer.parseInt(headers.get("Content-Length")));
                    }
                    if (!handle(request[0], request.length > 1 ? request[1] : "", headers)) {
                        break;
                    }
                }
            } catch (IOException | RuntimeException e) {
                Log.d(TAG, "client closed: " + e);
            }
            // Reached on end of stream, TEARDOWN or any error.
            close();
        }

        /** Answers one request; false when the connection should end. */
        private boolean handle(String method, String url, Map<String, String> headers) throws IOException {
            // The reply echoes the request's CSeq, or "0" when it has none.
            String cseq = headers.containsKey("CSeq") ? headers.get("CSeq") : "0";
            switch (method) {
                case "OPTIONS":
                    reply(cseq, "200 OK", "Public: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN\r\n", null);
                    return true;
                case "DESCRIBE":
                    if (!url.contains("/screen")) {
                        reply(cseq, "404 Not Found", "", null);
                        return true;
                    }
                    // The SDP origin names the local address this client connected to.
                    String host = socket.getLocalAddress().getHostAddress();
                    String sdp = "v=0\r\no=- 0 0 IN IP4 " + host + "\r\ns=screen\r\nc=IN IP4 0.0.0.0\r\nt=0 0\r\n"
                            + "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=fmtp:96 packetization-mode=1\r\n"
                            + "a=framerate:" + frameRate + "\r\na=control:trackID=0\r\n";
                    // An audio track is offered only for the camera, the case whose frames reach
                    // onAudioFrameReady.
                    if (isCamera) {
                        sdp += "m=audio 0 RTP/AVP 97\r\na=rtpmap:97 mpeg4-generic/48000/1\r\n"
                                + "a=fmtp:97 streamtype=5;profile-level-id=15;mode=AAC-hbr;config=1188;"
                                + "sizelength=13;indexlength=3;indexdeltalength=3\r\na=control:trackID=1\r\n";
                    }
                    // Content-Base ends with "/", so clients set up url/trackID=0 and
                    // url/trackID=1, which SETUP tells apart by suffix.
                    reply(cseq, "200 OK", "Content-Base: " + url + "/\r\nContent-Type: application/sdp\r\n", sdp);
                    return true;
                case "SETUP":
                    String transport = headers.containsKey("Transport") ? headers.get("Transport") : "";
                    // Only TCP interleaved transport is served; any Transport without "TCP" gets
                    // 461.
                    if (!transport.contains("TCP")) {
                        reply(cseq, "461 Unsupported Transport", "", null);
                        return true;
                    }
                    // Any URL not ending in trackID=1 counts as the video track.
                    boolean audio = url.endsWith("trackID=1");
                    // Without an interleaved= value, video defaults to channel 0 and audio to 2;
                    // the reply always advertises channel and channel+1.
                    int channel = audio ? 2 : 0;
                    int at = transport.indexOf("interleaved=");
                    if (at >= 0) {
                        // "RTP/AVP/TCP;unicast;interleaved=2-3" leaves "2-3", split on '-' or ';'
                        // to "2"; a non-number throws and ends the connection.
                        channel = Integer.parseInt(transport.substring(at + 12).split("[-;]")[0].trim());
                    }
                    if (audio) {
                        audioChannel = channel;
                    } else {
                        videoChannel = channel;
                    }
                    reply(cseq, "200 OK", "Transport: RTP/AVP/TCP;unicast;interleaved=" + channel + "-" + (channel + 1)
                            + "\r\nSession: " + session + "\r\n", null);
                    return true;
                case "PLAY":
                    // The 200 OK is written before playing turns on, so it precedes the first RTP
                    // packet on the socket; a repeated PLAY is not counted twice.
                    reply(cseq, "200 OK", "Session: " + session + "\r\nRange: npt=0.000-\r\n", null);
                    if (!playing) {
                        playing = true;
                        playingChanged(true);
                    }
                    return true;
                case "TEARDOWN":
                    reply(cseq, "200 OK", "Session: " + session + "\r\n", null);
                    // False ends run's loop, which then calls close.
                    return false;
                default:
                    reply(cseq, "501 Not Implemented", "", null);
                    return true;
            }
        }

        /**
         * The Client lock keeps a reply's bytes from interleaving with an RTP packet written by an
         * encoder thread.
         */
        private void reply(String cseq, String status, String headers, String body) throws IOException {
            // Content-Length is added only when there is a body.
            byte[] content = body == null ? new byte[0] : body.getBytes(StandardCharsets.US_ASCII);
            String head = "RTSP/1.0 " + status + "\r\nCSeq: " + cseq + "\r\n" + headers
                    + (body == null ? "" : "Content-Length: " + content.length + "\r\n") + "\r\n";
            synchronized (this) {
                out.write(head.getBytes(StandardCharsets.US_ASCII));
                out.write(content);
                out.flush();
            }
        }

        void sendInterleaved(int channel, byte[] packet) {
            try {
                synchronized (this) {
                    // The RTSP interleaved frame header: '$', channel, then the packet length as
                    // 16 bits big-endian.
                    out.write(new byte[]{'$', (byte) channel, (byte) (packet.length >> 8), (byte) packet.length});
                    out.write(packet);
                    out.flush();
                }
            } catch (IOException e) {
                // Runs on the encoder thread, removing this client so later packets skip it.
                close();
            }
        }

        /**
         * Runs once per client, as the removal from the list decides. It takes no write lock, so a
         * write blocked on a stalled client can't hold it up.
         */
        void close() {
            if (!clients.remove(this)) {
                return;
            }
            try {
                // Closing the socket also makes the client thread's blocked read throw, so its
                // loop ends.
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only clients that had played lower the count, so it matches the increments.
            if (playing) {
                playingChanged(false);
            }
        }

        /**
         * Reads byte by byte up to '\n', dropping '\r'; each byte becomes one char, and end of
         * stream mid-line throws so run ends.
         */
        private String readLine(DataInputStream in) throws IOException {
            StringBuilder line = new StringBuilder();
            for (int c = in.read(); c != '\n'; c = in.read()) {
                if (c < 0) {
                    throw new IOException("end of stream");
                }
                if (c != '\r') {
                    line.append((char) c);
                }
            }
            return line.toString();
        }
    }
}
