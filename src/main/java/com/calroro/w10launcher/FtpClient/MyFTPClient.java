/*
 * Wraps one commons-net FTPClient per instance: ftpConnect opens a session and logs in, the
 * directory, listing and upload calls then work on that session, and ftpDisconnect ends it. Every
 * method catches any exception, logs it and returns false, null or an empty array, so callers
 * check results instead of catching. reply is static, so it holds the last reply or error of
 * whichever instance connected most recently.
 */
package com.calroro.w10launcher.FtpClient;

import android.content.Context;
import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The FTP client of the FTP and LAN panels, over commons-net. Logins are anonymous, as the servers
 * of this app (FtpServerService) accept them. Every call runs off the UI thread.
 */
public class MyFTPClient {
    private static final String TAG = "MyFTPClient";
    private static final int TIMEOUT_MS = 10000;

    public FTPClient mFTPClient = new FTPClient();
    /** The server's last reply, or the error that ended the last connection attempt. */
    public static String reply = "";

    public boolean ftpConnect(String host, int port) {
        try {
            // Both timeouts are set before connect, because connect applies the default timeout to
            // the socket it opens; 10000 ms bounds both the connect and later waits for replies.
            mFTPClient.setConnectTimeout(TIMEOUT_MS);
            mFTPClient.setDefaultTimeout(TIMEOUT_MS);
            mFTPClient.connect(host, port);
            reply = mFTPClient.getReplyString();
            // A greeting that is not a 2xx reply returns false without logging in or
            // disconnecting, with reply left holding that greeting.
            if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
                boolean status = mFTPClient.login("anonymous", "anonymous");
                reply = mFTPClient.getReplyString();
                // Binary type avoids line-ending conversion of file data, and passive mode has the
                // client open each data connection to the server.
                mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
                mFTPClient.enterLocalPassiveMode();
                // The login result is returned as it is; a failed login still returns after type
                // and mode were set.
                return status;
            }
        } catch (Exception e) {
            reply = e.toString();
            Log.e(TAG, "could not connect to " + host + ":" + port, e);
        }
        return false;
    }

    public boolean ftpDisconnect() {
        try {
            // Logout and disconnect are caught separately, so a failed logout still lets the
            // socket be closed, and only disconnect's outcome decides the result.
            mFTPClient.logout();
        } catch (Exception e) {
            Log.d(TAG, "logout: " + e);
        }
        try {
            mFTPClient.disconnect();
            return true;
        } catch (Exception e) {
            Log.d(TAG, "disconnect: " + e);
        }
        return false;
    }

    public String ftpGetCurrentWorkingDirectory() {
        try {
            return mFTPClient.printWorkingDirectory();
        } catch (Exception e) {
            Log.e(TAG, "pwd: " + e);
        }
        // Null, not a path, tells the caller the working directory could not be read.
        return null;
    }

    public boolean ftpChangeDirectory(String directory) {
        try {
            return mFTPClient.changeWorkingDirectory(directory);
        } catch (Exception e) {
            Log.e(TAG, "cd " + directory + ": " + e);
        }
        return false;
    }

    /**
     * Lists dir: "file:" + name for each file, "directory:" + name (a 10-character prefix) for
     * each folder.
     */
    public String[] getContentList(String dir) {
        try {
            FTPFile[] files = mFTPClient.listFiles(dir);
            String[] list = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                // For example a folder "docs" gives "directory:docs" and a file "a.txt" gives
                // "file:a.txt"; only isDirectory is checked, so every other entry kind is marked
                // as a file.
                list[i] = (files[i].isDirectory() ? "directory:" : "file:") + files[i].getName();
            }
            return list;
        } catch (Exception e) {
            Log.e(TAG, "list " + dir + ": " + e);
        }
        // On failure an empty array is returned, the same result as an empty folder.
        return new String[0];
    }

    /** Stores the local file srcFilePath as desFileName in the server folder desDirectory. */
    public boolean ftpUpload(String srcFilePath, String desFileName, String desDirectory,
                             Context context) {
        // For example "/pub" and "a.txt" give "/pub/a.txt", and "/pub/" gives the same, with no
        // doubled slash.
        String target = desDirectory.endsWith("/") ? desDirectory + desFileName
                : desDirectory + "/" + desFileName;
        try {
            InputStream in = new FileInputStream(srcFilePath);
            try {
                // Type and mode are set again here so the upload is binary and passive whatever
                // was set on the client since connecting.
                mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
                mFTPClient.enterLocalPassiveMode();
                return mFTPClient.storeFile(target, in);
            } finally {
                // The local stream is closed whether storeFile returns or throws.
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "upload " + srcFilePath + ": " + e);
        }
        return false;
    }
}
