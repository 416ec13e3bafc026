/*
 * Extracts the first argument of a FISCCLC(...) call inside a source string. It cuts from the
 * start of the name through the first closing parenthesis, drops everything up to '(' along with
 * the ')' and any double quotes, then splits on commas.
 */
package com.lanterex.mobile;

public final class FisccClcParser {

    public final String source;

    public FisccClcParser(String source) {
        this.source = source;
    }

    // Returns the first argument of the FISCCLC(...) call in the source.
    public final String extractFisccArgument() {
        // i ends as the count of characters from the F of FISCCLC through the first ')' inclusive,
        // or up to the end of the string if none follows; for FISCCLC("AB",3) it is 15.
        int i = 0;
        int idx = source.indexOf("FISCCLC");
        if (idx != -1) {
            for (int j = idx; j < source.length(); j++) {
                char ch = source.charAt(j);
                i++;
                if (ch == ')') break;
            }
        }
        // When FISCCLC is absent, idx is -1 and i stays 0, so substring(-1, -1) below throws
        // StringIndexOutOfBoundsException.
        int startPos = idx;
        int endPos = idx + i;
        String valF = String.valueOf(startPos) + "," + String.valueOf(endPos);
        String[] posArr = valF.split(",");
        int from = Integer.valueOf(posArr[0]).intValue();
        int to = Integer.valueOf(posArr[1]).intValue();
        String valueFisccclc = source.substring(from, to);
        valueFisccclc = valueFisccclc.substring(valueFisccclc.indexOf('(') + 1);
        valueFisccclc = valueFisccclc.replace(")", "");
        valueFisccclc = valueFisccclc.replace("\"", "");
        // Continuing the example, the cut is FISCCLC("AB",3). After '(' it is "AB",3), and
        // stripping ')' and the quotes leaves AB,3, so AB is returned.
        return valueFisccclc.split(",")[0];
    }
}
