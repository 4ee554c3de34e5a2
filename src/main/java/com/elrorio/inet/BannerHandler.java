/*
 * Starts a client session by reading the peer's banner lines from the connection, then preparing
 * and processing the request. Lines are read one at a time until one starts with EMPTY_BYTES. The
 * earlier lines are joined into the session id. The ending line becomes a Message that is
 * dispatched as a RequestEvent2 and stored as the current state. Any failure disconnects the
 * session, and only non-security failures are logged.
 */
package com.elrorio.inet;

import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BannerHandler
	extends BaseLineHandler
{

	//~ Static fields/initializers /////////////////////////////////////////////



	private final Logger logger = Logger.getLogger(strings[1]);

    private static final String[] strings = { decodeToString(decodeToChars("")),
                                              decodeToString(decodeToChars("")),
                                              decodeToString(decodeToChars("")),
                                              decodeToString(decodeToChars(""))
    };

	//~ Constructors ///////////////////////////////////////////////////////////

	public BannerHandler(long aTimeout)
	{
		super(aTimeout);
	}

	public void handle(HandledEvent anEvent)
	{
		ClientSessionContext context = anEvent.getContext();

		// setHandled is reached only when all three steps finish without throwing.
		try
		{
			context.getConnection().setTimeout(priority);

			readBanner(context);
			prepare(context);
			processRequest(context);

			anEvent.setHandled();
		}
		catch(SecurityException e)
		{
			// Security failures disconnect without being logged.
			context.disconnect();
		}
		catch(Throwable t)
		{
			logError(t);
			context.disconnect();
		}
	}

	private void readBanner(ClientSessionContext aContext)
		throws IOException
	{
		Buffer buffer = new Buffer(100);
		InputStream in = aContext.getConnection().getInputStream();
		StringBuffer bannerBuffer = new StringBuffer();
		while(true)
		{
			// Reset on each pass so the buffer holds exactly one line, read up to LF.
			buffer.reset();
			IOTools.readSequence(in, buffer, LF, true);

			if(buffer.startsWith(EMPTY_BYTES))
			{
				// Only the closing line has its terminator removed; banner lines are appended with
				// theirs.
				stripTerminator(buffer);
				String text = new String(buffer.getBuffer(), 0,
					buffer.getLength(), strings[2]);
				Message message = new Message(text);
				new RequestEvent2(aContext, message).dispatch();

				// The event is dispatched before the session id and current state are recorded.
				SessionAttributes.setSessionId(aContext,
					bannerBuffer.toString());
				SessionAttributes.setCurrentState(aContext, message);

				return;
			}

			bannerBuffer.append(new String(buffer.getBuffer(), 0,
				buffer.getLength(), strings[3]));
		}
	}

	private void prepare(ClientSessionContext aContext)
		throws IOException
	{
		Buffer buffer = new Buffer(100);


	}

	private void logError(Throwable aThrowable)
	{
		// Skips building the log record when FINE is disabled.
		if(!logger.isLoggable(Level.FINE))
		{
			return;
		}
		logger.log(Level.FINE, strings[0], aThrowable);
	}


    private static char[] decodeToChars(String s)
    {
        char chars[] = ((s).toCharArray());

        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ 123);
        }

        return chars;
    }

    /**
     * Each character is XORed in place with one of five keys, picked by its index modulo 5, and
     * the resulting string is interned.
     */
    private static String decodeToString(char[] chars)
    {
        char key[];
        int counter = 0;
        for (int length = chars.length; length > counter; counter++)
        {
            char[] tmp = chars;
            int tmpIdx = counter;

            switch (counter % 5)
            {
                case 0:
                    key = new char[]{87};
                    break;
                case 1:
                    key = new char[]{110};
                    break;
                case 2:
                    key = new char[]{49};
                    break;
                case 3:
                    key = new char[]{12};
                    break;
                default:
                    key = new char[]{123};
                    break;
            }

            tmp[tmpIdx] = (char) (tmp[tmpIdx] ^ key[0]);
        }
        return new String(chars).intern();
    }
}
