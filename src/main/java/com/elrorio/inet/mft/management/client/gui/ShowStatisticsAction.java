/*
 * Action that fetches statistics for one server by running a StatisticsTask, then fires a
 * StatisticsEvent carrying the result to other listeners. Any failure in fetching or firing
 * becomes an ErrorEvent instead.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

public final class ShowStatisticsAction extends ContextAction {
    private static final String displayName = decodeString(stringToChars(""));
    private static final String tooltip = decodeString(stringToChars(""));
    /**
     * Identifies the server whose statistics are requested; null is rejected at construction.
     */
    private final String serverId;
    public static boolean enabled;

    public ShowStatisticsAction(EventContext context, String serverId) {
        super(context, displayName, tooltip);
        Assert.notNull(serverId);
        this.serverId = serverId;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // The event is fired only after the task has returned statistics. If execute5 or
            // getStatistics throws, no StatisticsEvent is sent and only the error event fires.
            Statistics statistics = (new StatisticsTask(context, serverId)).execute5().getStatistics();
            (new StatisticsEvent(context, serverId, statistics)).fire();
        } catch (Throwable e) {
            (new ErrorEvent(context, e, true)).fire();
        }

    }

    // Decodes the obfuscated string constants
    private static char[] stringToChars(String str) {
        // A one-character string is XORed once before decodeString.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 111);
        }

        return chars;
    }

    /**
     * XORs each character in place with a key picked by its position modulo 5, then interns the
     * result.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for (int i = 0; length > i; ++i) {
            char current = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 111;
            }

            chars[i] = (char)(current ^ key);
        }

        return (new String(chars)).intern();
    }
}
