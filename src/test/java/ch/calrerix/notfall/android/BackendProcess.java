package ch.calrerix.notfall.android;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Runs the backend stand-in (stubs/Backend.java) on a free port of this machine, on a copy of its
 * data that a test may change, and collects the lines it prints for its requests.
 */
public class BackendProcess {

    public final Path dataDir;
    public final String baseUrl;
    private final Process process;
    private final List<String> requests = new ArrayList<>();

    public BackendProcess() throws IOException {
        this(copyOfData());
    }

    public BackendProcess(Path dataDir) throws IOException {
        this(dataDir, 0);
    }

    /** Runs on the data in the folder, on the port (0: a free one). */
    public BackendProcess(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        process = new ProcessBuilder("java", "stubs/Backend.java", String.valueOf(port), dataDir.toString())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String first = out.readLine();
        if (first == null || !first.contains("http://")) {
            throw new IOException("backend stand-in did not start: " + first);
        }
        baseUrl = first.substring(first.indexOf("http://"));
        Thread pump = new Thread(() -> {
            try {
                String line;
                while ((line = out.readLine()) != null) {
                    synchronized (requests) {
                        requests.add(line);
                    }
                }
            } catch (IOException ignored) {
                // the process ended
            }
        });
        pump.setDaemon(true);
        pump.start();
    }

    private static Path copyOfData() throws IOException {
        Path copy = Files.createTempDirectory("backend");
        Path source = Paths.get("stubs/backend");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, copy.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return copy;
    }

    public int port() {
        return Integer.parseInt(baseUrl.substring(baseUrl.lastIndexOf(':') + 1));
    }

    public String configUrl() {
        return baseUrl + "/config";
    }

    /** The request lines printed so far; waits a moment for the output to arrive. */
    public List<String> requests() throws InterruptedException {
        Thread.sleep(200);
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Whether a request line with the text arrives within five seconds. */
    public boolean received(String part) throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            if (requests().stream().anyMatch(line -> line.contains(part))) {
                return true;
            }
        }
        return false;
    }

    public void stop() {
        process.destroy();
    }
}
