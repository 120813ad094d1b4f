/*
 * Rejects SQL text by throwing UnsafeSqlException when it contains a blacklisted keyword or
 * matches a known injection pattern, and returns normally otherwise. The query is first normalized
 * by stripping comments and quoted literals, collapsing whitespace and upper-casing. It is then
 * checked against the keyword blacklist and after that against the regex list, stopping at the
 * first hit. Strict mode, the default, adds TRUNCATE, ALTER and DROP to the blacklist.
 */
package it.brasabex.mobipos.controllers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckUnsafeQuerySqlite {
  private static final List<String> BASE_BLACKLIST = Arrays.asList(
      "GRANT", "REVOKE", "ATTACH", "DETACH", "PRAGMA", "INTO OUTFILE", "LOAD DATA",
      "CREATE USER", "EXECUTE", "SYSTEM", "INFORMATION_SCHEMA", "--", "#"
  );

  private static final List<String> STRICT_BLACKLIST = Arrays.asList(
      "TRUNCATE", "ALTER", "DROP"
  );

  private static final List<Pattern> INJECTION_PATTERNS = Arrays.asList(
      Pattern.compile("\\bOR\\s+1\\s*=\\s*1\\b", Pattern.CASE_INSENSITIVE),
      Pattern.compile("\\bAND\\s+1\\s*=\\s*1\\b", Pattern.CASE_INSENSITIVE),
      Pattern.compile("\\b1'\\s*OR\\s*'1'\\s*=\\s*'1\\b", Pattern.CASE_INSENSITIVE),
      Pattern.compile("--", Pattern.CASE_INSENSITIVE),
      Pattern.compile("#", Pattern.CASE_INSENSITIVE),
      Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL),
      Pattern.compile("%27", Pattern.CASE_INSENSITIVE),
      Pattern.compile("%23", Pattern.CASE_INSENSITIVE),
      Pattern.compile("%2D%2D", Pattern.CASE_INSENSITIVE),
      Pattern.compile("%3B", Pattern.CASE_INSENSITIVE),
      Pattern.compile(";\\s*(SELECT|INSERT|UPDATE|DELETE|DROP|ALTER)", Pattern.CASE_INSENSITIVE),
      Pattern.compile("%47%52%41%4E%54", Pattern.CASE_INSENSITIVE),
      Pattern.compile("\\bSLEEP\\s*\\(", Pattern.CASE_INSENSITIVE),
      Pattern.compile("\\bBENCHMARK\\s*\\(", Pattern.CASE_INSENSITIVE),
      Pattern.compile("\\bAS\\s+GRANT\\b", Pattern.CASE_INSENSITIVE),
      Pattern.compile("\\bGRANT\\s+[A-Z]+\\s+ON\\b", Pattern.CASE_INSENSITIVE)
  );

  /**
   * Shortcut that always applies strict mode.
   */
  public static void isQuerySafe(String sql) throws UnsafeSqlException {
    isQuerySafe(sql, true);
  }

  public static void isQuerySafe(String sql, boolean strict) throws UnsafeSqlException {
    String normalizedSql = normalizeSql(sql);

    List<String> blacklist = strict ? concatLists(BASE_BLACKLIST, STRICT_BLACKLIST) : BASE_BLACKLIST;
    for (String forbidden : blacklist) {
      // Each character is prefixed with a lazy \s*?, so DROP becomes a pattern that also finds D R
      // O P with spaces between the letters. There is no word boundary, so a keyword is found even
      // inside a longer identifier.
      String patternStr = forbidden.replaceAll(".", "\\\\s*?$0");
      Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
      if (pattern.matcher(normalizedSql).find()) {
        // The exception carries the original, unnormalized query so the log shows what the caller
        // sent.
        throw new UnsafeSqlException(sql, "Query rifiutata: contiene parola vietata " + forbidden);
      }
    }

    for (Pattern pattern : INJECTION_PATTERNS) {
      Matcher matcher = pattern.matcher(normalizedSql);
      if (matcher.find()) {
        throw new UnsafeSqlException(sql, "Query rifiutata: pattern sospetto " + pattern);
      }
    }
  }

  /**
   * Line comments are removed only up to the end of their line, because the dot does not match
   * newlines. Single- and double-quoted contents are dropped entirely, so keywords written inside
   * literals are never checked.
   */
  private static String normalizeSql(String sql) {
    return sql
        .replaceAll("--.*", "")
        .replaceAll("#.*", "")
        .replaceAll("/\\*.*?\\*/", "")
        .replaceAll("'([^']|'')*'", "")
        .replaceAll("\"([^\"]|\"\")*\"", "")
        .replaceAll("\\s+", " ")
        .trim()
        .toUpperCase();
  }

  /**
   * Builds a new list through an anonymous ArrayList initializer, leaving both input lists
   * unchanged.
   */
  private static List<String> concatLists(List<String> list1, List<String> list2) {
    return new ArrayList<String>() {{
      addAll(list1);
      addAll(list2);
    }};
  }

  public static class UnsafeSqlException extends Exception {
    private final String sql;

    public UnsafeSqlException(String sql, String message) {
      super(message);
      this.sql = sql;
    }

    /**
     * Formats the message and the original query as two lines followed by a blank line.
     */
    public String getLog() {
      String log = "BLOCCATA - " + getMessage() + "\n";
      log += "Query: " + sql + "\n";
      log += "\n";
      return log;
    }
  }
}
