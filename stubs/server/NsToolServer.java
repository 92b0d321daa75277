// Stand-in for the network-lookup page that UserProfile reads (nstool.netease.com, plain HTTP): a page whose
// first line names the info page, and the info page, in GBK, with the asker's IP and where it is. The
// app reaches it through the cloud-config host setting "nstool_netease_com" that AppServer.start sets.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;

public final class NsToolServer {
    final int port;

    NsToolServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        port = server.getAddress().getPort();
        server.createContext("/", exchange -> reply(exchange, "<a href=\"http://127.0.0.1:" + port + "/info\">info</a>"));
        server.createContext("/info", exchange -> reply(exchange, "您的IP地址信息: "
                + exchange.getRemoteAddress().getAddress().getHostAddress() + " local network<br>"));
        server.start();
    }

    private static void reply(HttpExchange exchange, String page) throws java.io.IOException {
        byte[] bytes = page.getBytes(Charset.forName("GBK"));
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
