/*
 * Carries a request to store a Report under a named domain. createOutgoing builds one with an id
 * obtained by firing a GetIdRequest on the context, and the assembler rebuilds received ones
 * through the public constructor, which null-checks the domain name and report. accept dispatches
 * to a StoreReportMsg$Handler, while getName and getParametersString read entries of a static
 * string table.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreReportMsg
    extends ManagerMsg {

    private final String domainName;
    private final Report report;

    public static StoreReportMsg createOutgoing(ClientSessionContext context, String domainName, Report report) {
        return new StoreReportMsg(context, new GetIdRequest(context).fire().getId(), domainName, report);
    }

    public StoreReportMsg(ClientSessionContext context, long id, String domainName, Report report) {
        // Java runs super before anything else in the constructor, so the base class holds context
        // and id before the checks below.
        super(context, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(report);
        this.report = report;
    }

    public String getDomainName() {
        return domainName;
    }

    public Report getReport() {
        return report;
    }

    @Override
    public String getName() {
        // Reads entry 1 of the table, while getParametersString uses entry 0.
        return lookupStrings[1];
    }

    @Override
    public String getParametersString() {
        return lookupStrings[0] + id;
    }

    /**
     * A handler not implementing StoreReportMsg$Handler fails the cast with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((StoreReportMsg$Handler) handler).handle(this);
    }

    private static final String[] lookupStrings = new String[] {
        decodeString(prepareChars("")), decodeString(prepareChars(""))
    };

    // Single-character constants get an extra mask before decoding
    private static char[] prepareChars(String s) {
        // The fresh array from toCharArray is what decodeString overwrites, so the string literal
        // stays intact.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
