package app.text.builder.outline;

import app.util.ApiEndpoints;

/**
 * String-building helpers shared between callers: a builder started with some text, a server URL
 * built from a path, and text followed by a number.
 */
public class StringBuilders {

    public static StringBuilder create(String text) {
        return new StringBuilder(text);
    }

    /**
     * Appends the current base URL and then path to sb, and returns the whole text.
     */
    public static String toUrl(StringBuilder sb, String path) {
        sb.append(ApiEndpoints.getBaseUrl());
        sb.append(path);
        return sb.toString();
    }

    public static String concat(String text, int value) {
        return text + value;
    }
}
