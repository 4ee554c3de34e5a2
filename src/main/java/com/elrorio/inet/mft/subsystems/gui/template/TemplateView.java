/*
 * Passive form for an account template: name, username, optional owner, bound keys, email and
 * phone. A presenter fills it through the setters, opens it with setVisible, passing itself as
 * Listener, and afterwards reads isCancelled and getTemplate. User actions arrive as Listener
 * callbacks, and the presenter answers by calling setters back on the view.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import com.elrorio.inet.vfs.AccountTemplate;

public interface TemplateView {
    
    public static interface Listener {
        
        void onSubmit(TemplateView view);
        
        void onCancel(TemplateView view);
        
        void onAddVariable(TemplateView view);
        
        void onOwnerSelected(TemplateView view, boolean selected);
        
        void onKeyListElementChanged(TemplateView view, int selectedIndex);
        
    }
    
    /**
     * TemplateViewPresenter reads isCancelled right after this returns, so an implementation is
     * expected to return only once the user has submitted or cancelled.
     */
    void setVisible(Listener listener);
    
    void setUnvisible();
    
    AccountTemplate getTemplate();
    
    void setTemplate(AccountTemplate customer);
    
    String getName();
    
    void setName(String name);
    
    String getUsername();
    
    void setUsername(String username);
    
    boolean isOwnerSelected();
    
    void setOwnerSelected(boolean ownerSelected);
    
    String getOwner();
    
    void setOwner(String owner);
    
    void setOwnerEnabled(boolean ownerEnabled);
    
    void setOwnerAvailable(boolean available);
    
    String[] getBindedKeys();
    
    void setBindedKeys(String[] bindedKeys);
    
    void selectKeyListElement(int selectedIndex);
    
    String getEmailAddress();
    
    void setEmailAddress(String emailAddress);
    
    String getPhoneCode();
    
    void setPhoneCode(String phoneCode);
    
    String getPhoneNumber();
    
    void setPhoneNumber(String phoneNumber);
    
    boolean isCancelled();
    
    /**
     * The presenter sets this before hiding the view: false on submit, true on cancel.
     */
    void setCancelled(boolean cancelled);
    
    void showBadNameError();
    
    void addVariable(String var);
    
}
