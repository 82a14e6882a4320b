package com.selravan.sports;

import com.selravan.sports.network.NetworkManager;
import com.selravan.stubs.HttpStubServer;
import com.selravan.stubs.UpdateStubServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Collections;

/**
 * The host's part: the server replacements of stubs/ and an FTP server on loopback, with the app's
 * settings pointed at them.
 */
public class StubServers {
    public final HttpStubServer http;
    public final UpdateStubServer update;
    public final FtpServer ftp;
    public final File ftpRoot;

    public StubServers(File workDir) throws Exception {
        http = new HttpStubServer(new File("stubs/data"));
        http.useAsProxy();
        update = new UpdateStubServer("111", "http://download.example.invalid/sports.apk", 3600_000L, false);
        update.useForApp();

        ftpRoot = new File(workDir, "ftp");
        ftpRoot.mkdirs();
        int ftpPort;
        // Port 0 makes the system pick a free port; the probe is closed so the FTP listener can
        // bind that same number.
        try (ServerSocket probe = new ServerSocket(0)) {
            ftpPort = probe.getLocalPort();
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        // Loopback only, the same host that is published in sports.ftp.host below.
        listener.setServerAddress("127.0.0.1");
        listener.setPort(ftpPort);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ftpuser");
        user.setPassword("FTP_PASSWORD_PLACEHOLDER");
        user.setHomeDirectory(ftpRoot.getAbsolutePath());
        // A single WritePermission lets this user upload as well as read under the home directory
        // ftpRoot.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        ftp = factory.createServer();
        ftp.start();
        // These are set only after ftp.start() returned, so a failed start leaves the properties
        // untouched.
        System.setProperty("sports.ftp.host", "127.0.0.1");
        System.setProperty("sports.ftp.port", String.valueOf(ftpPort));
        // The app's network singleton outlives a test in this JVM: drop it so that it reads the
        // addresses set just now.
        Field instance = NetworkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The owner argument is null because the field is static.
        instance.set(null, null);
    }

    public void stop() throws Exception {
        // Stops the servers in the order they were created.
        http.stop();
        update.stop();
        ftp.stop();
    }
}
