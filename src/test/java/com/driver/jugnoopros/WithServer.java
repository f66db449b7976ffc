package com.driver.jugnoopros;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @After
    public void stopServer() {
        server.stop();
    }
}
