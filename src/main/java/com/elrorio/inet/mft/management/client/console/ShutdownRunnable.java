/*
 * Shutdown-hook body. It fires ApplicationDisposedEvent on the application, so the dispose
 * handlers bound there, such as ConsoleEventHandler's, cancel the session worker when the JVM
 * exits.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.application.ApplicationDisposedEvent;

class ShutdownRunnable implements Runnable {
   final ConsoleClientApplication application;

   ShutdownRunnable(ConsoleClientApplication application) {
      this.application = application;
   }

   public void run() {
      new ApplicationDisposedEvent(application).fire();
   }
}
