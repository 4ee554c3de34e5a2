/*
 * Contract for asking the user to pick one name from a given set of variables, with the result or
 * a cancel reported to a Listener.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

public interface VariablePresenter {
    
    void selectVariable(Listener listener, String ... variables);
    
    public static interface Listener {
        
        void onCompleted(VariablePresenter presenter, String variable);
        
        void onCancelled(VariablePresenter presenter);
        
    }
    
}
