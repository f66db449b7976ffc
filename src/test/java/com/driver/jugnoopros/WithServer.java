package com.driver.jugnoopros;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubserver.StubServer;

/**
 * Each test runs against a fresh stand-in server and a fresh app state (TestApp.start).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {
    protected StubServer server;

    @Before
    public void startServer() {
        server = TestApp.start();
    }

    /**
     * The operator changes a setting: the server starts again from the seed with one text replaced.
     */
    protected void restartServerWith(String seedText, String replacement) throws IOException {
        server.stop();
        Path seed = Files.createTempFile("seed", ".json");
        Files.write(seed, new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)
                .replaceFirst(seedText, replacement).getBytes(StandardCharsets.UTF_8));
        server = StubServer.start(0, seed);
        System.setProperty("server.url", server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
