/*
 * Stands in for the licence kill switch GET http://config.example/certificate (MainActivity's
 * certificate request; config.example maps to 127.0.0.1 through stubs/hosts). It always refuses:
 * {"rescode":"0","enable":"false"}, after which the app closes. Run alone: java stubserver.LicenceServer [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

public class LicenceServer {
    public static final int DEFAULT_PORT = 80;
    private final HttpServer http;

    public static void main(String[] args) throws IOException {
        LicenceServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("[LicenceServer] listening on 127.0.0.1:" + s.port() + "/certificate");
    }

    public static LicenceServer start(int port) throws IOException {
        return new LicenceServer(port);
    }

    private LicenceServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 10);
        http.createContext("/certificate", ex -> {
            try {
                Map<String, Object> out = new LinkedHashMap<String, Object>();
                out.put("rescode", "0");
                out.put("enable", "false");
                System.out.println("[LicenceServer] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> refused");
                Web.json(ex, out);
            } finally {
                ex.close();
            }
        });
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }
}
