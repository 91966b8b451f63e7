package com.zentafen.matchapp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts stubs/MatchServer.java once per test JVM on a free port, trusts its certificate, points the
 * JVM's HTTPS proxy at it, and stops it when the JVM exits.
 */
public final class StandIn {
    private StandIn() {
    }

    public static synchronized void start() throws Exception {
        if (System.getProperty("matchserver.port") != null) {
            pointAt(System.getProperty("matchserver.port"));
            return;
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process server = new ProcessBuilder(java, "stubs/MatchServer.java", Integer.toString(port))
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (line == null || !line.startsWith("listening on")) {
            throw new IllegalStateException("stand-in did not start: " + line);
        }
        trustStandIn();
        System.setProperty("matchserver.port", Integer.toString(port));
        pointAt(Integer.toString(port));
    }

    /** Starts MainActivity as LoginActivity does: the session map in the "session" bundle. */
    public static MainActivity openMain(String sessionId) {
        HashMap<String, String> session = new HashMap<String, String>();
        session.put("sessionid", sessionId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("sessionid", session);
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("session", bundle)).setup().get();
    }

    /** Sends the app's HTTPS requests to this port of 127.0.0.1. */
    public static void pointAt(String port) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
    }

    /** Makes HTTPS connections trust the stand-in's certificate, and only it. */
    private static void trustStandIn() throws Exception {
        KeyStore standIn = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/matchserver.p12")) {
            standIn.load(in, "standin".toCharArray());
        }
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("api.sports.example", standIn.getCertificate("api.sports.example"));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** The stand-in's answer to a path of the match API, asked the way the app asks it. */
    public static String get(String path) throws Exception {
        try (InputStream in = new URL("https://api.sports.example/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting");
        }
    }
}
