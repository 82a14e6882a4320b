/*
 * Uploads a directory's files over FTP by building one FtpTransfer per file and queuing each as a
 * separate task on the shared NetworkManager executor, so the uploads run in the background in no
 * set order.
 */
package com.selravan.sports.network.ftp;

import com.selravan.sports.network.NetworkManager;

import java.io.File;

public class FtpUploader {
    private final static String encoding = null;
    private static int bufferSize = 4 * 1024;

    public static void uploadInBackground(FtpTransfer task) {
        NetworkManager.getInstance().execute(new FtpUploadTask(task));
    }

    public static void uploadDirectory(File directory) {
        // The argument must be an existing, readable directory: File.list() returns null
        // otherwise, and the loop would throw NullPointerException on files.length.
        String[] files = directory.list();
        String path = directory.getAbsolutePath();
        String extPath = directory.getName() + "/";
        for (int i = 0; i < files.length; i++) {
            String localPath = path + "/" + files[i];
            // The remote path keeps only the directory's own name under /test/: directory
            // /data/logs with file a.txt gives local /data/logs/a.txt and remote /test/logs/a.txt.
            String remotePath = "/test/" + extPath + files[i];
            // Host and port come from the system properties when set, else the defaults; encoding
            // and buffer size come from the class constants, and the two timeouts are passed as
            // 15000 and 30000.
            FtpTransfer task = new FtpTransfer(System.getProperty("sports.ftp.host", "203.0.113.10"), Integer.getInteger("sports.ftp.port", 21), "ftpuser", "FTP_PASSWORD_PLACEHOLDER", localPath, remotePath, encoding, bufferSize, 15000, 30000);
            uploadInBackground(task);
        }
    }
}
