/*
 * Finds the registrable part of a host name from suffix rules held as newline-separated byte
 * strings. registrableDomain converts the name with IDN.toUnicode, breaks it into labels with
 * splitDomain and asks findRules for the best rule. findRules runs a plain, a wildcard and an
 * exception lookup, each through RuleSearcher's binary search, which needs the rule bytes sorted.
 * SuffixList.load() is called at the start of every lookup. One shared instance built from the
 * default SuffixList is exposed through getInstance.
 */
package net.torvaza;

import e4.o_2;

import java.net.IDN;
import java.util.List;

import m5.g_2;

import s4.h_2;
import s4.n_2;

import z4.f_2;

public final class DomainSuffixMatcher {

    /**
     * Stateless searcher shared by every lookup; findRule takes it as its first argument.
     */
    public static final RuleSearcher Companion = new RuleSearcher(null);
    private static final g_2 wildcard = g_2.v.d((byte) '*');
    private static final List defaultRules = o_2.d("*");
    /**
     * Built during class initialization from the default SuffixList; both getInstance and
     * RuleSearcher.getOuter return it.
     */
    private static final DomainSuffixMatcher instance = new DomainSuffixMatcher(SuffixListFactory.createSuffixList(SuffixList.Default));
    private final SuffixList suffixList;

    public DomainSuffixMatcher(SuffixList publicSuffixList) {
        n_2.e(publicSuffixList, "publicSuffixList");
        this.suffixList = publicSuffixList;
    }

    public static final DomainSuffixMatcher getInstance() {
        return instance;
    }

    /**
     * Returns the winning rule as a list whose size registrableDomain compares with the label
     * count; a first element that starts with '!' marks an exception.
     */
    private final List findRules(List labels) {
        this.suffixList.load();
        int size = labels.size();
        g_2[] labelsBuffer = new g_2[size];
        for (int i = 0; i < size; i++) {
            labelsBuffer[i] = g_2.v.c((String) labels.get(i));
        }
        String rule = null;
        String exceptionRule = null;
        String exception = null;


        // labelIndex 0 asks for a rule covering every label, 1 for all but the first, and so on,
        // so the first hit spans the most labels. For three labels it tries all three, then the
        // last two, then the last one.
        int labelIndex = 0;
        while (true) {
            if (labelIndex >= size) {
                break;
            }
            rule = RuleSearcher.findRule(DomainSuffixMatcher.Companion, this.suffixList.getRules(), labelsBuffer, labelIndex);
            if (rule != null) {
                break;
            }
            labelIndex++;
        }

        // Try again with each leading label replaced by the wildcard
        wildcardSearch:
        if (size > 1) {
            // Works on a copy so the exception search below still sees the real labels.
            // Replacements accumulate, but each search starts at index, so only the label just
            // replaced takes part in the comparison; the last label is never replaced.
            g_2[] labelsBuffer2 = labelsBuffer.clone();
            int max = labelsBuffer2.length - 1;
            for (int index = 0; index < max; index++) {
                labelsBuffer2[index] = wildcard;

                String w = Companion.findRule(DomainSuffixMatcher.Companion, this.suffixList.getRules(), labelsBuffer2, index);
                if (w != null) {
                    exceptionRule = w;
                    break wildcardSearch;
                }
            }
        }

        // Exceptions are only looked up once a wildcard rule matched
        if (exceptionRule != null) {
            // Checks start positions from the first label to the second-to-last against the
            // exception rules, using the original labels, and keeps the first hit.
            int maxIndex = size - 1;
            for (int j = 0; j < maxIndex; j++) {
                String found = RuleSearcher.findRule(DomainSuffixMatcher.Companion, this.suffixList.getExceptions(), labelsBuffer, j);
                if (found != null) {
                    exception = found;
                    break;
                }
            }
        }

        // An exception wins outright and comes back with its '!' prefix.
        if (exception != null) {
            return A4.n_2.x0("!" + exception, new char[]{'.'}, false, 0, 6, (Object) null);
        }
        // With neither a plain nor a wildcard match, the one-entry default list is returned.
        if (rule == null && exceptionRule == null) {
            return defaultRules;
        }
        List rules;
        if (rule == null) {
            rules = o_2.j();
        } else {

            List l = A4.n_2.x0(rule, new char[]{'.'}, false, 0, 6, (Object) null);
            rules = l != null ? l : o_2.j();
        }
        List finalRule;
        if (exceptionRule == null) {
            finalRule = o_2.j();
        } else  {

            List l1 = A4.n_2.x0(exceptionRule, new char[]{'.'}, false, 0, 6, (Object) null);
            finalRule = l1 != null ? l1 : o_2.j();
        }
        // The list with more elements wins; on equal sizes the wildcard list is returned because
        // the test is strict.
        return rules.size() > finalRule.size() ? rules : finalRule;
    }

    private final List splitDomain(String domain) {
        List list = A4.n_2.x0(domain, new char[]{'.'}, false, 0, 6, (Object) null);
        return n_2.a(o_2.N(list), "") ? o_2.C(list, 1) : list;
    }

