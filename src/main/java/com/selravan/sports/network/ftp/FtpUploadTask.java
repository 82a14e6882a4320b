/*
 * Runnable wrapper that runs one FtpTransfer's upload on whatever thread executes it.
 */
package com.selravan.sports.network.ftp;

public class FtpUploadTask implements Runnable {
    private FtpTransfer task;

    public FtpUploadTask(FtpTransfer task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.upload();
    }
}
