package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LengthCodec
	implements CommandCodec
{

	//~ Static fields/initializers /////////////////////////////////////////////

    private static final String[] strings = { decodeToString(decodeToChars("")),
                                              decodeToString(decodeToChars("")),
                                              decodeToString(decodeToChars(""))
    };

	//~ Methods ////////////////////////////////////////////////////////////////

	public String getName()
	{
		return strings[2];
	}

	public Class getCommandClass()
	{
		return TextEvent.class;
	}

	public String getKeyword()
	{
		return strings[1];
	}

	public boolean isMultiline()
	{
		return true;
	}

	public void write(Command aCommand, OutputStream anOutput)
		throws IOException
	{
		TextEvent event = (TextEvent)aCommand;
		TokenIo.writeToken(getName(), strings[0], false, false, anOutput);
		TokenIo.writeToken(event.getText(), strings[0], false, true, anOutput);
	}

	public Command read(ClientSessionContext aContext, InputStream anInput)
		throws IOException
	{
		String token = TokenIo.readToken(anInput, false, strings[0]);

		if(!token.equalsIgnoreCase(getName()))
		{
			return null;
		}

		token = TokenIo.readToken(anInput, true, strings[0]);

		if(token == null)
		{
			token = "";
		}

		return new TextEvent(aContext, token);
	}


    private static char[] decodeToChars(String s)
    {
        char chars[] = ((s).toCharArray());

        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ 111);
        }

        return chars;
    }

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
                    key = new char[]{50};
                    break;
                case 1:
                    key = new char[]{121};
                    break;
                case 2:
                    key = new char[]{91};
                    break;
                case 3:
                    key = new char[]{44};
                    break;
                default:
                    key = new char[]{111};
                    break;
            }

            tmp[tmpIdx] = (char) (tmp[tmpIdx] ^ key[0]);
        }
        return new String(chars).intern();
    }
}
