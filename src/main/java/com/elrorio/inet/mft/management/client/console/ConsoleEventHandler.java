/*
 * Runs the interactive console session. On the start request it builds a connection context over a
 * console connection, stores a ConnectionRouter in a session attribute, registers each Command
 * under its upper-cased name, binds itself for every console event type and runs the session on a
 * non-daemon thread. Each command event runs a management task synchronously (list domains,
 * statistics, start or stop all or one domain) and answers with a localized MessageEvent sent
 * through the session. Dispose cancels the worker. Quit tells the server, closes the console and
 * exits the JVM.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ConnectionEventHandler2;
import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEventData;
import com.elrorio.inet.ExchangeEventHandler;
import com.elrorio.inet.HandledEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.NotifyEvent;
import com.elrorio.inet.ObjectEvent;
import com.elrorio.inet.ServiceEvent;
import com.elrorio.inet.SessionEvent;
import com.elrorio.inet.SessionTask;
import com.elrorio.inet.NamedEvent;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.GetDomainsTask;
import com.elrorio.inet.mft.management.GetStatistics;
import com.elrorio.inet.mft.management.StartDomain;
import com.elrorio.inet.mft.management.StartDomains;
import com.elrorio.inet.mft.management.StopDomain;
import com.elrorio.inet.mft.management.StopDomains;
import com.elrorio.inet.mft.management.client.ConnectionOpenedEvent;
import com.elrorio.inet.mft.management.client.ConnectionRequestEvent;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ConsoleEventHandler implements StartApplicationRequest.Handler, ApplicationDisposedEvent.Handler, MessageHandler, ExchangeEventHandler, ConnectionEventHandler2, InfoEventHandler, HelpEventHandler, ConsoleHandler, StringParamEventHandler, HandlerListEventHandler, QuitEventHandler, StartDomainsEventHandler, StopDomainsEventHandler, StartDomainEventHandler, StopDomainEventHandler {
   /**
    * Entries are read by position everywhere: index 0 is the list separator, 2 the logger name, 10
    * the user-list separator, and the rest are StringResource keys or log messages. Reordering the
    * static initializer changes every lookup.
    */
   private static final String[] strings;
   /**
    * Shared by all instances. registerHandlers stores each entry by name, and onHandlerList lists
    * their descriptions in this array order.
    */
   private static final Command[] handlers;
   private final EventContext context;
   private final Logger logger;
   /**
    * The session attribute key under which installSessionStore puts the ConnectionRouter that the
    * ServiceEvent and ConnectionEventData handlers read back.
    */
   private static final String attributeKey = decryptString(toCharBuffer(""));
   /**
    * Set by the start handler and cleared on dispose, so it is null before start and after
    * dispose.
    */
   private SessionTask worker;

   static {
      strings = new String[] {decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer(""))};
      handlers = new Command[] {new ListDomainsCommand(), new StatisticsCommand(), new HelpCommand(), new QuitCommand(), new StartDomainsCommand(), new StartDomainCommand(), new StopDomainsCommand(), new StopDomainCommand()};
   }

   public ConsoleEventHandler(EventContext context) {
      Assert.notNull(context);
      this.context = context;
      // strings is filled in the static block, so it is ready before any constructor runs.
      logger = Logger.getLogger(strings[2]);

      // Only the two application-level events are bound on the application context; the
      // per-session events are bound later on the connection in bindEvents.
      this.context.bind(StartApplicationRequest.class, this);
      this.context.bind(ApplicationDisposedEvent.class, this);
   }

   public void handle(StartApplicationRequest request) {
      // The steps must finish before the thread starts. If the router attribute were missing, the
      // ServiceEvent and ConnectionEventData handlers would throw on the null router, log and
      // disconnect.
      ConnectionContext connection = new ConnectionContext(context, new ConsoleConnection(), true);
      installSessionStore(connection);
      registerHandlers(connection);
      bindEvents(connection);
      worker = new SessionTask(connection);

      Thread thread = new Thread(worker);

      // A non-daemon thread keeps the JVM alive for the console session after main has returned.
      thread.setDaemon(false);
      thread.start();
   }

   public void handle(ApplicationDisposedEvent event) {
      // Other handlers are notified first, then the worker is cancelled. Clearing the field makes
      // a repeated dispose skip the cancel.
      new NotifyEvent(context).fire();
      if(worker != null) {
         worker.cancel();
         worker = null;
      }
   }

   public void handle(HandledEvent event) {
      ClientSessionContext session = event.getSession();

      try {
         // If the opened-connection dispatch or the welcome message throws, the failure message is
         // sent instead and the event stays unhandled.
         new ConnectionOpenedEvent(context).dispatch();
         new MessageEvent(session, new StringResource(context, strings[7]).toString()).send();
         event.setHandled();
      }
      catch(Throwable ex) {
         new MessageEvent(session, new StringResource(context, strings[8]).toString()).send();
      }
   }

   public void handle(ServiceEvent event) {
      ClientSessionContext session = event.getSession();

      try {
         // A missing router or a target that is not a MessageEvent throws a NullPointerException
         // or ClassCastException, which the catch below turns into a warning log and a disconnect.
         ConnectionRouter router = (ConnectionRouter) session.getAttribute(attributeKey);

         // The message is routed to the session output before it is re-dispatched as an
         // ObjectEvent.
         router.route((MessageEvent) event.getTarget());
         new ObjectEvent(session, event.getTarget()).dispatch();
         event.setHandled();
      }
      catch(Throwable ex) {
         logger.log(Level.WARNING, strings[22], ex);
         session.disconnect();
      }
   }

   public void handle(ConnectionEventData event) {
      ClientSessionContext session = event.getSession();

      try {
         ConnectionRouter router = (ConnectionRouter) session.getAttribute(attributeKey);
         // The router builds the next named event for this session. The same event is dispatched
         // to session listeners and also returned as the connection response.
         NamedEvent namedEvent = router.createEvent(session);

         new SessionEvent(session, namedEvent).dispatch();
         event.setResponse(namedEvent);
      }
      catch(Throwable ex) {
         logger.log(Level.WARNING, strings[17], ex);
         session.disconnect();
      }
   }

   public void onInfo(InfoEvent event) {
      ClientSessionContext session = event.getSession();

      new MessageEvent(session, new StringResource(context, strings[18]).toString()).send();
      event.setHandled();
   }

   public void onHelp(HelpEvent event) {
      ClientSessionContext session = event.getSession();

      new MessageEvent(session, new StringResource(context, strings[19]).toString()).send();
      event.setHandled();
   }

   public void onConsoleCommand(ConsoleCommand event) {
      ClientSessionContext session = event.getSession();

      // The task runs on the session thread, so the console blocks until the domain list returns.
      GetDomainsTask domainsTask = new GetDomainsTask(context);
      domainsTask.run();

      DomainDescriptor[] descriptors = domainsTask.getDomains();

      // A null array and an empty array both produce the no-domains message.
      if(descriptors == null || descriptors.length == 0) {
         new MessageEvent(session, new StringResource(context, strings[4]).toString()).send();
         event.setHandled();
      }
      else {
         StringBuffer buffer = new StringBuffer();

         // The separator goes only between names: for domains a, b and c the buffer becomes a +
         // sep + b + sep + c.
         for(int i = 0; i < descriptors.length; i++) {
            if(i > 0)
               buffer.append(strings[0]);
            buffer.append(descriptors[i].getName());
         }
         new MessageEvent(session, new StringResource(context, strings[3]).toString(new Object[] {buffer.toString()})).send();
         event.setHandled();
      }
   }

   public void onStringParam(StringParamEvent event) {
      ClientSessionContext session = event.getSession();
      GetStatistics statsTask = new GetStatistics(context, event.getParameter());
      statsTask.run();
      Statistics statistics = statsTask.getStatistics();

      if(statistics == null) {
         new MessageEvent(session, new StringResource(context, strings[11]).toString()).send();
         event.setHandled();
      }
      else {
         // These are ten positional arguments for the strings[9] template. A missing start or stop
         // date becomes an empty string, counters are boxed, and user names are joined with
         // strings[10].
         Object[] args = new Object[] { (statistics.getStartDate() == null) ? "" : statistics.getStartDate().toString(), (statistics.getStopDate() == null) ? "" : statistics.getStopDate().toString(), new Integer(statistics.getCurrentSessions()), new Integer(statistics.getTotalSessions()), StringTools.combine(strings[10], statistics.getUsers()), new Long(statistics.getBytesUploaded()), new Long(statistics.getFilesUploaded()), new Long(statistics.getBytesDownloaded()), new Long(statistics.getFilesDownloaded()), new Long(statistics.getFilesDeleted()) };

         new MessageEvent(session, new StringResource(context, strings[9]).toString(args)).send();
         event.setHandled();
      }
   }

   public void onHandlerList(HandlerListEvent event) {
      ClientSessionContext session = event.getSession();
      StringBuffer buffer = new StringBuffer();

      // The command descriptions are joined the same way as the domain names, in handlers array
      // order.
      for(int i = 0; i < handlers.length; i++) {
         if(i > 0)
            buffer.append(strings[0]);
         buffer.append(handlers[i].getDescription());
      }
      new MessageEvent(session, new StringResource(context, strings[1]).toString(buffer.toString())).send();
      event.setHandled();
   }

   public void onQuit(QuitEvent event) {
      try {
         // This fetches the server connection, sends QuitMsg and disconnects it. A HandleException
         // from any of these steps only skips the server-side part.
         ClientSessionContext session = new ConnectionRequestEvent(context).dispatch().getConnection();
         QuitMsg.createOutgoing(session).send();
         session.disconnect();
      }
      catch(HandleException ex) {
         // ignored, the console session is closed anyway
      }
      // The console goodbye and disconnect run whether or not the server quit succeeded.
      ClientSessionContext session = event.getSession();
      new MessageEvent(session, new StringResource(context, strings[12]).toString()).send();
      session.disconnect();
      // The event is marked handled before exit because nothing after System.exit runs; exit
      // triggers the shutdown hook, which fires ApplicationDisposedEvent.
      event.setHandled();
      System.exit(0);
   }

   public void onStartDomains(StartDomainsEvent event) {
      ClientSessionContext session = event.getSession();
      StartDomains startDomains = new StartDomains(context);

      startDomains.run();

      // Each domain command uses its own success and failure key pair: here 14 and 13, for
      // stop-all 20 and 21, for start-one 15 and 16, and for stop-one 5 and 6.
      String key = startDomains.isSuccess() ? strings[14] : strings[13];

      new MessageEvent(session, new StringResource(context, key).toString()).send();
      event.setHandled();
   }

   public void onStopDomains(StopDomainsEvent event) {
      ClientSessionContext session = event.getSession();
      StopDomains stopDomains = new StopDomains(context);

      stopDomains.run();

      String key = stopDomains.isSuccess() ? strings[20] : strings[21];

      new MessageEvent(session, new StringResource(context, key).toString()).send();
      event.setHandled();
   }

   public void onStartDomain(StartDomainEvent event) {
      ClientSessionContext session = event.getSession();
      // The domain name comes from the event, so only that domain is started.
      StartDomain startDomain = new StartDomain(context, event.getDomainName());

      startDomain.run();

      String key = startDomain.isSuccess() ? strings[15] : strings[16];

      new MessageEvent(session, new StringResource(context, key).toString()).send();
      event.setHandled();
   }

   public void onStopDomain(StopDomainEvent event) {
      ClientSessionContext session = event.getSession();
      // Mirrors onStartDomain, using the stop task for the named domain.
      StopDomain stopDomain = new StopDomain(context, event.getDomainName());

      stopDomain.run();

      String key = stopDomain.isSuccess() ? strings[5] : strings[6];

      new MessageEvent(session, new StringResource(context, key).toString()).send();
      event.setHandled();
   }

   /**
    * Events are bound on the session, not on the application context. An event class missing from
    * this list never reaches the matching handler method here.
    */
   private void bindEvents(ClientSessionContext session) {
      session.bind(HandledEvent.class, this);
      session.bind(ServiceEvent.class, this);
      session.bind(ConnectionEventData.class, this);
      session.bind(InfoEvent.class, this);
      session.bind(HelpEvent.class, this);
      session.bind(ConsoleCommand.class, this);
      session.bind(StringParamEvent.class, this);
      session.bind(HandlerListEvent.class, this);
      session.bind(QuitEvent.class, this);
      session.bind(StartDomainsEvent.class, this);
      session.bind(StopDomainsEvent.class, this);
      session.bind(StartDomainEvent.class, this);
      session.bind(StopDomainEvent.class, this);
   }

   /**
    * A fresh router is created per connection and kept only in the session attribute.
    */
   private void installSessionStore(ClientSessionContext session) {
      ConnectionRouter router = new ConnectionRouter();
      session.setAttribute(attributeKey, router);
   }

   private void registerHandlers(ClientSessionContext session) {
      for(int i = 0; i < handlers.length; i++) {
         Command handler = handlers[i];
         // Commands are stored under their upper-cased name, so any attribute lookup for a command
         // must use that case.
         session.setAttribute(handler.getName().toUpperCase(), handler);
      }
   }

   // XOR-decodes an obfuscated string literal
   private static char[] toCharBuffer(String s1) {
      // A one-character input gets an extra XOR here before decryptString applies its positional
      // key.
      char[] chars = s1.toCharArray();
      if(chars.length == 1)
         chars[0] = (char)(chars[0]^10);
      return chars;
   }

   private static String decryptString(char[] chars) {
      // Same in-place scheme as the application class, with its own five keys cycled by index mod
      // 5; for example index 6 gives 6 % 5 = 1 and uses key 103.
      for(int i = 0, length = chars.length; i < length; i++)
         chars[i] = (char)(chars[i] ^ ((i % 5 == 0) ? 27  : (i % 5 == 1) ? 103 : (i % 5 == 2) ? 34  : (i % 5 == 3) ? 115 : 10));
      return new String(chars).intern();
   }
}