    /**
     * Returns null when the whole name is itself covered by a non-exception rule.
     */
    public final String registrableDomain(String domain) {
        n_2.e(domain, "domain");
        String unicode = IDN.toUnicode(domain);
        n_2.b(unicode);
        List split = this.splitDomain(unicode);
        List rules = this.findRules(split);
        if (split.size() == rules.size() && ((String) rules.get(0)).charAt(0) != '!') {
            return null;
        }
        // Example: four labels and a one-element plain rule give 4 - (1 + 1) = 2, while a
        // two-element exception list gives 4 - 2 = 2.
        int suffixSize = ((String) rules.get(0)).charAt(0) == '!' ? split.size() - rules.size() : split.size() - (rules.size() + 1);
        // The result comes from a second split of the original domain argument, not of its Unicode
        // form.
        return f_2.j(f_2.g(o_2.A(splitDomain(domain)), suffixSize), ".", null, null, 0, null, null, 62, null);
    }

    public static final class RuleSearcher {
        public RuleSearcher(h_2 defaultConstructorMarker) {
            this();
        }

        /**
         * Static entry point that forwards to the searcher's private search.
         */
        public static final String findRule(RuleSearcher searcher, g_2 utf8RuleBytes, g_2[] domainLabelBytes, int offset) {
            return searcher.search(utf8RuleBytes, domainLabelBytes, offset);
        }

        // Binary search over the newline-separated rules
        private String search(g_2 utf8RuleBytes, g_2[] domainLabelBytes, int labelIndex) {
            // low and high are byte offsets into the rule block, not rule indexes; each round
            // lands on an arbitrary byte and widens to the whole rule around it.
            int utf8RuleSize = utf8RuleBytes.E();
            int low = 0;

            int high = utf8RuleSize;
            while (low < high) {
                int currentRuleEnd = (low + high) / 2;
                // Walks back from the midpoint to the byte 10 before it, or to -1 at the very
                // start, so currentRuleStart is the first byte of a rule.
                while (true) {
                    if (currentRuleEnd <= -1) {
                        break;
                    } else if (utf8RuleBytes.k(currentRuleEnd) == 10) {
                        break;
                    } else {
                        currentRuleEnd--;
                    }
                }
                int currentRuleStart = currentRuleEnd + 1;
                int currentRuleLength = 1;
                // Scans forward to the next byte 10, which requires every rule, the last one
                // included, to be followed by one. The scan starts one byte in, so no rule is
                // treated as empty.
                while (utf8RuleBytes.k(currentRuleStart + currentRuleLength) != 10) {
                    currentRuleLength++;
                }
                int currentRuleEnd1 = currentRuleStart + currentRuleLength;
                int currentRuleBytesToCompare = currentRuleEnd1 - currentRuleStart;
                int brIndex = labelIndex;
                boolean verbatimOnly = false;
                int rulePatternIndex = 0;
                int ruleIndex = 0;
                int compareResult = 0;
                // Compares the labels from labelIndex onward against the rule, one byte at a time.
                // When a label runs out and more labels follow, verbatimOnly makes the next
                // label-side byte 46 and rulePatternIndex -1, so the following increment lands on
                // position 0 of the next label. A difference, the end of the rule or the end of
                // the last label stops the loop.
                while (true) {
                    int currentByte;
                    if (verbatimOnly) {
                        verbatimOnly = false;
                        currentByte = (int) 46;
                    } else {
                        int i = (int) W4.h_2.b(domainLabelBytes[brIndex].k(rulePatternIndex), 255);
                        currentByte = i;
                    }
                    int domainByte = (int) W4.h_2.b(utf8RuleBytes.k(currentRuleStart + ruleIndex), 255);
                    compareResult = currentByte - domainByte;
                    if (compareResult != 0) {
                        break;
                    }
                    ruleIndex++;
                    rulePatternIndex++;
                    if (ruleIndex == currentRuleBytesToCompare) {
                        break;
                    }
                    if (domainLabelBytes[brIndex].E() != rulePatternIndex) {
                        continue;
                    }
                    if (brIndex == domainLabelBytes.length - 1) {
                        break;
                    } else {
                        brIndex++;
                        verbatimOnly = true;
                        rulePatternIndex = -1;
                    }
                }
                // A positive result means the labels sort after this rule, so low moves past its
                // closing byte 10; a negative result moves high down to currentRuleEnd.
                if (compareResult >= 0) {
                    if (compareResult > 0) {
                        low = currentRuleEnd1 + 1;
                    } else {
                        // With an equal prefix, the rule matches only if both sides have the same
                        // number of bytes left. More label bytes left means the labels sort after
                        // the rule, and more rule bytes left means before; for example, 3 label
                        // bytes left against 0 rule bytes moves low up.
                        int ruleBytesLeft = currentRuleBytesToCompare - ruleIndex;
                        int labelBytesLeft = domainLabelBytes[brIndex].E() - rulePatternIndex;
                        int labelsIndex = brIndex + 1;
                        int length = domainLabelBytes.length;
                        for (int i = labelsIndex; i < length; i++) {
                            labelBytesLeft += domainLabelBytes[i].E();
                        }
                        if (labelBytesLeft >= ruleBytesLeft) {
                            if (labelBytesLeft <= ruleBytesLeft) {

                                return utf8RuleBytes.H(currentRuleStart, currentRuleBytesToCompare + currentRuleStart).G(A4.d_2.b);
                            }
                            low = currentRuleEnd1 + 1;
                        } else {
                            high = currentRuleEnd;
                        }
                    }
                } else {
                    high = currentRuleEnd;
                }
            }
            return null;
        }

        /**
         * Accessor for the shared matcher instance.
         */
        public final DomainSuffixMatcher getOuter() {
            return DomainSuffixMatcher.getInstance();
        }

        private RuleSearcher() {
        }
    }
}
