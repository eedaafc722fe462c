package emoji;

import android.content.Context;

import androidx.emoji2.text.n_2;

public final class EmojiHolder {
   public static final EmojiHolder instance = new EmojiHolder();
   public n_2 emojiCompat = null;

   /**
    * Lazily creates one shared n_2 under the holder's lock, so concurrent first calls still build
    * only one.
    */
   public static n_2 getEmojiCompat(Context context) {
      EmojiHolder holder = instance;
      n_2 result;
      synchronized (holder) {
         if (holder.emojiCompat == null) {
            // Prefers the application context so the long-lived singleton does not keep an
            // activity alive; falls back to the given context when it is null.
            if (context.getApplicationContext() != null) {
               context = context.getApplicationContext();
            }

            holder.emojiCompat = new n_2(context, 1);
         }

         result = holder.emojiCompat;
      }

      return result;
   }
}
