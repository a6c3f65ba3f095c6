/*
 * Runs one Apache FtpServer for the whole process: the server and its port are static, and launch
 * and stop both lock on the class, as isRunning does, so a start and a stop never interleave. A
 * launch on the port already in use returns at once. Any other launch first stops the old server,
 * then builds a listener, enables anonymous logins and registers a single user "anonymous" with
 * write access rooted at home. If building or starting fails, no server is left recorded and
 * launchServer reports false.
 */
package com.calroro.w10launcher.services;

import android.util.Log;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The FTP server (Apache FtpServer): anonymous logins with write access, rooted at the home
 * folder. One server runs at a time.
 */
public class FtpServerService extends AbstractServerService {
    private static final String TAG = "FtpServerService";
    private static FtpServer server;
    /**
     * Port of the server held in server; read only while that server is running.
     */
    private static int serverPort;

    public static synchronized boolean isRunning() {
        return server != null && !server.isStopped();
    }

    @Override
    protected boolean launchServer(int port, File home) {
        synchronized (FtpServerService.class) {
            // Home is not compared: a server running on port 2221 that is asked to serve another
            // folder on 2221 keeps its old root.
            if (isRunning() && serverPort == port) {
                return true;
            }
            // Leaves server null, so if the steps below throw, isRunning reports false.
            stopServer();
            try {
                FtpServerFactory serverFactory = new FtpServerFactory();
                ListenerFactory listenerFactory = new ListenerFactory();
                listenerFactory.setPort(port);
                serverFactory.addListener("default", listenerFactory.createListener());
                ConnectionConfigFactory connectionConfig = new ConnectionConfigFactory();
                connectionConfig.setAnonymousLoginEnabled(true);
                serverFactory.setConnectionConfig(connectionConfig.createConnectionConfig());

                UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
                BaseUser user = new BaseUser();
                user.setName("anonymous");
                user.setHomeDirectory(home.getAbsolutePath());
                List<Authority> authorities = new ArrayList<>();
                authorities.add(new WritePermission());
                // In Apache FtpServer a limit of 0 means no limit, for logins and for transfer
                // rates alike.
                authorities.add(new ConcurrentLoginPermission(0, 0));
                authorities.add(new TransferRatePermission(0, 0));
                user.setAuthorities(authorities);
                userManager.save(user);
                serverFactory.setUserManager(userManager);

                FtpServer ftpServer = serverFactory.createServer();
                ftpServer.start();
                // Recorded only after start succeeded.
                server = ftpServer;
                serverPort = port;
                return true;
            } catch (Exception e) {
                Log.e(TAG, "could not start on port " + port, e);
                return false;
            }
        }
    }

    @Override
    protected void stopServer() {
        synchronized (FtpServerService.class) {
            if (server != null) {
                server.stop();
                server = null;
            }
        }
    }
}
