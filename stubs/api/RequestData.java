// Stand-in for Google Play services: a request that MultiDispatcher writes into a one-way call.
package api;

import android.os.Parcelable;

public interface RequestData extends Parcelable {
}
