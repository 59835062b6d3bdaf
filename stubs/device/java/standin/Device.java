// Stand-in for the device around the app: it boots the app's server (FeedServer) and the store (StoreService).
package standin;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the device around the app: the network (the app's server and the public IP lookup, both answered by
 * FeedServer on this machine) and the store (StoreService). Each test and the start call boot() before the app runs.
 */
public final class Device {
    public static final int PORT = 18089;
    private static FeedServer server;

    private Device() {
    }

    public static synchronized void boot() {
        // Each Robolectric sandbox loads this class anew; the server and the proxy setting are the JVM's, so the first
        // sandbox starts them and the later ones find them through the system property.
        if (server == null && System.getProperty("http.proxyHost") == null) {
            server = FeedServer.start(PORT);
            // The app's other http calls (checkip.amazonaws.com) go through this proxy to the same server; calls to
            // 127.0.0.1 itself stay direct, as the JVM leaves local addresses out of the proxy by default.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(PORT));
        }
        StoreService.install(RuntimeEnvironment.getApplication());
    }
}
