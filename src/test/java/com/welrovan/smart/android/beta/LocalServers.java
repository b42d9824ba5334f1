package com.welrovan.smart.android.beta;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the replacement servers named in stubs/servers/servers.txt (a line: script port host...) on 127.0.0.1 and points
 * each named host at its server through the {@code host.<name>} settings that HostSettings reads.
 */
public final class LocalServers {

    private static final List<Process> started = new ArrayList<>();

    private LocalServers() {
    }

    /** Starts the servers, and so sets the host settings, before the first test of a JVM creates the Application. */
    public static final class Starter extends RunListener {
        @Override
        public void testRunStarted(Description description) throws Exception {
            start();
        }
    }

    public static synchronized void start() throws IOException, InterruptedException {
        if (!started.isEmpty()) return;
        File dir = new File("stubs/servers");
        File list = new File(dir, "servers.txt");
        if (!list.exists()) return;
        try (BufferedReader reader = new BufferedReader(new FileReader(list))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length < 3 || parts[0].startsWith("#")) continue;
                int port = Integer.parseInt(parts[1]);
                if (!listening(port)) {
                    Process process = new ProcessBuilder("python3", parts[0], parts[1])
                            .directory(dir).redirectErrorStream(true)
                            .redirectOutput(new File(System.getProperty("java.io.tmpdir"), parts[0] + ".log")).start();
                    started.add(process);
                    for (int i = 0; i < 100 && !listening(port); i++) Thread.sleep(50);
                }
                for (int i = 2; i < parts.length; i++) {
                    System.setProperty("host." + parts[i], "http://127.0.0.1:" + port);
                }
            }
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> started.forEach(Process::destroy)));
    }

    /** Runs the main looper, where the servers' answers land, until the check holds; fails after a minute. */
    public static void waitFor(BooleanSupplier check) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!check.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Gives the active network Wi-Fi, or takes every transport away, for the app's network checks. */
    public static void setWifi(Context context, boolean connected) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (connected) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private static boolean listening(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
