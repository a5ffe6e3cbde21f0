// Stand-in console: starts the host and reads verbs from standard input (see README).
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;

public final class Console {
    private Console() {
    }

    /** Arguments: [run folder] [mod ids to leave out...]. */
    public static void main(String[] args) throws Exception {
        Path runDir = Path.of(args.length > 0 ? args[0] : "run");
        Set<String> without = Set.of(args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[0]);
        Host host = Host.start(runDir, without);
        System.out.println("Server started in " + runDir.toAbsolutePath() + ". Type join NAME to begin, quit to save and stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            System.out.print(host.run(line));
            // Ends on quit, where a Minecraft server console ends on stop; run has already saved
            // by then.
            if (line.trim().equals("quit")) {
                return;
            }
        }
        host.stop();
    }
}
