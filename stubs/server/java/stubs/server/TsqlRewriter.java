// Replacement for the back-office server that can't be had: turns the T-SQL the app sends in
// getjsonresult's extraQuery into SQLite, and names the result columns as the app's SELECT wrote them.
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TsqlRewriter {
    private TsqlRewriter() {
    }

    /** Rewrites one SELECT; anything else (or more than one statement) is refused. */
    static String rewrite(String sql) {
        String s = sql.trim();
        if (s.endsWith(";")) {
            s = s.substring(0, s.length() - 1).trim();
        }
        if (!s.regionMatches(true, 0, "SELECT", 0, 6) || outsideQuotes(s).contains(";")) {
            throw new IllegalArgumentException("only a single SELECT is served");
        }
        s = s.replaceAll("(?i)WITH\\s*\\(\\s*NOLOCK\\s*\\)", "");
        s = s.replaceAll("(?i)[^\\s,(]*\\.dbo\\.", "");
        s = s.replaceAll("\\bL[GV]_(?:FFF|\\d{3})_(?:(?:DD|\\d{2})_)?([A-Z][A-Z0-9_]*)", "$1");
        s = s.replaceAll("(?i)\\bISNULL\\s*\\(", "IFNULL(");
        s = s.replaceAll("(?i)CONVERT\\s*\\(\\s*varchar\\s*,\\s*([^,()]+?)\\s*,\\s*103\\s*\\)", "strftime('%d/%m/%Y', $1)");
        s = s.replaceAll("(?i)CONVERT\\s*\\(\\s*DATETIME\\s*,\\s*('[^']*')\\s*,\\s*10[34]\\s*\\)", "$1");
        s = dateLiterals(s);
        s = crossApply(s);
        Matcher top = Pattern.compile("(?is)^SELECT\\s+TOP\\s*\\(?\\s*(\\d+)\\s*\\)?\\s").matcher(s);
        if (top.find()) {
            s = "SELECT " + s.substring(top.end()) + " LIMIT " + top.group(1);
        }
        return s;
    }

    /** 'dd/MM/yyyy', 'dd.MM.yyyy' and 'yyyy-MM-dd' become 'yyyy-MM-dd 00:00:00', the form dates are stored in. */
    private static String dateLiterals(String s) {
        s = s.replaceAll("'(\\d{2})[./](\\d{2})[./](\\d{4})'", "'$3-$2-$1 00:00:00'");
        return s.replaceAll("'(\\d{4}-\\d{2}-\\d{2})'", "'$1 00:00:00'");
    }

    /**
     * CROSS APPLY (SELECT TOP 1 cols FROM t rest) A becomes
     * JOIN (SELECT rowid AS RID__, cols FROM t) A ON A.RID__ = (SELECT rowid FROM t rest LIMIT 1).
     * The correlated names in rest keep pointing at the outer query.
     */
    private static String crossApply(String s) {
        Matcher m = Pattern.compile("(?i)CROSS\\s+APPLY\\s*\\(").matcher(s);
        while (m.find()) {
            int open = m.end() - 1;
            int close = closing(s, open);
            String inner = s.substring(open + 1, close).trim();
            Matcher alias = Pattern.compile("^\\s*(?:AS\\s+)?([A-Za-z_]\\w*)").matcher(s.substring(close + 1));
            Matcher sel = Pattern.compile("(?is)^SELECT\\s+TOP\\s*\\(?\\s*1\\s*\\)?\\s+(.*?)\\s+FROM\\s+([A-Za-z_]\\w*)\\s+(.*)$").matcher(inner);
            if (!alias.find() || !sel.find()) {
                throw new IllegalArgumentException("CROSS APPLY form not served");
            }
            String a = alias.group(1);
            String join = "JOIN (SELECT rowid AS RID__, " + sel.group(1) + " FROM " + sel.group(2) + ") " + a
                    + " ON " + a + ".RID__ = (SELECT rowid FROM " + sel.group(2) + " " + sel.group(3) + " LIMIT 1)";
            s = s.substring(0, m.start()) + join + s.substring(close + 1 + alias.end());
            m = Pattern.compile("(?i)CROSS\\s+APPLY\\s*\\(").matcher(s);
        }
        return s;
    }

    private static int closing(String s, int open) {
        int depth = 0;
        boolean quoted = false;
        for (int i = open; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')' && --depth == 0) {
                return i;
            }
        }
        throw new IllegalArgumentException("unbalanced parentheses");
    }

    private static String outsideQuotes(String s) {
        return s.replaceAll("'[^']*'", "''");
    }

    /**
     * The label of each item of the outer select list as the app typed it: the alias (quotes
     * dropped), else the name after the last dot. Null where the list has a * (declared names
     * stand) or an item has neither.
     */
    static List<String> labels(String sql) {
        List<String> items = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        int start = -1;
        Matcher sel = Pattern.compile("(?is)^SELECT\\s+(?:DISTINCT\\s+)?").matcher(sql);
        if (!sel.find()) {
            return null;
        }
        start = sel.end();
        for (int i = start; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (quoted) {
                continue;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (depth == 0 && c == ',') {
                items.add(sql.substring(start, i).trim());
                start = i + 1;
            } else if (depth == 0 && sql.regionMatches(true, i, "FROM", 0, 4)
                    && !Character.isJavaIdentifierPart(sql.charAt(i - 1)) && (i + 4 == sql.length() || !Character.isJavaIdentifierPart(sql.charAt(i + 4)))) {
                items.add(sql.substring(start, i).trim());
                break;
            }
        }
        List<String> labels = new ArrayList<>();
        Pattern aliased = Pattern.compile("(?is)^(.*?)(\\s+AS)?\\s+'?([A-Za-z_]\\w*)'?$");
        for (String item : items) {
            if (item.endsWith("*")) {
                return null;
            }
            Matcher a = aliased.matcher(item);
            if (a.matches() && (a.group(2) != null || a.group(1).matches("(?s).*[\\w)']$"))) {
                labels.add(a.group(3));
            } else if (item.matches("[A-Za-z_][\\w.\\s]*")) {
                labels.add(item.substring(item.lastIndexOf('.') + 1).trim());
            } else {
                labels.add(null);
            }
        }
        return labels;
    }
}
