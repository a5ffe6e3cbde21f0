// Stand-in for Forge's FMLPaths: CONFIGDIR is a path the host can set (default run/config).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR(Path.of("run", "config"));

    private Path path;

    FMLPaths(Path path) {
        this.path = path;
    }

    public Path get() {
        return path;
    }

    /** Host plumbing: set before the mod's config classes load. */
    public void set(Path value) {
        path = value;
    }
}
