package unnamed;

import kotlin.jvm.internal.Lambda;

// Stand-in for kotlin's Lambda, under the app's name: a function object with its arity.
public abstract class AbstractFactory extends Lambda<Object> {
    public AbstractFactory(int arity) {
        super(arity);
    }
}
