/*
 * Keeps one process-wide PackageManagerWrapper, built on first request and handed back on every
 * later call.
 */
package emoji;

import android.content.Context;

import common.PackageManagerWrapper;

public final class PackageManagerHolder {
   public static final PackageManagerHolder instance = new PackageManagerHolder();
   /**
    * Null until the first call; within this class it is read and set only under the holder's lock.
    */
   public PackageManagerWrapper packageManagerWrapper = null;

   /**
    * Lazily creates one shared PackageManagerWrapper under the holder's lock, so concurrent first
    * calls still build only one.
    */
   public static PackageManagerWrapper getPackageManagerWrapper(Context context) {
      PackageManagerHolder holder = instance;
      PackageManagerWrapper result;
      synchronized (holder) {
         if (holder.packageManagerWrapper == null) {
            // Uses the application context when there is one, so the wrapper, built once, is not
            // tied to whichever activity or service asked first.
            if (context.getApplicationContext() != null) {
               context = context.getApplicationContext();
            }

            holder.packageManagerWrapper = new PackageManagerWrapper(context, 1);
         }

         result = holder.packageManagerWrapper;
      }

      return result;
   }
}
