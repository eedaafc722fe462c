// Stand-in for Google Play services: whether the availability notification was cancelled (the
// launcher names it m0.f.a).
package m0;

import java.util.concurrent.atomic.AtomicBoolean;

public final class f {
    public static final AtomicBoolean a = new AtomicBoolean();
}
