// Stands in for the outside local video cache library (package com.media.cache): its local proxy,
// written from the player's callers in this project.
package com.media.cache;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Serves the cache folder's files over HTTP on 127.0.0.1 (the platform player reads HLS only from
 * an HTTP URL), one thread per request.
 */
class LocalProxyServer extends Thread {
    private final ServerSocket mSocket;

    LocalProxyServer() throws IOException {
        mSocket = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
        start();
    }

    int getPort() {
        return mSocket.getLocalPort();
    }

    @Override
    public void run() {
        while (true) {
            try {
                final Socket socket = mSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            // "GET /<folder>/<file> HTTP/1.1"
            String path = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine().split(" ")[1];
            File file = new File(CacheManager.getCacheDir(), path);
            // A segment still downloading gets its name only when complete: wait up to 30 s for it.
            for (int i = 0; !path.contains("..") && !file.isFile() && i < 300; i++) {
                Thread.sleep(100);
            }
            OutputStream out = s.getOutputStream();
            if (path.contains("..") || !file.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                return;
            }
            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + file.length() + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            try (InputStream in = new FileInputStream(file)) {
                HlsCacheTask.copy(in, out);
            }
        } catch (Exception e) {
            Log.w("LocalProxyServer", "request failed", e);
        }
    }
}
