package t;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Holds four final groups of values (b, c, d, e), a map f and an int a; clone() gives each copy
 * its own groups.
 */
public final class h_2 {
    public final k_2 b;
    public final j_2 c;
    public final i_2 d;
    public final l_2 e;
    public HashMap f;
    public int a;

    /**
     * Fills each group with its starting values: most int fields in layout start at -1, several
     * floats at NaN, and t_3 and u at 0.5.
     */
    public h_2() {
        k_2 dimensions = new k_2();
        dimensions.a = 0;
        dimensions.b = 0;
        dimensions.c = 1.0f;
        dimensions.d = Float.NaN;
        this.b = dimensions;

        j_2 bounds = new j_2();
        bounds.a = -1;
        bounds.b = -1;
        bounds.c = Float.NaN;
        bounds.d = Float.NaN;
        this.c = bounds;

        i_2 layout = new i_2();
        layout.a = false;
        layout.d = -1;
        layout.e = -1;
        layout.f = -1.0f;
        layout.g = -1;
        layout.h = -1;
        layout.i = -1;
        layout.j = -1;
        layout.k = -1;
        layout.l = -1;
        layout.m = -1;
        layout.n = -1;
        layout.o = -1;
        layout.p = -1;
        layout.q = -1;
        layout.r = -1;
        layout.s = -1;
        layout.t_3 = 0.5f;
        layout.u = 0.5f;
        layout.v = null;
        layout.w = -1;
        layout.x = 0;
        layout.y = 0.0f;
        layout.z = -1;
        layout.A = -1;
        layout.B = -1;
        layout.C = -1;
        layout.D = -1;
        layout.E = -1;
        layout.F = -1;
        layout.G = -1;
        layout.H = -1;
        layout.I = -1;
        layout.J = -1;
        layout.K = -1;
        layout.L = -1;
        layout.M = -1;
        layout.N = -1;
        layout.O = -1.0f;
        layout.P = -1.0f;
        layout.Q = 0;
        layout.R = 0;
        layout.S = 0;
        layout.T = 0;
        layout.U = -1;
        layout.V = -1;
        layout.W = -1;
        layout.X = -1;
        layout.Y = 1.0f;
        layout.Z = 1.0f;
        layout.a0 = -1;
        layout.b0 = 0;
        layout.c0 = -1;
        layout.g0 = false;
        layout.h0 = false;
        layout.i0 = true;
        this.d = layout;

        l_2 transform = new l_2();
        transform.a = 0.0f;
        transform.b = 0.0f;
        transform.c = 0.0f;
        transform.d = 1.0f;
        transform.e = 1.0f;
        transform.f = Float.NaN;
        transform.g = Float.NaN;
        transform.h = 0.0f;
        transform.i = 0.0f;
        transform.j = 0.0f;
        transform.k = false;
        transform.l = 0.0f;
        this.e = transform;

        // Every instance starts with its own empty map.
        this.f = new HashMap();
    }

    // Copies the stored layout values into the given layout params.
    public final void a(e_2 params) {
        // Fields are paired by position, not by name. For example, params.x takes N, params.y
        // takes M, params.E takes O and params.D takes P. Keep both sides in step when adding a
        // field.
        i_2 layout = this.d;
        params.d = layout.g;
        params.e = layout.h;
        params.f = layout.i;
        params.g = layout.j;
        params.h = layout.k;
        params.i = layout.l;
        params.j = layout.m;
        params.k = layout.n;
        params.l = layout.o;
        params.p = layout.p;
        params.q = layout.q;
        params.r = layout.r;
        params.s = layout.s;
        params.leftMargin = layout.C;
        params.rightMargin = layout.D;
        params.topMargin = layout.E;
        params.bottomMargin = layout.F;
        params.x = layout.N;
        params.y = layout.M;
        params.u = layout.J;
        params.w = layout.L;
        params.z = layout.t_3;
        params.A = layout.u;
        params.m = layout.w;
        params.n = layout.x;
        params.o = layout.y;
        params.B = layout.v;
        params.P = layout.z;
        params.Q = layout.A;
        params.E = layout.O;
        params.D = layout.P;
        params.G = layout.R;
        params.F = layout.Q;
        params.S = layout.g0;
        params.T = layout.h0;
        params.H = layout.S;
        params.I = layout.T;
        params.L = layout.U;
        params.M = layout.V;
        params.J = layout.W;
        params.K = layout.X;
        params.N = layout.Y;
        params.O = layout.Z;
        params.R = layout.B;
        params.c = layout.f;
        params.a = layout.d;
        params.b = layout.e;
        params.width = layout.b;
        params.height = layout.c;
        // A null f0 leaves the existing params.U untouched rather than clearing it.
        String name = layout.f0;
        if (name != null) {
            params.U = name;
        }
        // Start takes H and end takes G; both run after the four plain margins are set.
        params.setMarginStart(layout.H);
        params.setMarginEnd(layout.G);
        // Called last so it sees every value assigned above.
        params.a();
    }

