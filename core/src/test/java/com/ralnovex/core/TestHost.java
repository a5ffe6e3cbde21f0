package com.ralnovex.core;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import standin.Host;

/**
 * Boots the stand-in host the console uses. The mods load once per test JVM (as in one game
 * session); each call starts a new server on a fresh world folder.
 */
public final class TestHost {
    private TestHost() {
    }

    public static Host start() {
        try {
            return Host.start(Files.createTempDirectory("westeros-world"), Set.of());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A new server on the same world folder, as after quit and a new start. */
    public static Host restart(Host host) throws IOException {
        host.stop();
        return Host.start(host.server.getRunDir(), Set.of());
    }
}
