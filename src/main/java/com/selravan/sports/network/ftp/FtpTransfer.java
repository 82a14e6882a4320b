/*
 * Uploads one local file over FTP in a single blocking call. upload sets the timeouts, buffer size
 * and encoding, connects, checks the greeting and logs in. It then switches to binary passive
 * mode, makes each parent directory, stores the file and logs out. Any IOException from these
 * steps ends the upload and is logged, and the finally block disconnects if the client is still
 * connected. The object holds only configuration, so a later upload call starts a new client.
 */
package com.selravan.sports.network.ftp;

import com.selravan.sports.util.TagLogger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

/**
 * Uploads one local file to one remote path over FTP, creating the remote directories.
 */
public class FtpTransfer {
    private final String host;
    private final int port;
    private final String user;
    private final String password;
    private final String localPath;
    private final String remotePath;
    private final String encoding;
    private final int bufferSize;
    private final int connectTimeoutMs;
    private final int dataTimeoutMs;

    /**
     * encoding may be null for the client's default control encoding.
     */
    public FtpTransfer(String host, int port, String user, String password, String localPath,
                       String remotePath, String encoding, int bufferSize, int connectTimeoutMs,
                       int dataTimeoutMs) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.encoding = encoding;
        this.bufferSize = bufferSize;
        this.connectTimeoutMs = connectTimeoutMs;
        this.dataTimeoutMs = dataTimeoutMs;
    }

    /**
     * Runs on the calling thread; failures are logged, not thrown.
     */
    public void upload() {
        FTPClient client = new FTPClient();
        // The connect timeout bounds opening the control socket, the default timeout bounds reads
        // on it, and the data timeout bounds reads on each data connection.
        client.setConnectTimeout(connectTimeoutMs);
        client.setDefaultTimeout(dataTimeoutMs);
        client.setDataTimeout(Duration.ofMillis(dataTimeoutMs));
        client.setBufferSize(bufferSize);
        if (encoding != null) {
            // This is set before connect so that the greeting and every later reply are read with
            // this encoding.
            client.setControlEncoding(encoding);
        }
        try {
            client.connect(host, port);
            // connect returns normally even when the server's greeting is a refusal, so the reply
            // code has to be checked here.
            if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
                throw new IOException("connection refused: " + client.getReplyString());
            }
            if (!client.login(user, password)) {
                throw new IOException("login failed: " + client.getReplyString());
            }
            // Binary type stores the bytes unchanged, whereas ASCII type can rewrite line endings.
            client.setFileType(FTP.BINARY_FILE_TYPE);
            client.enterLocalPassiveMode();
            // Each parent of the file is made in turn; existing ones just refuse.
            int end = remotePath.lastIndexOf('/');
            // For /a/b/c.txt, end is 4: i = 2 makes /a, i = 4 makes /a/b, and then indexOf returns
            // -1 and the loop stops. A path with no slash makes nothing. The result of each
            // makeDirectory is ignored.
            for (int i = remotePath.indexOf('/', 1); i > 0 && i <= end; i = remotePath.indexOf('/', i + 1)) {
                client.makeDirectory(remotePath.substring(0, i));
            }
            // A missing local file throws FileNotFoundException, an IOException, so it is logged
            // in the same way as a server failure.
            InputStream in = new FileInputStream(localPath);
            try {
                if (!client.storeFile(remotePath, in)) {
                    throw new IOException("store failed: " + client.getReplyString());
                }
            } finally {
                // The stream is closed whether storeFile succeeds, returns false or throws.
                in.close();
            }
            // Logout runs only after a successful store; on failure the finally block still
            // disconnects.
            client.logout();
        } catch (IOException e) {
            TagLogger.getInstance().debug("ftp upload of " + localPath + " failed: " + e.getMessage());
        } finally {
            // A failed connect can leave the client unconnected, and disconnect is called only
            // when a connection exists.
            if (client.isConnected()) {
                try {
                    client.disconnect();
                } catch (IOException e) {
                    TagLogger.getInstance().debug("ftp disconnect failed: " + e.getMessage());
                }
            }
        }
    }
}
