/*
 * Builds the SuffixList that DomainSuffixMatcher's shared instance is constructed with, taking the
 * Default companion as receiver.
 */
package net.torvaza;

import s4.n_2;

public abstract class SuffixListFactory {
    public static final SuffixList createSuffixList(SuffixList.Companion $this$createSuffixList) {
        n_2.e($this$createSuffixList, "<this>");
        return new j5.a_2(null, 1, null);
    }
}
