package it.brasabex.mobipos.devices;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: one device stand-in of stubs/ run as a subprocess on 127.0.0.1 (java source launcher; ArgenteaSSA with
 * the tests' class path), waited for until its port answers, its out file read back, destroyed by the test.
 */
public final class StandIn {

    public final int port;
    private final Process process;
    private final File out;
    private final File log;

    private StandIn(int port, Process process, File out, File log) {
        this.port = port;
        this.process = process;
        this.out = out;
        this.log = log;
    }

    public static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /** Starts stubs/{source} with arguments port, out file, extra; waits (bounded) until its TCP port accepts. */
    public static StandIn start(String source, int port, String... extra) throws Exception {
        File out = File.createTempFile("standin", ".out");
        out.delete();
        List<String> args = new ArrayList<>(Arrays.asList(String.valueOf(port), out.getPath()));
        args.addAll(Arrays.asList(extra));
        return launch(source, port, out, args);
    }

    /**
     * The shop's cloud (stubs/cloud/CloudServer.java, arguments port and seed file) on a free port, seeded from the JSON
     * given (null: empty); the requests it received are in its console.
     */
    public static StandIn cloud(String seed) throws Exception {
        int port = freePort();
        List<String> args = new ArrayList<>(Arrays.asList(String.valueOf(port)));
        if (seed != null) {
            File file = File.createTempFile("cloud", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), seed.getBytes(StandardCharsets.UTF_8));
            args.add(file.getPath());
        }
        return launch("cloud/CloudServer.java", port, File.createTempFile("standin", ".out"), args);
    }

    private static StandIn launch(String source, int port, File out, List<String> args) throws Exception {
        File log = File.createTempFile("standin", ".log");
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "stubs/" + source));
        if (source.equals("terminals/ArgenteaSSA.java")) // it uses the library's classes; a class path slows the others' start
            cmd.addAll(1, Arrays.asList("-cp", System.getProperty("java.class.path")));
        cmd.addAll(args);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
        StandIn standIn = new StandIn(port, p, out, log);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            if (!p.isAlive()) {
                throw new IllegalStateException(source + " ended: " + standIn.console());
            }
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", port), 500);
                return standIn;
            } catch (IOException notYet) {
                Thread.sleep(200);
            }
        }
        standIn.stop();
        throw new IllegalStateException(source + " did not open port " + port + ": " + standIn.console());
    }

    /** Types a line on the stand-in's console (its stdin), as one standing at the device would. */
    public void type(String line) throws IOException {
        process.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().flush();
    }

    /** What the stand-in wrote to its out file so far. */
    public String out() throws IOException {
        return out.exists() ? new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** What it printed to its console. */
    public String console() throws IOException {
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    public void stop() throws InterruptedException {
        process.destroy();
        if (!process.waitFor(5, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
        }
        out.delete();
        log.delete();
    }
}
