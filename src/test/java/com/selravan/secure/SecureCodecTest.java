package com.selravan.secure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.EOFException;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import okio.Buffer;
import okio.Okio;
import okio.Sink;
import okio.Source;

/** The rules under the update check: DesCodec framing and CachedKey keeping and expiry. */
@RunWith(RobolectricTestRunner.class)
public class SecureCodecTest {
    private static final byte[] DES_KEY = "k3y0f8by".getBytes(StandardCharsets.US_ASCII);
    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();
    private final File keyFile = new File(dir, "YQ_KEY");

    private CachedKey key(long lifetimeMs) throws Exception {
        return new CachedKey().setAppId("app42").setKey(DES_KEY)
                .setExpiresAt(System.currentTimeMillis() + lifetimeMs).setFilePath(keyFile.getPath());
    }

    /** A request goes out as "SECRET", the app id with its length, then the DES text; a "no app id" answer expires the key. */
    @Test
    public void desCodecPrefixesTheAppIdAndANoAppIdAnswerExpiresTheKey() throws Exception {
        CachedKey key = key(3600_000L);
        key.save(keyFile);
        DesCodec codec = new DesCodec(key);
        String request = "{\"cmd\":\"getnewapp\"}";

        byte[] frame = codec.encrypt(request.getBytes(StandardCharsets.UTF_8), true);
        assertEquals("SECRET", new String(frame, 0, 6, StandardCharsets.US_ASCII));
        assertArrayEquals(new byte[]{0, 0, 0, 5}, Arrays.copyOfRange(frame, 6, 10));
        assertEquals("app42", new String(frame, 10, 5, StandardCharsets.US_ASCII));
        Cipher cbc = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cbc.init(Cipher.DECRYPT_MODE, key.getKey(), new IvParameterSpec(key.getKey().getEncoded()));
        byte[] body = Base64.getMimeDecoder().decode(Arrays.copyOfRange(frame, 15, frame.length));
        assertEquals(request, new String(cbc.doFinal(body), StandardCharsets.UTF_8));

        Cipher ecb = Cipher.getInstance("DES");
        ecb.init(Cipher.ENCRYPT_MODE, key.getKey());
        String reply = "{\"version\":\"111\"}";
        byte[] answer = ("SECRET" + Base64.getEncoder().encodeToString(ecb.doFinal(reply.getBytes(StandardCharsets.UTF_8))))
                .getBytes(StandardCharsets.US_ASCII);
        assertEquals(reply, new String(codec.decrypt(answer, true), StandardCharsets.UTF_8));

        assertFalse(key.isExpiringSoon());
        assertThrows(RuntimeException.class, () -> codec.decrypt("no".getBytes(StandardCharsets.US_ASCII), true));
        assertTrue(key.isExpiringSoon());
        assertFalse(keyFile.exists());
    }

    /** A cipher that fails, with no key or on a broken answer, throws rather than passing the text on as it was. */
    @Test
    public void aFailingCipherThrowsInsteadOfPassingTheTextOn() throws Exception {
        DesCodec keyless = new DesCodec(new CachedKey().setAppId("app42"));
        assertThrows(RuntimeException.class, () -> keyless.encrypt("{}".getBytes(StandardCharsets.UTF_8), true));
        DesCodec codec = new DesCodec(key(3600_000L));
        assertThrows(RuntimeException.class, () -> codec.decrypt("SECRETAAAA".getBytes(StandardCharsets.US_ASCII), true));
    }

    /** A saved key is reloaded as it was and no exchange runs; one within five minutes of expiry starts a new exchange. */
    @Test
    public void savedKeyIsReloadedUntilItExpiresThenANewOneIsAskedFor() throws Exception {
        key(3600_000L).save(keyFile);
        Buffer toServer = new Buffer();
        KeyExchanger exchanger = new KeyExchanger(Okio.buffer((Source) new Buffer()), Okio.buffer((Sink) toServer), dir.getPath());

        CachedKey loaded = exchanger.loadKey();
        assertArrayEquals(key(0).getAppIdBytes(), loaded.getAppIdBytes());
        assertArrayEquals(key(0).getKey().getEncoded(), loaded.getKey().getEncoded());
        assertFalse(loaded.isExpiringSoon());
        assertEquals(0, toServer.size());

        key(60_000L).save(keyFile);
        // The server's side of the exchange is left out here: the request is what counts.
        assertThrows(EOFException.class, exchanger::loadKey);
        JSONObject getKey = new JSONObject(toServer.readUtf8(toServer.readInt()));
        assertEquals("getkey", getKey.getString("cmd"));
        assertFalse(getKey.getString("pubkey").isEmpty());
    }
}
