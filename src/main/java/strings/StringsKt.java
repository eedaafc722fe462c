package strings;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public abstract class StringsKt {

    /**
     * Returns the text after the last '.', or the whole string when it has no dot. A trailing dot
     * gives "", and "a.b.c" gives "c".
     */
    public static String substringAfterLastDot(@NotNull String $this$substringAfterLast) {
        Intrinsics.checkNotNullParameter($this$substringAfterLast, "<this>");
        // Both null checks test the same argument; the second label does not name a separate
        // parameter.
        Intrinsics.checkNotNullParameter($this$substringAfterLast, "missingDelimiterValue");
        int sourceString = $this$substringAfterLast.lastIndexOf('.', $this$substringAfterLast.length() - 1);
        String result;
        if (sourceString == -1) {
            result = $this$substringAfterLast;
        } else {
            result = $this$substringAfterLast.substring(sourceString + 1, $this$substringAfterLast.length());
            Intrinsics.checkNotNullExpressionValue(result, "this as java.lang.String\u2026ing(startIndex, endIndex)");
        }

        return result;
    }
}
