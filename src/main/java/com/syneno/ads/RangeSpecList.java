/*
 * Parses text such as "3, 5:10" into specs that are either a single start value or a start:end
 * pair, and counts how many of each kind were kept. Entries are split on commas, then on colons,
 * with surrounding whitespace ignored, and any parts after the second are dropped. An entry whose
 * start does not parse is skipped, and null or empty text gives an empty list. For example, "3,
 * 5:10, x" keeps [3] and [5,10], with singleCount 1 and pairCount 1.
 */
package com.syneno.ads;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RangeSpecList {
    ArrayList<RangeSpec> specs = new ArrayList();
    int singleCount = 0;
    int pairCount = 0;

    public static RangeSpecList parse(String text) {
        RangeSpecList specList = new RangeSpecList();
        if (!TextUtils.isEmpty(text)) {
            text = text.trim();
            String[] timePeriodStrArr = text.split("\\s*,\\s*");

            for (int timePeriod = 0; timePeriod < timePeriodStrArr.length; ++timePeriod) {
                String[] extremes = timePeriodStrArr[timePeriod].split("\\s*:\\s*");
                RangeSpec rangeSpec = new RangeSpec();
                if (0 < extremes.length) {
                    // -1 marks a missing or unparsable value, so "5:abc" becomes a single spec
                    // with start 5. A literal -1 is indistinguishable from a missing value.
                    rangeSpec.start = parseIntOrDefault(extremes[0], -1);
                    if (1 < extremes.length) {
                        rangeSpec.end = parseIntOrDefault(extremes[1], -1);
                    }
                }

                if (rangeSpec.isValid()) {
                    if (rangeSpec.isSingle()) {
                        ++specList.singleCount;
                    } else if (rangeSpec.isRange()) {
                        ++specList.pairCount;
                    }

                    specList.specs.add(rangeSpec);
                }
            }
        }

        return specList;
    }

    private static int parseIntOrDefault(String text, int defVal) {
        int result;
        try {
            // Any exception, not only a number format error, falls back to defVal.
            result = Integer.parseInt(text.trim());
        } catch (Exception e) {
            result = defVal;
        }

        return result;
    }

    /**
     * Returns the internal list itself, so changes made by callers affect this object.
     */
    public final List<RangeSpec> getSpecs() {
        return this.specs;
    }

    public static class RangeSpec {
        int start = -1;
        int end = -1;

        public int getStart() {
            return this.start;
        }

        public int getEnd() {
            return this.end;
        }

        public boolean isValid() {
            // Validity depends only on start, so every valid spec is exactly one of single or
            // range.
            return this.start != -1;
        }

        public boolean isSingle() {
            return this.start != -1 && this.end == -1;
        }

        public boolean isRange() {
            return this.start != -1 && this.end != -1;
        }
    }
}
