// Stand-in for Minecraft 1.20.1's RandomSource (net.minecraft.util): only the members westeros_core calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    // create
    static RandomSource m_216327_() {
        Random r = new Random();
        return new RandomSource() {
            public boolean m_188499_() {
                return r.nextBoolean();
            }

            public double m_188500_() {
                return r.nextDouble();
            }

            public int m_188503_(int bound) {
                return r.nextInt(bound);
            }
        };
    }

    // nextBoolean
    boolean m_188499_();

    // nextDouble, in [0, 1)
    double m_188500_();

    // nextInt(bound), in [0, bound)
    int m_188503_(int bound);
}
