/*
 * Stand-in for the SMS gateway that UteisSMS.smsURL calls, which cannot be had here: a small HTTP
 * server on 127.0.0.1 that takes GET ?usuario=&senha=&to=&mensagem=, checks the user and password
 * against its own settings, appends the message to an outbox file and answers "ok", or an error.
 *
 * Start: java -cp target/classes sms.GatewaySMS [port] [user] [password] [outbox file]
 * (defaults 8025 usuario senha target/sms-outbox.txt, as in WEB-INF/config.properties).
 */
package sms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class GatewaySMS {

    private final HttpServer server;

    public GatewaySMS(int port, final String user, final String password, final Path outbox) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String answer;
            if (!user.equals(query.get("usuario")) || !password.equals(query.get("senha"))) {
                answer = "erro: usuario ou senha";
            } else if (query.get("to") == null || query.get("to").isEmpty()) {
                answer = "erro: numero";
            } else {
                String line = query.get("to") + "\t" + query.get("mensagem") + System.lineSeparator();
                Files.write(outbox, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                answer = "ok";
            }
            reply(exchange, answer);
        });
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void reply(HttpExchange exchange, String answer) throws IOException {
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        GatewaySMS gateway = new GatewaySMS(args.length > 0 ? Integer.parseInt(args[0]) : 8025,
                args.length > 1 ? args[1] : "usuario", args.length > 2 ? args[2] : "senha",
                Paths.get(args.length > 3 ? args[3] : "target/sms-outbox.txt"));
        gateway.start();
        System.out.println("GatewaySMS on 127.0.0.1:" + gateway.getPort());
    }
}
