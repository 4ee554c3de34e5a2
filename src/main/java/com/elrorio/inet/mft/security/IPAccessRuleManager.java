/*
 * Admits or rejects incoming resource and connection requests by checking the client address
 * against an ordered list of IP access rules, and keeps that list in step with events. A request's
 * address is normalized with InetTools.getIP and tested against the rules in list order; a
 * matching rule's allowed flag decides, and with no match the request is denied by throwing
 * RequestFailure. A rules-loaded event replaces the whole list, a lockout event puts a denying
 * rule at the front, and a text event removes a denying rule. After each of these changes an
 * IPAccessRulesUpdatedEvent is fired with a fresh array snapshot. The list is read and changed
 * only while holding this instance's monitor.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.ResourceRequest;
import com.elrorio.inet.ResourceRequestHandler;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.ftpsession.ConnectionRequest;
import com.elrorio.inet.ftpsession.ConnectionRequestHandler;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class IPAccessRuleManager extends DomainService implements ResourceRequestHandler, ConnectionRequestHandler, AccountEventListener, IPAccessRulesLoadedHandler, LockoutListener, KeyExpiredHandler {
    /**
     * Raw list of IPAccessRule in priority order; index 0 is tested first, so position decides
     * which rule wins when several masks match.
     */
    private final List rules;
    private static final String[] encodedStrings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public IPAccessRuleManager(EventContext eventContext, IPAccessRule[] rules) {
        super(eventContext);
        Assert.notNull(rules);

        // Copied into an ArrayList because the fixed-size list from Arrays.asList would reject the
        // clear, add and remove calls made later; later changes to the caller's array also no
        // longer reach this list.
        this.rules = new ArrayList(Arrays.asList(rules));

        logger2.log(Level.INFO, encodedStrings[1] + context);

        // Registration happens last, after the list is filled, so a request or event arriving
        // right after binding already sees the initial rules.
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    /**
     * Builds a new array under the lock, so callers and fired events get a stable snapshot even as
     * the list changes; the rule objects inside are the same instances the list holds.
     */
    public synchronized IPAccessRule[] getRules() {
        return (IPAccessRule[]) rules.toArray(new IPAccessRule[rules.size()]);
    }

    /**
     * The host is normalized and tested in isAddressAllowed; a rejection throws RequestFailure,
     * which stops the request instead of returning a flag.
     */
    public void handle(ResourceRequest request, EventContext eventContext) throws Request.RequestException {
        if (!isAddressAllowed(request.getHost())) {
            throw new RequestFailure(request, encodedStrings[0]);
        }
    }

    /**
     * Same check as for resource requests, but the address comes from the remote end of the
     * request's server connection.
     */
    public void handleConnectionRequest(ConnectionRequest request, EventContext eventContext) throws Request.RequestException {
        if (!isAddressAllowed(request.getServerConnection().getRemoteAddress())) {
            throw new RequestFailure(request, encodedStrings[0]);
        }
    }

    /**
     * Answers a query event by filling it with a snapshot of the current rules.
     */
    public void handleAccountEvent(IPAccessRulesRequestEvent e) {
        e.setRules(getRules());
    }

    /**
     * Clearing and refilling happen inside one synchronized block, so isAddressAllowed never runs
     * against a half-built list.
     */
    public void handle(IPAccessRulesLoadedEvent e) {
        IPAccessRule[] newRules = e.getRules();

        synchronized (this) {
            rules.clear();

            rules.addAll(Arrays.asList(newRules));
        }

        // The update event is fired after the lock is released, so handlers that call back into
        // getRules do not run while this object's monitor is held by the firing code.
        new IPAccessRulesUpdatedEvent(context, getRules()).fire();

        e.setHandled();
    }

    /**
     * The event's getUsername value is used as mask text and getPassword as the reason. The
     * matching rule, or a new one, is stored as denying at index 0 so it wins over later rules.
     * Example: with only an allowing rule R in the list, the list becomes [denying rule, R], and
     * an address matching both is denied.
     */
    public void handleLockout(UserCredentialsEvent e) {
        synchronized (this) {
            IPAccessRule rule = findRuleByAddress(e.getUsername());

            if (rule != null) {
                // already denied: nothing to update
                if (!rule.isAllowed()) {
                    // An existing denying rule is left where it is, and this path neither fires
                    // the update event nor marks the event handled.
                    return;
                }

                // Removing before reinserting at the front keeps the rule in the list only once.
                rules.remove(rule);

                rule.setAllowed(false);
                rule.setReason(e.getPassword());

                if (IPAccessRule.controlFlag) {
                    rule = new IPAccessRule(e.getUsername(), e.getPassword(), false);
                }
            } else {
                rule = new IPAccessRule(e.getUsername(), e.getPassword(), false);
            }

            rules.add(0, rule);
        }
        new IPAccessRulesUpdatedEvent(context, getRules()).fire();

        e.setHandled();
    }

    /**
     * The message is taken as mask text. Only a denying rule with exactly that mask is removed,
     * and an allowing rule is left in place. The update event is fired even when nothing was
     * removed.
     */
    public void handle(TextEvent e) {
        synchronized (this) {
            IPAccessRule rule = findRuleByAddress(e.getMessage());

            if (rule != null && !rule.isAllowed()) {
                rules.remove(rule);
            }
        }

        new IPAccessRulesUpdatedEvent(context, getRules()).fire();

        e.setHandled();
    }

    /**
     * Compares the mask text with String.equals rather than running wildcard matching, so a rule
     * is found only by its exact mask. The method takes no lock of its own, so callers must hold
     * this instance's monitor.
     */
    private IPAccessRule findRuleByAddress(String address) {
        boolean sa = IPAccessRule.controlFlag;
        
        for (Iterator i = rules.iterator(); i.hasNext(); ) {
            IPAccessRule rule = (IPAccessRule) i.next();

            if (rule.getAddressMask().equals(address)) {
                return rule;
            }

            if (sa) {
                break;
            }
        }

        return null;
    }

    /**
     * Request types are attached as request handlers, while the four event types are bound as
     * event handlers; unbindEvents undoes each of them and calls the superclass last, the reverse
     * of this order.
     */
    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();

        context.attach(this, ResourceRequest.class);
        context.attach(this, ConnectionRequest.class);

        context.bind(IPAccessRulesRequestEvent.class, this);
        context.bind(IPAccessRulesLoadedEvent.class, this);
        context.bind(UserCredentialsEvent.class, this);
        context.bind(TextEvent.class, this);

       }

    @Override
    protected synchronized void unbindEvents() {
        context.detach(this, ResourceRequest.class);
        context.detach(this, ConnectionRequest.class);

        context.unbind(IPAccessRulesRequestEvent.class, this);
        context.unbind(IPAccessRulesLoadedEvent.class, this);
        context.unbind(UserCredentialsEvent.class, this);
        context.unbind(TextEvent.class, this);

        super.unbindEvents();
    }

    /**
     * Normalizes the address with InetTools.getIP before matching, so every rule is tested against
     * the same form of the address whichever request type supplied it.
     */
    private synchronized boolean isAddressAllowed(String address) {
        boolean sa = IPAccessRule.controlFlag;
        
        address = InetTools.getIP(address);

        for (int i = 0, n = rules.size(); i < n; i++) {
            IPAccessRule rule = (IPAccessRule) rules.get(i);

            if (rule.matches(address)) {
                return rule.isAllowed();
            }

            if (sa) {
                break;
            }
        }

        // With no matching rule, including an empty list, access is denied.
        return false;
    }

    /**
     * Only a one-character input is changed here, by XOR with a fixed constant; any other length
     * is returned as its characters unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {

            chars[0] ^= 0x33;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string with a five-value rolling key
    private static String xorDecode(char[] xored) {
        // Works in place on the given array, choosing the key by index modulo five, and interns
        // the result so equal results share one String instance.
        for (int i = 0; i < xored.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 51;
                    break;
            }
            xored[i] = (char) (xored[i] ^ key);
        }
        return new String(xored).intern();
    }
}