    /**
     * Builds a fresh instance and copies into its groups field by field, since b, c, d and e are
     * final and cannot be reassigned.
     */
    @Override
    public final Object clone() {
        h_2 copy = new h_2();
        i_2 layout = copy.d;
        i_2 layout2 = this.d;
        layout.a = layout2.a;
        layout.b = layout2.b;
        layout.c = layout2.c;
        layout.d = layout2.d;
        layout.e = layout2.e;
        layout.f = layout2.f;
        layout.g = layout2.g;
        layout.h = layout2.h;
        layout.i = layout2.i;
        layout.j = layout2.j;
        layout.k = layout2.k;
        layout.l = layout2.l;
        layout.m = layout2.m;
        layout.n = layout2.n;
        layout.o = layout2.o;
        layout.p = layout2.p;
        layout.q = layout2.q;
        layout.r = layout2.r;
        layout.s = layout2.s;
        layout.t_3 = layout2.t_3;
        layout.u = layout2.u;
        // v and f0 are assigned directly, so both instances share the same objects.
        layout.v = layout2.v;
        layout.w = layout2.w;
        layout.x = layout2.x;
        layout.y = layout2.y;
        layout.z = layout2.z;
        layout.A = layout2.A;
        layout.B = layout2.B;
        layout.C = layout2.C;
        layout.D = layout2.D;
        layout.E = layout2.E;
        layout.F = layout2.F;
        layout.G = layout2.G;
        layout.H = layout2.H;
        layout.I = layout2.I;
        layout.J = layout2.J;
        layout.K = layout2.K;
        layout.L = layout2.L;
        layout.M = layout2.M;
        layout.N = layout2.N;
        layout.O = layout2.O;
        layout.P = layout2.P;
        layout.Q = layout2.Q;
        layout.R = layout2.R;
        layout.S = layout2.S;
        layout.T = layout2.T;
        layout.U = layout2.U;
        layout.V = layout2.V;
        layout.W = layout2.W;
        layout.X = layout2.X;
        layout.Y = layout2.Y;
        layout.Z = layout2.Z;
        layout.a0 = layout2.a0;
        layout.b0 = layout2.b0;
        layout.c0 = layout2.c0;
        layout.f0 = layout2.f0;
        // The array is duplicated so changes to one instance's d0 never reach the other; null
        // stays null.
        int[] ids = layout2.d0;
        if (ids != null) {
            layout.d0 = Arrays.copyOf(ids, ids.length);
        } else {
            layout.d0 = null;
        }
        layout.e0 = layout2.e0;
        layout.g0 = layout2.g0;
        layout.h0 = layout2.h0;
        layout.i0 = layout2.i0;
        j_2 bounds = copy.c;
        j_2 bounds2 = this.c;
        bounds.a = bounds2.a;
        bounds.b = bounds2.b;
        bounds.d = bounds2.d;
        bounds.c = bounds2.c;
        k_2 dimensions2 = this.b;
        k_2 dimensions = copy.b;
        dimensions.a = dimensions2.a;
        dimensions.c = dimensions2.c;
        dimensions.d = dimensions2.d;
        dimensions.b = dimensions2.b;
        l_2 transform = copy.e;
        l_2 transform2 = this.e;
        transform.a = transform2.a;
        transform.b = transform2.b;
        transform.c = transform2.c;
        transform.d = transform2.d;
        transform.e = transform2.e;
        transform.f = transform2.f;
        transform.g = transform2.g;
        transform.h = transform2.h;
        transform.i = transform2.i;
        transform.j = transform2.j;
        transform.k = transform2.k;
        transform.l = transform2.l;
        // f is not copied; the copy keeps the empty map from its constructor.
        copy.a = this.a;
        return copy;
    }
}
