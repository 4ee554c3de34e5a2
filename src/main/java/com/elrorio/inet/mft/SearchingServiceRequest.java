/*
 * Immutable request carrying a non-null searching configuration fixed at construction. accept
 * passes the request to a SearchingServiceRequestHandler and returns that handler's boolean, and
 * onNotHandled throws RequestNotHandledException. toString puts a prefix built when the class
 * loads in front of the configuration.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestNotHandledException;

public class SearchingServiceRequest implements Request<SearchingServiceRequestHandler> {
    //region Fields
    private final SearchingServiceConfiguration configuration;
    //endregion

    //region Constructors
    public SearchingServiceRequest(SearchingServiceConfiguration configuration) {
        // Checking here means getConfiguration and toString never see null.
        Assert.notNull(configuration);
        this.configuration = configuration;
    }
    //endregion

    //region Implementation of Request<SearchingServiceRequestHandler>
    public boolean accept(SearchingServiceRequestHandler handler, EventContext context) throws RequestException {
        // Whether the request counts as handled is left entirely to the handler's return value.
        return handler.handle(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
    //endregion

    //region Accessors
    public SearchingServiceConfiguration getConfiguration() {
        return configuration;
    }
    //endregion

    //region Overrides of Object
    @Override
    public String toString() {
        return PREFIX + configuration + '}';
    }

    private static final String PREFIX = decodeString(decodeChars(""));
    //endregion

    //region Class methods
    private static char[] decodeChars(String str) {
        // The new array from toCharArray is what decodeString rewrites in place.
        char[] chars = str.toCharArray();
        if( chars.length == 1 ) // short input gets an extra mask on its first char
            chars[ 0 ] ^= '-';
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Keys repeat every five chars; for example, position 3 gives 3, so that char uses key
        // 116. The decoded string is interned.
        for( int pos = 0, len = chars.length; len > pos; ++pos )
            chars[ pos ] ^= switch( pos % 5 ) {
                case 0 -> 105;
                case 1 -> 58;
                case 2 -> 68;
                case 3 -> 116;
                default -> 45;
            };

        return new String( chars ).intern();
    }
    //endregion
}
