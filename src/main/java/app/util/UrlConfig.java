/*
 * Holds one shared, replaceable UrlRule that StudyPage applies to its base URLs.
 */
package app.util;

public class UrlConfig {

    public static UrlRule rule = new UrlRule();

    public static UrlRule getRule() {
        return UrlConfig.rule;
    }

}
