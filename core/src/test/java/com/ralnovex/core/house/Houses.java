package com.ralnovex.core.house;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovex.core.TestHost;

import standin.Host;

/** A fresh world with an op named Staff, and Lords of The North each founding a House. */
final class Houses {
    private Houses() {
    }

    /** Pairs of player and House name, e.g. world("Alice", "Stark", "Bob", "Lannister"). */
    static Host world(String... lordsAndHouses) {
        Host host = TestHost.start();
        host.run("join Staff");
        host.run("op Staff");
        for (int i = 0; i < lordsAndHouses.length; i += 2) {
            host.run("join " + lordsAndHouses[i]);
            as(host, "Staff", "/westeros region set " + lordsAndHouses[i] + " north");
            as(host, lordsAndHouses[i], "/westeros house create " + lordsAndHouses[i + 1]);
        }
        return host;
    }

    /** Runs one line as the named player and returns what that player sees, pending lines first. */
    static String as(Host host, String name, String line) {
        return host.run("as " + name) + host.run(line);
    }

    static void has(String seen, String... lines) {
        for (String line : lines) {
            assertTrue(seen.contains(line), () -> "missing \"" + line + "\" in:\n" + seen);
        }
    }
}
