package miroto;

import binder.BinderStub;

/**
 * Wraps an object so it can be handed over a binder interface.
 */
public final class MiroTo extends BinderStub
{
    public final Object wrapped;
    public MiroTo(Object wrapped){
        // Descriptor string and the int passed to the binder base, which decide how the far side
        // recognizes this interface.
        super("com.google.android.gms.dynamic.IObjectWrapper", 1);
        this.wrapped = wrapped;
    }
}
