/*
 * Holds an action class and a map from parameter name to string value. When built from an action,
 * it finds that class's setters through MethodFinder and has SetterKeyCollector add one key for
 * each setter with a null value, so getParameters lists them before any value is set. The copy
 * constructor takes the class and passes the source map through CollectionTools.copy.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.reflection.IsPublicMethod;
import com.elrorio.util.reflection.MethodFinder;
import com.elrorio.util.reflection.MethodParameterCountEqual;

import java.util.Collection;
import java.util.Map;

public class ActionContext {

    private static final int SET_PREFIX_LENGTH = 3;

    private Class actionClass;
    private Map<String, String> parametersMap;

    /**
     * actionClass stays null here, so toString throws NullPointerException until setActionClass is
     * called.
     */
    public ActionContext() {
        this.actionClass = null;
        this.parametersMap = CollectionTools.newMap();
    }

    public ActionContext(AbstractAction action) {
        this.actionClass = action.getClass();
        this.parametersMap = CollectionTools.newMap();
        createParametersKeys(action);
    }

    public ActionContext(ActionContext actionContext) {
        this.actionClass = actionContext.actionClass;
        this.parametersMap = CollectionTools.copy(actionContext.parametersMap);
    }

    public Class getActionClass() {
        return actionClass;
    }

    public void setActionClass(Class actionClass) {
        Assert.notNull(actionClass);
        this.actionClass = actionClass;
    }

    public Map<String, String> getParametersMap() {
        return parametersMap;
    }

    public void setParametersMap(Map<String, String> parametersMap) {
        this.parametersMap = parametersMap;
    }

    public void setParameter(String key, String value) {
        parametersMap.put(key, value);
    }

    public String getParameter(String key) {
        return parametersMap.get(key);
    }

    /**
     * Returns keys only, including those whose value is still null, in the map's iteration order.
     */
    public String[] getParameters() {
        Collection<String> keys = parametersMap.keySet();
        return keys.toArray(new String[keys.size()]);
    }

    @Override
    public String toString() {
        return actionClass.getName();
    }

    /**
     * Only methods that pass both the IsPublicMethod predicate and the one-parameter predicate
     * reach the collector.
     */
    private void createParametersKeys(AbstractAction action) {
        Algorithms.forEach(MethodFinder.findSetters(action.getClass(),
                new IsPublicMethod().and(new MethodParameterCountEqual(1))), new SetterKeyCollector(this));
    }
}
