/*
 * Supplies rule and exception bytes to DomainSuffixMatcher, which calls load() before each read;
 * Default is the singleton Companion.
 */
package net.torvaza;

import okio.ByteString;

public interface SuffixList {
    public static final Companion Default = Companion.instance;

    ByteString getExceptions();

    ByteString getRules();
    public void load();

    final class Companion {
        static final Companion instance = new Companion();

        private Companion() {
        }
    }
}
