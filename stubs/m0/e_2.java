// Stand-in for Google Play services: the version of Play services the app is built for (the
// launcher names it m0.e_2.a).
package m0;

public final class e_2 {
    public static final int a = 12451000;
}
