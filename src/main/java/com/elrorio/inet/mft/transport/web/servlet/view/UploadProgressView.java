/*
 * Answers an upload-progress request with JavaScript function calls chosen from the state of the
 * UploadProgressToken looked up for the request. prepareWriter picks a branch for a missing token
 * or a pending, uploading, copying or complete token. Each branch resolves localized messages
 * through RequestContext and passes the percent, the progress text and the time text to the
 * writer. Sizes go through one shared SizeFormat, and times go through a MessageFormat built once
 * in the constructor from strings[4]. The completion branch also removes the token from the
 * request context.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.SizeFormat;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;

import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UploadProgressView extends JavaScriptView {

    private static final String[] strings = new String[] { xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")) };


    /**
     * This scales the token's speed by 1024/1000 = 1.024 before it goes into the speed message;
     * for example, a speed of 500 becomes 512.0.
     */
    private static final double SPEED_FACTOR = (double) 0x400 / 0x3E8;
    private final SizeFormat sizeFormat = new SizeFormat();
    private final MessageFormat timeFormat;


    public UploadProgressView() {
        timeFormat = new MessageFormat(strings[4]);
    }

    @Override
    protected void prepareWriter(Map model, HttpServletRequest request, JavaScriptWriter writer) {
        // With iterationFlag at 0, each matched branch returns after writing. With any other
        // value, control falls through to the later checks and ends at the IllegalStateException.
        int swt = AbstractView.iterationFlag;

        RequestContext requestContext = createRequestContext(request);
        UploadProgressToken token = UploadProgressToken.getToken(requestContext);

        // With no token, only the error call with its localized message is written.
        if (token == null) {
            onError(writer, requestContext);
            return;
        }

        // Pending alone does not match here; the token must also be indeterminate, otherwise the
        // later state checks decide.
        if (token.isPending() && token.isIndeterminate()) {
            onUploadPending(writer);
            if (swt == 0) return;
        }

        if (token.isUploading()) {
            onUploadProgress(writer, requestContext, token);
            if (swt == 0) return;

        }

        if (token.isCopying()) {
            onCopyProgress(writer, requestContext, token);
            if (swt == 0) return;
        }

        // A completed token first gets a final copy-progress call and then the completion call,
        // which also removes the token.
        if (token.isComplete()) {
            onCopyProgress(writer, requestContext, token);
            onComplete(writer, requestContext);
            if (swt == 0) return;
        }

        // This is reached when no state check matched, or when iterationFlag is nonzero.
        throw new IllegalStateException();
    }

    private void onUploadPending(JavaScriptWriter writer) {
        writer.writeFunction(strings[10]);
    }

    private void onComplete(JavaScriptWriter writer, RequestContext requestContext) {
        writer.writeFunction(strings[5]);
        UploadProgressToken.removeToken(requestContext);

    }

    private void onError(JavaScriptWriter writer, RequestContext requestContext) {
        writer.writeFunction(strings[12], requestContext.getMessage(strings[11]));
    }

    private void onUploadProgress(JavaScriptWriter writer, RequestContext requestContext, UploadProgressToken token) {
        writer.writeFunction(strings[1], token.getProgressPercent(), getUploadProgressMessage(token, requestContext), getTimeMessage(token, requestContext));
    }

    private void onCopyProgress(JavaScriptWriter writer, RequestContext requestContext, UploadProgressToken token) {
        writer.writeFunction(strings[6], token.getProgressPercent(), getCopyProgressMessage(token, requestContext), getTimeMessage(token, requestContext));
    }

    private String getUploadProgressMessage(UploadProgressToken token, RequestContext requestContext) {
        long bytesRead = token.getBytesRead();
        long bytesTotal = token.getBytesTotal();

        // A total of -1 selects the message variant that shows only the bytes read and the speed.
        // Otherwise the bytes read, the total, the progress and the speed are all formatted.
        if (bytesTotal == -0x1L) {
            return requestContext.getMessage(strings[9], formatSize(bytesRead), getSpeedMessage(token, requestContext));
        }
        return requestContext.getMessage(strings[8], formatSize(bytesRead), formatSize(bytesTotal), token.getProgress(), getSpeedMessage(token, requestContext));
    }

    private String getCopyProgressMessage(UploadProgressToken token, RequestContext requestContext) {
        return requestContext.getMessage(strings[7], token.getFilename(), formatSize(token.getBytesRead()), formatSize(token.getBytesTotal()), token.getProgress(), getSpeedMessage(token, requestContext));
    }

    private String getSpeedMessage(UploadProgressToken token, RequestContext requestContext) {
        return requestContext.getMessage(strings[0], token.getSpeed() * SPEED_FACTOR);
    }

    private String getTimeMessage(UploadProgressToken token, RequestContext requestContext) {
        long elapsedTime = token.getElapsedTime();
        long remainingTime = token.getRemainingTime();
        // A remaining time of -1 selects the message that shows only the elapsed time.
        if (remainingTime == -0x1L) {
            return requestContext.getMessage(strings[3], formatTime(elapsedTime));
        }
        return requestContext.getMessage(strings[2], formatTime(elapsedTime), formatTime(remainingTime));
    }

    private String formatSize(long size) {
        return sizeFormat.format(size);
    }

    private String formatTime(long time) {
        // Milliseconds are split into hours (3,600,000 ms, wrapped at 24), minutes (60,000 ms, mod
        // 60) and seconds (1,000 ms, mod 60). For example, 3,723,000 ms gives 1, 2, 3, and whole
        // days are dropped.
        int hours = (int) (time / 0x36EE80 % 0x18);
        int minutes = (int) (time / 0xEA60 % 0x3C);
        int seconds = (int) (time / 0x3E8 % 0x3C);
        return timeFormat.format(new Object[] { hours, minutes, seconds });
    }

    private static char[] xorChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x3C;
        return chars;
    }

    /**
     * Each char is XORed in place with keys[i % 5], so the passed array is changed; the result is
     * returned as an interned String.
     */
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        char[] _$chars;
        _$chars = chars;
        for (int i = 0; length > i; i++, length = _$chars.length) _$chars[i] ^= keys[i % 0x5];

        return new String(_$chars).intern();
    }


    private static final char[] keys = {
        0x66, 0x3E, 0x16, 0x7E, 0x3C
    };
}
