/*
 * A string pair: StudyPage replaces each occurrence of from with to; both start null.
 */
package app.util;

public class UrlRule {

    public String from;
    public String to;
}
