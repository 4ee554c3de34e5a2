/*
 * Sends domain events to configured triggers and runs the workflow actions those triggers define.
 * Every subscribed event type goes through one path: look up the triggers registered for the
 * event's class, build one expression context from the event, evaluate each enabled trigger's
 * condition against it, and build that trigger's actions by reflection. Each event then submits
 * one task to the executor. The class-to-trigger map is built once in the constructor and is only
 * read afterwards. Starting binds the service to every event class and attaches it to template
 * lookup requests, and stopping removes both. A template lookup request takes a different path: it
 * runs one named trigger's actions at once on the calling thread and never checks that trigger's
 * condition.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.inet.mft.ItemRequestHandler;
import com.elrorio.inet.mft.TemplateLookupRequest;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedHandler;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.common.FailoverSynchronizationEvent;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.LogRotatedEvent;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.common.CurrentTimeHandler;
import com.elrorio.inet.mft.common.DomainStartedHandler;
import com.elrorio.inet.mft.common.DomainStoppedHandler;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.mft.common.ExternalFileDownloadHandler;
import com.elrorio.inet.mft.common.ExternalFileUploadHandler;
import com.elrorio.inet.mft.common.FailoverSynchronizationHandler;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededHandler;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededHandler;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededHandler;
import com.elrorio.inet.mft.common.LogRotatedHandler;
import com.elrorio.inet.mft.common.LogUpdatedHandler;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedEventHandler;
import com.elrorio.inet.mft.datastore.AccountUpdatedEventHandler;
import com.elrorio.inet.mft.datastore.GroupDeletedEventHandler;
import com.elrorio.inet.mft.datastore.GroupUpdatedEventHandler;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileChangedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorQuotaExceededEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEventHandler;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedEventHandler;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileChangedEventHandler;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedEventHandler;
import com.elrorio.inet.mft.monitor.DirectoryMonitorQuotaExceededEventHandler;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEventHandler;
import com.elrorio.inet.mft.resources.FtpReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.FtpReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.SftpReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.SftpReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.WebDavReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.WebDavReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.security.AccountDisabledHandler;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedHandler;
import com.elrorio.inet.mft.security.IPBlockedHandler;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadStartedEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.inet.mft.workflow.TriggerErrorEvent;
import com.elrorio.inet.mft.workflow.TriggerErrorHandler;
import com.elrorio.inet.mft.workflow.WorkflowAction;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.reflection.IsPublicMethod;
import com.elrorio.util.reflection.MethodFinder;
import com.elrorio.util.reflection.MethodNameEquals;
import com.elrorio.util.reflection.MethodParameterCountEqual;
import com.elrorio.util.workflow.ExpressionContext;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

/**
 * Implements one handler interface per event kind so the event context can deliver each kind here.
 * Every event overload does the same thing, so the real behaviour lives in process, createActions
 * and createAction.
 */
