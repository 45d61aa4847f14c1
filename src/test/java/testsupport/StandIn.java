package testsupport;

import java.nio.file.Path;

import standin.server.StandInServer;

/** Starts the server stand-in on a free loopback port and points the app at it (the snappii.server.url setting). */
public final class StandIn {

    private StandIn() {
    }

    public static StandInServer start() throws Exception {
        return point(new StandInServer());
    }

    /** A stand-in serving the data of another folder (e.g. a test's own appinfo.json / config.json). */
    public static StandInServer start(Path dataDir) throws Exception {
        return point(new StandInServer(dataDir));
    }

    private static StandInServer point(StandInServer server) throws Exception {
        server.start(0);
        System.setProperty("snappii.server.url", server.url());
        return server;
    }
}
