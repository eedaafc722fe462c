// Stand-in for Google Play services: the package-manager wrapper that EmojiHolder keeps (the code
// names it androidx.emoji2.text.n_2; emoji2 has no such class).
package androidx.emoji2.text;

import android.content.Context;

public final class n_2 {
    public final Context context;

    public n_2(Context context, int kind) {
        this.context = context;
    }
}
