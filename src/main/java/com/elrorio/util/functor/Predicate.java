package com.elrorio.util.functor;

/**
 * A no-arg predicate functor
 *
 *
 */
public abstract class Predicate {
    /**
     * Shared constant instances that ignore all state.
     */
    public static final Predicate TRUE = new Predicate() {
        public boolean evaluate() {
            return true;
        }
    };
    public static final Predicate FALSE = new Predicate() {
        public boolean evaluate() {
            return false;
        }
    };

    public static Predicate not(Predicate predicate) {
        return new Predicate$Not(predicate);
    }

    /**
     * Evaluate this predicate
     *
     * @return test outcome
     */
    public abstract boolean evaluate();

    /**
     * Short-circuit performed, left to right
     *
     * @param predicates predicates to compose with
     * @return new predicate
     */
    public Predicate and(Predicate... predicates) {
        Predicate result = this;
        int count = UnaryPredicate.predicateCount;

        for (Predicate predicate : predicates) {

            // Each step records this as owner and chains onto the previous result. a.and(b, c)
            // gives [a, b, c].
            result = new Predicate$And(this, result, predicate);

            // A nonzero shared switch stops composition after the first argument.
            if (count != 0) {
                break;
            }
        }

        return result;
    }

    /**
     * Short-circuit performed, left to right
     *
     * @param predicates predicates to compose with
     * @return new predicate
     */
    public Predicate or(Predicate... predicates) {
        Predicate result = this;
        int count = UnaryPredicate.predicateCount;

        for (Predicate predicate : predicates) {
            // Unlike and(...), no owner is passed here. a.or(b, c) still flattens to [a, b, c].
            result = new Predicate$Or(result, predicate);

            if (count != 0) {
                break;
            }
        }

        return result;
    }
}
