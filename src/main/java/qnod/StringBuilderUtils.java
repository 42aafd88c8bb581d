/*
 * Starts a StringBuilder holding the given text, used for log messages.
 */
package qnod;

public final class StringBuilderUtils {
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }
}