public class TriggerService extends DomainService implements AccountDeletedEventHandler, AccountDisabledHandler, AccountUpdatedEventHandler, CommandReceivedEvent.Handler,
        CurrentTimeHandler, DirectoryChangeEvent.Handler, DirectoryCreateEvent.Handler, DirectoryDeleteEvent.Handler, DirectoryMonitorDeletedEventHandler,
        DirectoryMonitorFileAddedEventHandler, DirectoryMonitorFileChangedEventHandler, DirectoryMonitorFileDeletedEventHandler, DirectoryMonitorQuotaExceededEventHandler,
        DirectoryMonitorUpdatedEventHandler, DomainStartedHandler, DomainStoppedHandler, EmailFileRetrievedEvent.Handler,
        EmailFileSentEvent.Handler, ExternalFileDownloadHandler, ExternalFileUploadHandler,
        FailoverSynchronizationHandler, FileDeleteEvent.Handler, FileDownloadAbortedEvent.Handler, FileDownloadEvent.Handler, FileDownloadQuotaExceededHandler, FileDownloadStartedEvent.Handler, FileRenameEvent.Handler,
        FileTransferQuotaExceededHandler, FileUploadAbortedEvent.Handler, FileUploadEvent.Handler, FileUploadQuotaExceededHandler, FileUploadStartedEvent.Handler, GroupDeletedEventHandler,
        GroupUpdatedEventHandler, IPAccessRulesUpdatedHandler, IPBlockedHandler, LogRotatedHandler, LogUpdatedHandler, ReplySentEvent.Handler, ReportCompletedHandler, ReverseProxyDeletedEvent.Handler, ReverseProxyUpdatedEvent.Handler,
        ServiceStartEvent.Handler, ServiceStopEvent.Handler, TriggerErrorHandler, UserConnectEvent.Handler, UserDisconnectEvent.Handler, UserLoginEvent.Handler, UserLogoutEvent.Handler,
        UserPasswordChangedEvent.Handler, ItemRequestHandler {

    // Builds the expression context that both trigger conditions and action parameter values are
    // evaluated against.
    private final ExpressionContextFactory expressionContextFactory;
    // Converts each raw action parameter into the type its setter expects, evaluating it against
    // the event's expression context.
    private final ValueFactory valueFactory;
    // Runs the action tasks that process submits; template lookups do not use it.
    private final ExecutorService executorService;
    // Holds the caller's array itself, and getTriggers returns that same reference. Changing its
    // elements later does not change triggersMap, which was grouped from the array once at
    // construction.
    private final Trigger[] triggers;
    // Maps an event class to the triggers declared for it, in array order. The constructor writes
    // it and nothing writes it after that; process and findTrigger only read it.
    private final Map<Class, List<Trigger>> triggersMap;

    // Text used by toString, the log methods and createAction, produced by Decoder when the class
    // is initialized. Callers pick entries by fixed index, so reordering or inserting entries
    // changes which text each call gets.
    private static final String[] STRINGS = new String[] {
            Decoder.dc(Decoder.splitChars("")),
            Decoder.dc(Decoder.splitChars("")),
            Decoder.dc(Decoder.splitChars("")),
            Decoder.dc(Decoder.splitChars("")),
            Decoder.dc(Decoder.splitChars("")),
            Decoder.dc(Decoder.splitChars("")),
            Decoder.dc(Decoder.splitChars("")),
            Decoder.dc(Decoder.splitChars("")),
            Decoder.dc(Decoder.splitChars("")),
            Decoder.dc(Decoder.splitChars("")),
            Decoder.dc(Decoder.splitChars("")),
            Decoder.dc(Decoder.splitChars("")),
            Decoder.dc(Decoder.splitChars(""))
    };

    // Rejects a null for any dependency before storing it. The order of the last steps matters:
    // createTiggersMap reads the triggers field, so it must run after that field is set.
    // logServiceCreated may print toString, which reads triggersMap, so it must run after the map
    // exists.
    public TriggerService(EventContext context, ExpressionContextFactory expressionContextFactory, ValueFactory valueFactory, ExecutorService executorService, Trigger[] triggers) {
        super(context);
        Assert.notNull(expressionContextFactory);
        this.expressionContextFactory = expressionContextFactory;
        Assert.notNull(valueFactory);
        this.valueFactory = valueFactory;
        Assert.notNull(executorService);
        this.executorService = executorService;
        Assert.notNull(triggers);
        this.triggers = triggers;
        triggersMap = createTiggersMap();
        logServiceCreated();
    }

    // This overload and each one after it only forwards to process. Supporting a new event kind
    // needs its handler interface, an overload here, and matching lines in both bindEvents and
    // unbindEvents. Without the bind line, the overload is never called.
    public void handle(AccountDeletedEvent accountDeletedEvent) {
        process(accountDeletedEvent);
    }

    public void handle(AccountDisabledEvent accountDisabledEvent) {
        process(accountDisabledEvent);
    }

    public void handle(AccountUpdatedEvent accountUpdatedEvent) {
        process(accountUpdatedEvent);
    }

    public void handle(CommandReceivedEvent commandReceivedEvent) {
        process(commandReceivedEvent);
    }

    public void handle(CurrentTimeEvent currentTimeEvent) {
        process(currentTimeEvent);
    }

    public void handle(DirectoryChangeEvent directoryChangeEvent) {
        process(directoryChangeEvent);
    }

    public void handle(DirectoryCreateEvent directoryCreateEvent) {
        process(directoryCreateEvent);
    }

    public void handle(DirectoryDeleteEvent directoryDeleteEvent) {
        process(directoryDeleteEvent);
    }

    public void handle(DirectoryMonitorDeletedEvent directoryMonitorDeletedEvent) {
        process(directoryMonitorDeletedEvent);
    }

    public void handle(DirectoryMonitorFileAddedEvent directoryMonitorFileAddedEvent) {
        process(directoryMonitorFileAddedEvent);
    }

    public void handle(DirectoryMonitorFileChangedEvent directoryMonitorFileChangedEvent) {
        process(directoryMonitorFileChangedEvent);
    }

    public void handle(DirectoryMonitorFileDeletedEvent directoryMonitorFileDeletedEvent) {
        process(directoryMonitorFileDeletedEvent);
    }

    public void handle(DirectoryMonitorQuotaExceededEvent directoryMonitorQuotaExceededEvent) {
        process(directoryMonitorQuotaExceededEvent);
    }

    public void handle(DirectoryMonitorUpdatedEvent directoryMonitorUpdatedEvent) {
        process(directoryMonitorUpdatedEvent);
    }

    public void handle(DomainStartedEvent domainStartedEvent) {
        process(domainStartedEvent);
    }

    public void handle(DomainStoppedEvent domainStoppedEvent) {
        process(domainStoppedEvent);
    }

    public void handle(EmailFileRetrievedEvent emailFileRetrievedEvent) {
        process(emailFileRetrievedEvent);
    }

    public void handle(EmailFileSentEvent emailFileSentEvent) {
        process(emailFileSentEvent);
    }

    public void handle(ExternalFileDownloadEvent externalFileDownloadEvent) {
        process(externalFileDownloadEvent);
    }

    public void handle(ExternalFileUploadEvent externalFileUploadEvent) {
        process(externalFileUploadEvent);
    }

    public void handle(FailoverSynchronizationEvent failoverSynchronizationEvent) {
        process(failoverSynchronizationEvent);
    }

    public void handle(FileDeleteEvent fileDeleteEvent) {
        process(fileDeleteEvent);
    }

    public void handle(FileDownloadAbortedEvent fileDownloadAbortedEvent) {
        process(fileDownloadAbortedEvent);
    }

    public void handle(FileDownloadEvent fileDownloadEvent) {
        process(fileDownloadEvent);
    }

    public void handle(FileDownloadQuotaExceededEvent fileDownloadQuotaExceededEvent) {
        process(fileDownloadQuotaExceededEvent);
    }

    public void handle(FileDownloadStartedEvent fileDownloadStartedEvent) {
        process(fileDownloadStartedEvent);
    }

    public void handle(FileRenameEvent fileRenameEvent) {
        process(fileRenameEvent);
    }

    public void handle(FileTransferQuotaExceededEvent fileTransferQuotaExceededEvent) {
        process(fileTransferQuotaExceededEvent);
    }

    public void handle(FileUploadAbortedEvent fileUploadAbortedEvent) {
        process(fileUploadAbortedEvent);
    }

    public void handle(FileUploadEvent fileUploadEvent) {
        process(fileUploadEvent);
    }

    public void handle(FileUploadQuotaExceededEvent fileUploadQuotaExceededEvent) {
        process(fileUploadQuotaExceededEvent);
    }

    public void handle(FileUploadStartedEvent fileUploadStartedEvent) {
        process(fileUploadStartedEvent);
    }

    public void handle(GroupDeletedEvent groupDeletedEvent) {
        process(groupDeletedEvent);
    }

    public void handle(GroupUpdatedEvent groupUpdatedEvent) {
        process(groupUpdatedEvent);
    }

    public void handle(IPAccessRulesUpdatedEvent ipAccessRulesUpdatedEvent) {
        process(ipAccessRulesUpdatedEvent);
    }

    public void handle(IPBlockedEvent ipBlockedEvent) {
        process(ipBlockedEvent);
    }

    public void handle(LogRotatedEvent logRotatedEvent) {
        process(logRotatedEvent);
    }

    public void handle(LogUpdatedEvent logUpdatedEvent) {
        process(logUpdatedEvent);
    }

    public void handle(ReplySentEvent replySentEvent) {
        process(replySentEvent);
    }

    public void handle(ReportCompletedEvent reportCompletedEvent) {
        process(reportCompletedEvent);
    }

    public void handle(ReverseProxyDeletedEvent reverseProxyDeletedEvent) {
        process(reverseProxyDeletedEvent);
    }

    public void handle(ReverseProxyUpdatedEvent reverseProxyUpdatedEvent) {
        process(reverseProxyUpdatedEvent);
    }

    public void handle(ServiceStartEvent serviceStartEvent) {
        process(serviceStartEvent);
    }

    public void handle(ServiceStopEvent serviceStopEvent) {
        process(serviceStopEvent);
    }

    // Trigger errors go through the same path, so a trigger can be set up to react to another
    // trigger's failure.
    public void handle(TriggerErrorEvent triggerErrorEvent) {
        process(triggerErrorEvent);
    }

    public void handle(UserConnectEvent userConnectEvent) {
        process(userConnectEvent);
    }

    public void handle(UserDisconnectEvent userDisconnectEvent) {
        process(userDisconnectEvent);
    }

    public void handle(UserLoginEvent userLoginEvent) {
        process(userLoginEvent);
    }

    public void handle(UserLogoutEvent userLogoutEvent) {
        process(userLogoutEvent);
    }

    public void handle(UserPasswordChangedEvent userPasswordChangedEvent) {
        process(userPasswordChangedEvent);
    }

    // Looks for a trigger by name among those keyed to CurrentTimeEvent and runs its actions right
    // away. It returns true in every non-exception case, including when no trigger matches or an
    // action cannot be built. So true means only that the request was handled, not that anything
    // ran.
    public boolean handle(TemplateLookupRequest templateLookupRequest, EventContext eventContext) throws Request.RequestException {
        // A fresh current-time event stands in for a real event. It decides which triggers can be
        // found and supplies the context the action parameters are evaluated against.
        AbstractEvent abstractEvent = new CurrentTimeEvent(context);
        // The lookup uses the exact CurrentTimeEvent class and the request's second name. The
        // trigger's condition is never evaluated on this path; being enabled and having the
        // matching name are enough.
        Trigger trigger = findTrigger(abstractEvent.getClass(), templateLookupRequest.getSecondName());
        if (trigger == null)
            return true;
        try {
            ExpressionContext expressionContext = expressionContextFactory.create(abstractEvent);
            List list = CollectionTools.newLinkedList();
            // Passing true leaves each action's own logging setting unchanged.
            List list1 = createActions(trigger.getContexts(), expressionContext, true);
            // A null means at least one action failed to build. createActions has already logged
            // that failure, and none of this trigger's actions run.
            if (list1 == null)
                return true;
            list.add(Pair.pair(trigger, list1));
            (new ActionsTask(context, list)).run();
            return true;
        } catch (Exception exception) {
            // Any failure from building the context or running the actions reaches the requester
            // wrapped with the request that caused it.
            throw new Request.RequestException(templateLookupRequest, exception);
        }
    }

    public ExpressionContextFactory getExpressionContextFactory() {
        return expressionContextFactory;
    }

    public ValueFactory getValueFactory() {
        return valueFactory;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    // Returns the stored array itself, not a copy.
    public Trigger[] getTriggers() {
        return triggers;
    }

    // Joins each field with label text from STRINGS and ends with the superclass's description.
    // logServiceCreated prints this at CONFIG level.
    @Override
    public String toString() {
        return STRINGS[12] + expressionContextFactory + STRINGS[11] + valueFactory + STRINGS[7] + executorService + STRINGS[10] + Arrays.asList(triggers) + STRINGS[8] + triggersMap + STRINGS[9] + super.toString();
    }

    // Logs first and then subscribes, so events may start arriving only after the start message.
    @Override
    protected void actualStart() throws Exception {
        logServiceStarted();
        bindEvents();
    }

    // Unsubscribes before logging, so no new events are processed after the stop message.
    @Override
    protected void actualStop() {
        unbindEvents();
        logServiceStopped();
    }

    // Calls the superclass first, then binds this service to every event class it handles. Every
    // line here must have a matching line in unbindEvents, or the service keeps receiving that
    // event after it stops.
    @Override
    protected void bindEvents() {
        boolean toggled = CreatorsValueFactory.toggled;
        super.bindEvents();
        context.bind(AccountDeletedEvent.class, this);
        context.bind(AccountDisabledEvent.class, this);
        context.bind(AccountUpdatedEvent.class, this);
        context.bind(CommandReceivedEvent.class, this);
        context.bind(CurrentTimeEvent.class, this);
        context.bind(DirectoryChangeEvent.class, this);
        context.bind(DirectoryCreateEvent.class, this);
        context.bind(DirectoryDeleteEvent.class, this);
        context.bind(DirectoryMonitorDeletedEvent.class, this);
        context.bind(DirectoryMonitorFileAddedEvent.class, this);
        context.bind(DirectoryMonitorFileChangedEvent.class, this);
        context.bind(DirectoryMonitorFileDeletedEvent.class, this);
        context.bind(DirectoryMonitorQuotaExceededEvent.class, this);
        context.bind(DirectoryMonitorUpdatedEvent.class, this);
        context.bind(DomainStartedEvent.class, this);
        context.bind(DomainStoppedEvent.class, this);
        context.bind(EmailFileRetrievedEvent.class, this);
        context.bind(EmailFileSentEvent.class, this);
        context.bind(ExternalFileDownloadEvent.class, this);
        context.bind(ExternalFileUploadEvent.class, this);
        context.bind(FailoverSynchronizationEvent.class, this);
        context.bind(FileDeleteEvent.class, this);
        context.bind(FileDownloadAbortedEvent.class, this);
        context.bind(FileDownloadEvent.class, this);
        context.bind(FileDownloadQuotaExceededEvent.class, this);
        context.bind(FileDownloadStartedEvent.class, this);
        context.bind(FileRenameEvent.class, this);
        context.bind(FileTransferQuotaExceededEvent.class, this);
        context.bind(FileUploadAbortedEvent.class, this);
        context.bind(FileUploadEvent.class, this);
        context.bind(FileUploadQuotaExceededEvent.class, this);
        context.bind(FileUploadStartedEvent.class, this);
        context.bind(GroupDeletedEvent.class, this);
        context.bind(GroupUpdatedEvent.class, this);
        context.bind(IPAccessRulesUpdatedEvent.class, this);
        context.bind(IPBlockedEvent.class, this);
        context.bind(LogRotatedEvent.class, this);
        context.bind(LogUpdatedEvent.class, this);
        context.bind(ReplySentEvent.class, this);
        context.bind(ReportCompletedEvent.class, this);
        context.bind(ReverseProxyDeletedEvent.class, this);
        context.bind(ReverseProxyUpdatedEvent.class, this);
        // The per-protocol reverse-proxy events are bound separately from the common ones. process
        // then falls back to the common class's triggers for them.
        context.bind(FtpReverseProxyDeletedEvent.class, this);
        context.bind(SftpReverseProxyDeletedEvent.class, this);
        context.bind(WebDavReverseProxyDeletedEvent.class, this);
        context.bind(FtpReverseProxyUpdatedEvent.class, this);
        context.bind(SftpReverseProxyUpdatedEvent.class, this);
        context.bind(WebDavReverseProxyUpdatedEvent.class, this);
        context.bind(ServiceStartEvent.class, this);
        context.bind(ServiceStopEvent.class, this);
        context.bind(TriggerErrorEvent.class, this);
        context.bind(UserConnectEvent.class, this);
        context.bind(UserDisconnectEvent.class, this);
        context.bind(UserLoginEvent.class, this);
        context.bind(UserLogoutEvent.class, this);
        context.bind(UserPasswordChangedEvent.class, this);
        // Template lookups are requests that expect an answer, so they are attached as a request
        // handler instead of bound like events.
        context.attach(this, TemplateLookupRequest.class);
        if (AbstractEvent.toggled)
            CreatorsValueFactory.toggled = !toggled;
    }

    // Undoes the bindings in the same order as bindEvents. The superclass's unbind runs last,
    // which is the reverse of bindEvents, where the superclass runs first.
    @Override
    protected void unbindEvents() {
        boolean toggled = CreatorsValueFactory.toggled;
        context.unbind(AccountDeletedEvent.class, this);
        context.unbind(AccountDisabledEvent.class, this);
        context.unbind(AccountUpdatedEvent.class, this);
        context.unbind(CommandReceivedEvent.class, this);
        context.unbind(CurrentTimeEvent.class, this);
        context.unbind(DirectoryChangeEvent.class, this);
        context.unbind(DirectoryCreateEvent.class, this);
        context.unbind(DirectoryDeleteEvent.class, this);
        context.unbind(DirectoryMonitorDeletedEvent.class, this);
        context.unbind(DirectoryMonitorFileAddedEvent.class, this);
        context.unbind(DirectoryMonitorFileChangedEvent.class, this);
        context.unbind(DirectoryMonitorFileDeletedEvent.class, this);
        context.unbind(DirectoryMonitorQuotaExceededEvent.class, this);
        context.unbind(DirectoryMonitorUpdatedEvent.class, this);
        context.unbind(DomainStartedEvent.class, this);
        context.unbind(DomainStoppedEvent.class, this);
        context.unbind(EmailFileRetrievedEvent.class, this);
        context.unbind(EmailFileSentEvent.class, this);
        context.unbind(ExternalFileDownloadEvent.class, this);
        context.unbind(ExternalFileUploadEvent.class, this);
        context.unbind(FailoverSynchronizationEvent.class, this);
        context.unbind(FileDeleteEvent.class, this);
        context.unbind(FileDownloadAbortedEvent.class, this);
        context.unbind(FileDownloadEvent.class, this);
        context.unbind(FileDownloadQuotaExceededEvent.class, this);
        context.unbind(FileDownloadStartedEvent.class, this);
        context.unbind(FileRenameEvent.class, this);
        context.unbind(FileTransferQuotaExceededEvent.class, this);
        context.unbind(FileUploadAbortedEvent.class, this);
        context.unbind(FileUploadEvent.class, this);
        context.unbind(FileUploadQuotaExceededEvent.class, this);
        context.unbind(FileUploadStartedEvent.class, this);
        context.unbind(GroupDeletedEvent.class, this);
        context.unbind(GroupUpdatedEvent.class, this);
        context.unbind(IPAccessRulesUpdatedEvent.class, this);
        context.unbind(IPBlockedEvent.class, this);
        context.unbind(LogRotatedEvent.class, this);
        context.unbind(LogUpdatedEvent.class, this);
        context.unbind(ReplySentEvent.class, this);
        context.unbind(ReportCompletedEvent.class, this);
        context.unbind(ReverseProxyDeletedEvent.class, this);
        context.unbind(ReverseProxyUpdatedEvent.class, this);
        context.unbind(FtpReverseProxyDeletedEvent.class, this);
        context.unbind(SftpReverseProxyDeletedEvent.class, this);
        context.unbind(WebDavReverseProxyDeletedEvent.class, this);
        context.unbind(FtpReverseProxyUpdatedEvent.class, this);
        context.unbind(SftpReverseProxyUpdatedEvent.class, this);
        context.unbind(WebDavReverseProxyUpdatedEvent.class, this);
        context.unbind(ServiceStartEvent.class, this);
        context.unbind(ServiceStopEvent.class, this);
        context.unbind(TriggerErrorEvent.class, this);
        context.unbind(UserConnectEvent.class, this);
        context.unbind(UserDisconnectEvent.class, this);
        context.unbind(UserLoginEvent.class, this);
        context.unbind(UserLogoutEvent.class, this);
        context.unbind(UserPasswordChangedEvent.class, this);
        context.detach(this, TemplateLookupRequest.class);
        super.unbindEvents();
        if (toggled)
            AbstractEvent.toggled = !AbstractEvent.toggled;
    }

    // Groups the triggers by the event class each one declares, creating a list the first time a
    // class is seen. Each list keeps array order. For example, A(UserLogin), B(FileUpload),
    // C(UserLogin) gives UserLogin→[A, C] and FileUpload→[B]. A trigger that appears twice in the
    // array appears twice in its list. An empty array gives an empty map, so every event returns
    // early in process.
    private Map<Class, List<Trigger>> createTiggersMap() {
        boolean toggled = CreatorsValueFactory.toggled;
        Map map = CollectionTools.newMap();
        Trigger allTriggers[] = triggers;
        int i = allTriggers.length;
        for(int j = 0; j < i; j++) {
            Trigger trigger = allTriggers[j];
            List list = (List)map.get(trigger.getEventClass());
            if (list == null) {
                list = CollectionTools.newLinkedList();
                map.put(trigger.getEventClass(), list);
            }
            list.add(trigger);
            if (toggled)
                break;
        }

        return map;
    }

    // Finds the triggers for an event and queues their actions. One expression context is built
    // per event and shared by every trigger's condition and actions. All triggers that fire are
    // packed into a single task, so their actions run together in one executor job.
    private void process(AbstractEvent abstractEvent) {
        boolean toggled = CreatorsValueFactory.toggled;
        // The exact runtime class is tried first. Triggers stored under a parent class are found
        // only when the exact class has none, and only one level up.
        List list = (List)triggersMap.get(abstractEvent.getClass());
        // a resource's update or deletion is fired as its kind's event; its triggers are kept under the common one
        if (list == null)
            list = (List)triggersMap.get(abstractEvent.getClass().getSuperclass());
        // Returning here means an expression context is never built for events that no trigger
        // listens to.
        if (list == null || list.isEmpty())
            return;
        try {
            // Only this call is covered by the catch below. Exceptions from evaluating a condition
            // or from the executor leave this method and reach whoever delivered the event.
            ExpressionContext expressionContext = expressionContextFactory.create(abstractEvent);
            // actions started by a log update are not logged themselves
            boolean flag = !(abstractEvent instanceof LogUpdatedEvent);
            List list1 = CollectionTools.newLinkedList();
            Iterator iterator = list.iterator();
            // The loop goes through every trigger in list order, ending when the iterator runs
            // out.
            do {
                if (!iterator.hasNext())
                    break;
                Trigger trigger = (Trigger)iterator.next();
                // The enabled check runs first, so a disabled trigger's condition is never
                // evaluated.
                if (trigger.isEnabled() && startTrigger(trigger, expressionContext)) {
                    List list2 = createActions(trigger.getContexts(), expressionContext, flag);
                    // A trigger whose actions fail to build is left out, and the other triggers
                    // that fired still run.
                    if (list2 != null)
                        list1.add(Pair.pair(trigger, list2));
                    if (toggled)
                        break;
                }
            } while(true);
            // The task is submitted even when no trigger fired, in which case it receives an empty
            // list.
            executorService.submit(new ActionsTask(context, list1));
        } catch (ExpressionContextFactory$CreationException exception) {
            // If the context cannot be built, no trigger is checked for this event, and the
            // failure is only logged.
            logErrorStartingTriggers(exception);
        }
    }

    // A null result counts as false, because Boolean.TRUE.equals(null) is false. A result that is
    // not a Boolean fails the cast with ClassCastException, which leaves process.
    private boolean startTrigger(Trigger trigger, ExpressionContext expressionContext) {
        Boolean result = (Boolean)trigger.getExpression().evaluate(expressionContext);
        return Boolean.TRUE.equals(result);
    }

    // Builds one action per context, in order. The result is all or nothing: if any action fails,
    // the ones already built are dropped and the method returns null. An empty context array gives
    // an empty list, not null, so that trigger still counts as fired, with no actions.
    private List<WorkflowAction> createActions(ActionContext contexts[], ExpressionContext expressionContext, boolean flag) {
        boolean toggled = CreatorsValueFactory.toggled;
        List list = CollectionTools.newLinkedList();
        try {
            ActionContext actionContexts[] = contexts;
            int i = actionContexts.length;
            for(int j = 0; j < i; j++) {
                ActionContext actionContext = actionContexts[j];
                list.add(createAction(actionContext, expressionContext, flag));
                if (toggled)
                    break;
            }

        } catch (Exception exception) {
            logErrorCreatingActions(exception);
            return null;
        }
        return list;
    }

    // Creates the action with its no-argument constructor, then sets each named parameter through
    // reflection. For each name it looks for a public one-argument method whose name is the prefix
    // text in STRINGS[6] followed by that parameter name. The raw parameter value is converted by
    // valueFactory to that method's single parameter type, then passed to the method. Any failure,
    // including a missing method or a conversion error, leaves this method, and createActions
    // turns it into a null result.
    private WorkflowAction createAction(ActionContext actionContext, ExpressionContext expressionContext, boolean flag) throws Exception {
        boolean toggled = CreatorsValueFactory.toggled;
        Class actionClass = actionContext.getActionClass();
        WorkflowAction action = (WorkflowAction)actionClass.newInstance();
        String parameters[] = actionContext.getParameters();
        int i = parameters.length;
        for(int j = 0; j < i; j++) {
            String s = parameters[j];
            Method method = MethodFinder.find(actionClass, (new IsPublicMethod()).and(new MethodNameEquals(STRINGS[6] + s)).and(new MethodParameterCountEqual(1)));
            // Without a matching method, the parameter cannot be applied. The message names both
            // the method that was searched for and the action class.
            if (method == null)
                throw new Exception(String.format(STRINGS[5], new Object[] {
                        STRINGS[6] + s, actionContext.getActionClass().getSimpleName()
                }));
            method.invoke(action, new Object[] {
                    valueFactory.create(method.getParameterTypes()[0], actionContext.getParameter(s), expressionContext)
            });
            if (toggled)
                break;
        }

        // Logging stays on only if the action wants it and the caller allows it. For example,
        // isLogAction true with flag false gives false, which is what process passes for
        // log-update events.
        action.setLogAction(action.isLogAction() && flag);
        // The action gets the event's values as a map, not the expression context itself.
        action.setEventContext(expressionContext.asMap());
        return action;
    }

    // Returns the first enabled trigger in the list for the exact class whose name equals the
    // given one. There is no parent-class fallback here, unlike in process. When no list or an
    // empty list exists for the class, the method returns null without searching.
    private Trigger findTrigger(Class eventClass, final String name) {
        List<Trigger> list = triggersMap.get(eventClass);
        if (list == null || list.isEmpty())
            return null;
        else
            return (Trigger)Algorithms.find(list, new UnaryPredicate<Trigger>() {
                public boolean evaluate(Trigger trigger) {
                    return trigger.isEnabled() && trigger.getName().equals(name);
                }
            });
    }

    // Logs the creation message with the context name at INFO level. It then prints the full
    // toString at CONFIG level, but only after the INFO check has passed.
    private void logServiceCreated() {
        if (!logger2.isLoggable(Level.INFO))
            return;
        logger2.log(Level.INFO, String.format(STRINGS[1], new Object[] {
                context.getName()
        }));
        if (!logger2.isLoggable(Level.CONFIG))
            return;
        else
            logger2.log(Level.CONFIG, toString());
    }

    // Logs the start message with the context name when INFO is enabled.
    private void logServiceStarted() {
        if (!logger2.isLoggable(Level.INFO))
            return;
        else
            logger2.log(Level.INFO, String.format(STRINGS[3], new Object[] {
                    context.getName()
            }));
    }

    // Logs the stop message with the context name when INFO is enabled.
    private void logServiceStopped() {
        if (!logger2.isLoggable(Level.INFO))
            return;
        else
            logger2.log(Level.INFO, String.format(STRINGS[0], new Object[] {
                    context.getName()
            }));
    }

    // Called when the expression context for an event cannot be built. It logs the exception at
    // WARNING level.
    private void logErrorStartingTriggers(Exception exception) {
        if (!logger2.isLoggable(Level.WARNING))
            return;
        else
            logger2.log(Level.WARNING, STRINGS[2], exception);
    }

    // Called when any action of a trigger fails to build. It logs the exception at WARNING level,
    // and that trigger's actions are skipped.
    private void logErrorCreatingActions(Exception exception) {
        if (!logger2.isLoggable(Level.WARNING))
            return;
        else
            logger2.log(Level.WARNING, STRINGS[4], exception);
    }

    // Static helpers that turn the character data in STRINGS into text during class
    // initialization.
    private static class Decoder {

        /**
         * Returns the characters of the input. An input of exactly one character also has that
         * character XORed with the mask shown.
         */
        static char[] splitChars(String s) {
            char chars[] = s.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 0x6f;
            return chars;
        }

        /**
         * Changes the given array in place, XORing each character with one of five masks chosen by
         * its position modulo 5. The passed array is therefore changed, and the String is built
         * from it.
         */
        static String dc(char chars[]) {
            int i = chars.length;
            char buffer[] = chars;
            for(int j = 0; i > j; j++) {
                char c = buffer[j];
                switch(j % 5) {
                case 0:
                    c ^= 0x50;
                    break;

                case 1:
                    c ^= 0x17;
                    break;

                case 2:
                    c ^= 0x28;
                    break;

                case 3:
                    c ^= 0x59;
                    break;

                default:
                    c ^= 0x6f;
                    break;
                }
                buffer[j] = c;
            }

            // Interning makes identical results share one String instance.
            return (new String(buffer)).intern();
        }

        /**
         * Private so that no instance can be created; only the static methods are used.
         */
        private Decoder() {
        }
    }

}
