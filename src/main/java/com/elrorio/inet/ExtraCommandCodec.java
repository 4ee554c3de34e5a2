package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ExtraCommandCodec
	implements CommandCodec
{

	//~ Static fields/initializers /////////////////////////////////////////////

    private static final String[] strings = { decodeToString(decodeToChars("")),
                                              decodeToString(decodeToChars("")),
                                              decodeToString(decodeToChars("")),
                                              decodeToString(decodeToChars(""))
    };


	//~ Methods ////////////////////////////////////////////////////////////////

	public String getName()
	{
		return strings[1];
	}

	public Class getCommandClass()
	{
		return NoArgEvent.class;
	}

	public String getKeyword()
	{
		return strings[0];
	}

	public boolean isMultiline()
	{
		return false;
	}

	public void write(Command aCommand, OutputStream anOutput)
		throws IOException
	{
		Assert.areEqual(aCommand.getClass(), getCommandClass(), strings[3]);
		TokenIo.writeToken(getName(), strings[2], false, false, anOutput);
	}

	public Command read(ClientSessionContext aContext, InputStream anInput)
		throws IOException
	{
		String token = TokenIo.readToken(anInput, false, strings[2]);

		if(!token.equalsIgnoreCase(getName()))
		{
			return null;
		}

		return new NoArgEvent(aContext);
	}


    private static char[] decodeToChars(String s)
    {
        char chars[] = ((s).toCharArray());

        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ 67);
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
                    key = new char[]{49};
                    break;
                case 1:
                    key = new char[]{85};
                    break;
                case 2:
                    key = new char[]{122};
                    break;
                case 3:
                    key = new char[]{119};
                    break;
                default:
                    key = new char[]{67};
                    break;
            }

            tmp[tmpIdx] = (char) (tmp[tmpIdx] ^ key[0]);
        }
        return new String(chars).intern();
    }
}
