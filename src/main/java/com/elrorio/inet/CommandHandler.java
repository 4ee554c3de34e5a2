package com.elrorio.inet;

import com.elrorio.inet.transfer2.TransferSession;

import java.io.File;
import java.io.IOException;

public final class CommandHandler
    extends TypedProcessor
{

	//~ Static fields/initializers /////////////////////////////////////////////

    private static final String errorMessage = decodeToString(decodeToChars(""));

	//~ Methods ////////////////////////////////////////////////////////////////

	@Override
	public Class getType()
	{
		return ValidatedString.class;
	}

	@Override
	public void process(Marker aMarker, TransferSession aSession)
		throws IOException
	{
		checkType(aMarker);

		File dir = new File(aSession.getDirectory(),
							((ValidatedString) aMarker).getValue());

		if(!isWithin(aSession.getDirectory(), dir))
		{
			throw new IOException(errorMessage);
		}

		if(dir.isFile() || !(dir.exists() || dir.mkdir()))
		{
			throw new IOException(errorMessage);
		}

		if(aSession.getMode() != null)
		{
			dir.setLastModified(aSession.getMode().getModifiedTime());
			aSession.setMode(null);
		}

		aSession.setDirectory(dir);
		aSession.send(registry);
	}

	private static boolean isWithin(File aBase, File aFile)
		throws IOException
	{
		String base = ((aBase != null) ? aBase : new File("")).getCanonicalPath();
		if(!base.endsWith(File.separator))
		{
			base += File.separator;
		}
		return aFile.getCanonicalPath().startsWith(base);
	}




    private static char[] decodeToChars(String s)
    {
        char chars[] = ((s).toCharArray());

        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ 1);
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
                    key = new char[]{81};
                    break;
                case 1:
                    key = new char[]{95};
                    break;
                case 2:
                    key = new char[]{118};
                    break;
                case 3:
                    key = new char[]{50};
                    break;
                default:
                    key = new char[]{1};
                    break;
            }

            tmp[tmpIdx] = (char) (tmp[tmpIdx] ^ key[0]);
        }
        return new String(chars).intern();
    }
}
