/*
 * For each setter Method it receives, adds a key made of the method name minus its first three
 * characters, with a null value; for example, setPath gives the key Path.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.functor.UnaryProcedure;

import java.lang.reflect.Method;

class SetterKeyCollector extends UnaryProcedure<Method> {

    final ActionContext context;

    SetterKeyCollector(ActionContext context) {
        this.context = context;
    }

    @Override
    public void evaluate(Method object) {
        // strip the three-letter setter prefix
        String key = object.getName().substring(3);
        context.getParametersMap().put(key, null);
    }
}
