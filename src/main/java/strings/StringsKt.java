/*
 * Holds a string helper that returns the part after the last dot.
 */
package strings;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public abstract class StringsKt {

    /**
     * Returns the text after the last '.', or the whole text when there is none: "a.b.c" gives
     * "c", "abc." gives "", and "" comes back unchanged. Both null checks test the same argument.
     */
    public static String substringAfterLastDot(@NotNull String text) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        Intrinsics.checkNotNullParameter(text, "missingDelimiterValue");
        int dotIndex = text.lastIndexOf('.', text.length() - 1);
        String result;
        if (dotIndex == -1) {
            result = text;
        } else {
            result = text.substring(dotIndex + 1, text.length());
            Intrinsics.checkNotNullExpressionValue(result, "this as java.lang.String\u2026ing(startIndex, endIndex)");
        }

        return result;
    }
}
