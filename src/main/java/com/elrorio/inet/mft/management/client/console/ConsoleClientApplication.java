/*
 * Bootstraps the console management client. main registers the Bouncy Castle provider and builds
 * the application. The constructor sets default SSL parameters, creates the launcher and the init
 * handler, installs a shutdown hook, binds itself as the string-lookup handler and fires the init
 * request. Only then does start fire the start request. The order matters because the init request
 * is what creates ConsoleEventHandler, and that object binds the start request in its constructor.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.mft.management.client.ClientLauncher;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.tools.GetStringRequest;
import com.elrorio.util.net.ssl.SSLContextTools;

import java.security.Security;
import java.util.Locale;
import java.util.ResourceBundle;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ConsoleClientApplication extends CommonEventContext implements GetStringRequest.Handler {
   /**
    * Both values are computed once at class load, before main runs, by passing the literal through
    * toXorChars and then xorDecode.
    */
   private static final String sslParameters = xorDecode(toXorChars(""));
   private static final String bundleName = xorDecode(toXorChars(""));

   public static void main(String[] args) throws Exception {
      // The provider is registered before the constructor runs, so it is already present when the
      // SSL defaults are set.
      Security.addProvider(new BouncyCastleProvider());
      new ConsoleClientApplication().start();
   }

   private ConsoleClientApplication() throws Exception {
      SSLContextTools.initDefaultParameters(sslParameters);
      new ClientLauncher(this);
      new InitRequestHandler(this);
      setShutdownHook();
      // Binding happens before the init request fires, so handlers created during init can already
      // resolve string resources through this object.
      bind(GetStringRequest.class, this);
      new InitApplicationRequest(this).fire();
   }

   public void handle(GetStringRequest request) {
      // The bundle is looked up on every request with a fixed English locale, so each request code
      // must be a key of that bundle; ResourceBundle.getString throws MissingResourceException for
      // an unknown key.
      request.setValue(ResourceBundle.getBundle(bundleName, Locale.ENGLISH).getString(request.getCode()));
   }

   private void start() throws Exception {
      new StartApplicationRequest(this).fire();
   }

   private void setShutdownHook() {
      // The hook thread fires ApplicationDisposedEvent on this context when the JVM shuts down,
      // including after System.exit.
      Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownRunnable(this)));
   }

   // XOR-decodes an obfuscated string literal
   private static char[] toXorChars(String s) {
      char[] chars = s.toCharArray();
      // A one-character input gets an extra XOR here, on top of the positional key that xorDecode
      // applies afterwards.
      if(chars.length == 1)
         chars[0] = (char)(chars[0]^58);
      return chars;
   }

   private static String xorDecode(char[] chars) {
      // Each char is XORed in place with one of five keys chosen by index mod 5, so positions 0, 5
      // and 10 share a key; for example index 7 gives 7 % 5 = 2 and uses key 87. The result is
      // interned.
      for(int i = 0, length = chars.length; i < length; i++)
         chars[i] = (char)(chars[i] ^ ((i % 5 == 0) ? 2 : (i % 5 == 1) ? 102 : (i % 5 == 2) ? 87  : (i % 5 == 3) ? 114 : 58));
      return new String(chars).intern();
   }
}
