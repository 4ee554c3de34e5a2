/*
 * Thread whose run hands control to PasswordPolicy.runExpiryCheck, so the account expiry scan runs
 * off the time-event thread; PasswordPolicy starts it as a daemon.
 */
package com.elrorio.inet.mft.security;

class PasswordExpiryThread extends Thread {
    final PasswordPolicy policy;
    
    PasswordExpiryThread(PasswordPolicy policy) {
        super();
        this.policy = policy;
    }
    
    @Override
    public void run() {
        PasswordPolicy.runExpiryCheck(policy);
    }
}
