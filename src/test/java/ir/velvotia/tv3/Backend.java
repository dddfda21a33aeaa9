package ir.velvotia.tv3;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;

/**
 * Test helper: starts the backend stand-in (stubs/backend/server.py) once for the test JVM, stops
 * it when the JVM ends, and calls its control paths. It listens on the address that the hosts file
 * (-Djdk.net.hosts.file) gives the app's host names.
 */
public final class Backend {
    private static Process process;
    private static String address;

    public static synchronized void start() throws Exception {
        if (address == null) {
            address = InetAddress.getByName("api.service.example").getHostAddress();
        }
        if (process == null && !listening()) {
            process = new ProcessBuilder("python3", new File("stubs/backend/server.py").getAbsolutePath(), address)
                    .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (int i = 0; i < 200 && !listening(); i++) {
                Thread.sleep(50);
            }
        }
        control("POST", "reset");
    }

    private static boolean listening() {
        try (Socket ignored = new Socket(address, 443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** What the stand-in holds now (users, sms, reports, ...), as JSON text. */
    public static String state() throws Exception {
        return control("GET", "state");
    }

    /** Calls a control path, e.g. ("GET", "sms/0912...") and returns the answer's body. */
    public static String control(String method, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + address + "/_control/" + path).openConnection();
        connection.setRequestMethod(method);
        int status = connection.getResponseCode();
        InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        Scanner scanner = body == null ? null : new Scanner(body, "UTF-8").useDelimiter("\\A");
        String text = scanner != null && scanner.hasNext() ? scanner.next() : "";
        if (status >= 400) {
            throw new IllegalStateException(path + ": " + status + " " + text);
        }
        return text;
    }
}
