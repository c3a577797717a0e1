package net.torvaza;

import m5.g_2;

public interface SuffixList {
    public static final Companion Default = Companion.instance;

    g_2 getExceptions();

    g_2 getRules();
    public void load();

    final class Companion {
        static final Companion instance = new Companion();

        private Companion() {
        }
    }
}
