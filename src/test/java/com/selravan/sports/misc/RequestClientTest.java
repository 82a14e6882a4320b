/*
 * Exercises RequestClient against local stub update servers: a key is fetched first, then requests
 * and replies travel encrypted in string or byte form. The key is held in memory in a static field
 * of SecureCodecHolder and stored in the YQ_KEY file of the files folder; tests read that file
 * after each send to see whether a new key was fetched, and clear the static field to act as a
 * restart. Each server made through start is recorded and stopped after the test.
 */
package com.selravan.sports.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.selravan.secure.RequestClient;
import com.selravan.stubs.UpdateStubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RequestClientTest {

    /**
     * The stub servers are built to announce version 111, so every successful reply to this
     * request carries that version.
     */
    private static final String GET_NEW_APP = "{\"cmd\":\"getnewapp\",\"version\":\"110\"}";

    private final Context context = RuntimeEnvironment.getApplication();
    private final File keyFile = new File(context.getFilesDir(), "YQ_KEY");
    private final List<UpdateStubServer> servers = new ArrayList<>();

    @After
    public void stopServers() throws Exception {
        for (UpdateStubServer server : servers) {
            server.stop();
        }
    }

    /** Strings and bytes go to the update server encrypted after the key exchange and come back. */
    @Test
    public void stringsAndBytesRoundTripEncrypted() throws Exception {
        // 3600_000 ms is a key lifetime of one hour, long enough that no key expires during the
        // test.
        UpdateStubServer server = start(3600_000L, false);

        String text = client(server, RequestClient.STRING_TYPE).send(GET_NEW_APP, context);
        assertEquals("111", new JSONObject(text).getString("version"));
        // The stub records the request it received, so equality shows it reached the server
        // unchanged.
        assertEquals(GET_NEW_APP, server.getLastRequest());

        String binaryRequest = "{\"cmd\":\"getnewapp\",\"version\":\"100\"}";
        // A second server, created with the binary flag set, serves the byte client.
        UpdateStubServer binaryServer = start(3600_000L, true);
        byte[] bytes = client(binaryServer, RequestClient.BYTES_TYPE)
                .send(binaryRequest.getBytes(StandardCharsets.UTF_8), context);
        assertEquals(binaryRequest, binaryServer.getLastRequest());
        assertEquals("111", new JSONObject(new String(bytes, StandardCharsets.UTF_8)).getString("version"));
        assertTrue(keyFile.exists());
    }

    /**
     * Rule: the key stays in the files folder until it expires (by time or because the server forgot
     * it, also after a restart), then it is fetched again.
     */
    @Test
    public void keyIsKeptUntilItExpires() throws Exception {
        UpdateStubServer server = start(3600_000L, false);
        RequestClient<String> client = client(server, RequestClient.STRING_TYPE);
        byte[] first = sendAndReadKey(client);
        // While the key is live, a second send leaves the same key in the file.
        assertArrayEquals(first, sendAndReadKey(client));

        // Once the server forgets its keys, the next send has to fetch a new one, so the file
        // changes.
        server.forgetKeys();
        byte[] second = sendAndReadKey(client);
        assertFalse(Arrays.equals(first, second));

        // The app restarts with a stored key that the server has forgotten: the first send fetches a new one.
        server.forgetKeys();
        // Clearing the in-memory key leaves the client with only the stored file, as after a
        // restart.
        dropHeldKey();
        assertFalse(Arrays.equals(second, sendAndReadKey(client)));

        // With a one-minute lifetime even two sends in a row get different keys, so such a key is
        // not reused.
        RequestClient<String> shortLived = client(start(60_000L, false), RequestClient.STRING_TYPE);
        byte[] third = sendAndReadKey(shortLived);
        assertFalse(Arrays.equals(third, sendAndReadKey(shortLived)));
    }

    /** Error path: with no network the client sends nothing and returns null. */
    @Test
    public void sendReturnsNullWithoutNetwork() throws Exception {
        UpdateStubServer server = start(3600_000L, false);
        // With no active network the client gives up before contacting the server, which therefore
        // records no request.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertNull(client(server, RequestClient.STRING_TYPE).send(GET_NEW_APP, context));
        assertNull(server.getLastRequest());
    }

    /** Error path: a key exchange that fails ends the send with null, and nothing goes out in plain text. */
    @Test
    public void failedKeyExchangeSendsNothingInPlainText() throws Exception {
        // Clears any key held in memory so the send has to begin with a key exchange.
        dropHeldKey();
        // The server thread adds to this list while the test thread reads it later, so a
        // concurrent list is used.
        List<String> frames = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, and the socket listens only on loopback.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // A server with no key to give: every frame is answered with an empty result.
            Thread thread = new Thread(() -> {
                // Closing the server socket at the end of the try block makes accept throw, after
                // which this check ends the loop.
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        DataInputStream in = new DataInputStream(socket.getInputStream());
                        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                        while (true) {
                            // Frames are a 4-byte big-endian length followed by that many bytes; a
                            // closed connection ends this loop with an exception.
                            byte[] frame = new byte[in.readInt()];
                            in.readFully(frame);
                            frames.add(new String(frame, StandardCharsets.UTF_8));
                            // The reply uses the same framing: length 2, then the two bytes of an
                            // empty JSON object.
                            out.writeInt(2);
                            out.write("{}".getBytes(StandardCharsets.UTF_8));
                        }
                    } catch (IOException e) {
                        // the client hung up
                    }
                }
            });
            // As a daemon the thread cannot keep the JVM alive if it is still blocked when the
            // test ends.
            thread.setDaemon(true);
            thread.start();

            RequestClient<String> client = new RequestClient.Builder().setHost("127.0.0.1").setPort(server.getLocalPort())
                    .build(RequestClient.STRING_TYPE);
            assertNull(client.send(GET_NEW_APP, context));
        }
        assertFalse(frames.isEmpty());
        for (String frame : frames) {
            // Every frame sent was a key request; the GET_NEW_APP request itself never went out.
            assertEquals("getkey", new JSONObject(frame).getString("cmd"));
        }
    }

    /** Forgets the key the app holds in memory, as a restart does. */
    private static void dropHeldKey() throws Exception {
        Field held = Class.forName("com.selravan.secure.SecureCodecHolder").getDeclaredField("cachedKey");
        held.setAccessible(true);
        // The first null stands for no instance, as the field is static.
        held.set(null, null);
    }

    private UpdateStubServer start(long keyLifetimeMs, boolean binary) throws Exception {
        UpdateStubServer server = new UpdateStubServer("111", "http://127.0.0.1/sports.apk", keyLifetimeMs, binary);
        servers.add(server);
        return server;
    }

    private static <T> RequestClient<T> client(UpdateStubServer server, Class<T> type) {
        return new RequestClient.Builder().setHost("127.0.0.1").setPort(server.getPort()).build(type);
    }

    private byte[] sendAndReadKey(RequestClient<String> client) throws Exception {
        // The reply is checked first, so the key read afterwards belongs to a send that worked.
        assertEquals("111", new JSONObject(client.send(GET_NEW_APP, context)).getString("version"));
        return Files.readAllBytes(keyFile.toPath());
    }
}
