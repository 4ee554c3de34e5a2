/*
 * Request whose searching configuration is set after construction. accept passes the request to a
 * MutableSearchingServiceRequestHandler and returns that handler's result, and onNotHandled throws
 * RequestNotHandledException. toString puts a prefix, built when the class loads by decodeString
 * over decodeChars, in front of the configuration.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestNotHandledException;

public class MutableSearchingServiceRequest implements Request<MutableSearchingServiceRequestHandler> {
    //region Fields
    private SearchingServiceConfiguration configuration;
    //endregion

    //region Implementation of Request<MutableSearchingServiceRequestHandler>
    public boolean accept(MutableSearchingServiceRequestHandler handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
    //endregion

    //region Accessors
    public SearchingServiceConfiguration getConfiguration() {
        // Null until setConfiguration runs; the setter refuses null, so once set the value stays
        // non-null.
        return configuration;
    }

    public void setConfiguration(SearchingServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }
    //endregion

    //region Overrides of Object
    @Override
    public String toString() {
        // A configuration that was never set prints as null.
        return PREFIX + configuration + '}';
    }

    private static final String PREFIX = decodeString(decodeChars(""));
    //endregion

    //region Class methods
    private static char[] decodeChars(String str) {
        // toCharArray yields a new array, so decodeString can overwrite it in place.
        char[] chars = str.toCharArray();
        if( chars.length == 1 ) // short input gets an extra mask on its first char
            chars[ 0 ] ^= 'L';
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed with a key picked by its position mod 5; for example, position 7
        // gives 2, so that char uses key 91. The result is interned.
        for( int pos = 0, len = chars.length; len > pos; ++pos )
            chars[ pos ] ^= switch( pos % 5 ) {
                case 0 -> 22;
                case 1 -> 29;
                case 2 -> 91;
                case 3 -> 111;
                default -> 76;
            };

        return new String( chars ).intern();
    }
    //endregion
}
