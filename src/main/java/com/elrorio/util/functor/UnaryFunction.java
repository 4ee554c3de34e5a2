package com.elrorio.util.functor;

/**
 * A unary arg functor: "function object"
 *
 */
public abstract class UnaryFunction<V, R> {
    /**
     * Shown code never reads or writes this field.
     */
    public static int functionCount;

    public static <T, U> UnaryFunction$Constant<T, U> constant(U u) {
        return new UnaryFunction$Constant<>(u);
    }

    /**
     * Evaluate this function with the given arg
     *
     * @param arg arg to evaluate function by
     * @return result of the function
     */
    public abstract R evaluate(V arg);

    /**
     * Compose: then(this(x)) where x is the call target arg
     *
     * @param then function to apply to the result of this function
     * @param <U> return type of <tt>then</tt>
     * @return newly composed function
     */
    public <U> UnaryFunction<V, U> then(UnaryFunction<? super R, ? extends U> then) {
        // The result of this function feeds the argument of then, so f.then(g) computes g(f(x)).
        return new UnaryFunction$Chain<>(this, then);
    }
}
