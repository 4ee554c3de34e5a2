/*
 * Contract for getting an AccountTemplate from the user, either blank or from an existing one;
 * CancelledException reports that the user backed out.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import com.elrorio.inet.vfs.AccountTemplate;

public interface TemplatePresenter {
    
    AccountTemplate createTemplate() throws CancelledException;
    
    AccountTemplate editTemplate(AccountTemplate customer) throws CancelledException;
    
    class CancelledException extends Exception { }
    
}
