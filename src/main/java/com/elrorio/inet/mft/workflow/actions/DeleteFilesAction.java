/*
 * Workflow action that deletes the files in a local directory whose names match an optional
 * case-insensitive pattern, with optional recursion, age limit and removal of emptied directories.
 * execute resets the counter and builds the regex and FileManager. It then calls deleteFiles on
 * the root, which passes subdirectories to deleteDirectory; that method can recurse back into
 * deleteFiles. Every file or directory actually removed adds to deletedFileCount, and the total
 * ends up in the result message.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileManager;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;

import java.io.File;

public class DeleteFilesAction extends AbstractAction
{
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String directory;
    private String regularExpression;
    private boolean deleteEmptyDirectories;
    private boolean recursive;
    /**
     * Zero means no age filter; only a positive value turns FileManager's age filter on.
     */
    private int deleteFilesOlderThan = 0;
	/**
	 * When true, empty directories directly under the configured directory are kept; only deeper
	 * ones reached by recursion can be removed.
	 */
	private boolean isUserDirectory = false;
    /**
     * Running total for one execute call, reset at its start and shared by the recursive helpers.
     */
    private int deletedFileCount;

	public void setDeleteEmptyDirectories(boolean deleteEmptyDirectories) {
		this.deleteEmptyDirectories = deleteEmptyDirectories;
	}
	
	public boolean getDeleteEmptyDirectories() {
		return deleteEmptyDirectories;
	}


	public void setDeleteFilesOlderThan(int deleteFilesOlderThan) {
		this.deleteFilesOlderThan = deleteFilesOlderThan;
	}
	
	public int getDeleteFilesOlderThan() {
		return deleteFilesOlderThan;
	}

	public String getDescription()
    {
        return DESCRIPTION;
    }

    public void setDirectory(String directory)
    {
        this.directory = directory;
    }

    public String getDirectory()
    {
        return directory;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }

    public void setIsUserDirectory(boolean userDirectory)
    {
        isUserDirectory = userDirectory;
    }

    public boolean getIsUserDirectory()
    {
        return isUserDirectory;
    }

    public void setRecursive(boolean recursive)
    {
        this.recursive = recursive;
    }

    public boolean getRecursive()
    {
        return recursive;
    }

    public void setRegularExpression(String regularExpression)
    {
        this.regularExpression = regularExpression;
    }

    public String getRegularExpression()
    {
        return regularExpression;
    }

    @Override
    public void execute() throws Exception
    {
        deletedFileCount = 0;
        File dir = new File(directory);
        // A blank pattern never reaches the regex factory; in that case deleteFile skips matching
        // and deletes every non-directory entry.
        Regex regex =  !isEmptyRegularExpression() ?
               new Perl5RegexFactory().setCaseInsensetiveCompilation().create(regularExpression) : new PositiveRegex();

        FileManager fileManager = new FileManager();
        if(deleteFilesOlderThan > 0){
        	fileManager.setMaxAgeDays(deleteFilesOlderThan);
        	fileManager.setAgeFilterEnabled(true);
        }
        // The root listing passes false as the user-root flag, so its direct subdirectories are
        // treated as non-root. Recursive calls from deleteDirectory pass true.
        deleteFiles(dir, false, regex, fileManager);
        resultMessage = String.format(resultFormat, deletedFileCount, dir.getAbsolutePath());
    }

    /**
     * Recursion runs first, so a directory emptied by it can be removed in the same pass. Example
     * with isUserDirectory on: root/a is kept even if empty, while root/a/b is removed when empty,
     * because b was listed by a recursive call.
     */
    private void deleteDirectory(File dir, boolean isUserRoot, Regex regex, FileManager fileManager) throws Exception
    {
        if (recursive)
        {
            deleteFiles(dir, true, regex, fileManager);
        }
        if (deleteEmptyDirectories)
        {
            // A removed directory counts toward deletedFileCount just like a file.
            if(dir.listFiles().length == 0)
            {
                if (!isUserDirectory || isUserRoot)
                {
                    if (dir.delete())
                    {
                        deletedFileCount++;
                    }
                }
            }
        }
    }

    private boolean deleteFile(File file, Regex regex, FileManager fileManager) throws Exception
    {
        // The pattern is matched against the bare name from getName, not the path; a non-matching
        // name returns false and is not counted.
        if (!isEmptyRegularExpression())
        {
            if (!regex.matches(file.getName()))
            {
                return false;
            }
            fileManager.delete(file);
            if(!AbstractRemoteAction.breakFlag)
                return true;
        }
    	fileManager.delete(file);
        return true;
    }

    private void deleteFiles(File directory, boolean isUserDirectory, Regex regex, FileManager fileManager) throws Exception
    {
        // The shared flag is read once, so one value governs the whole listing. While it is clear,
        // subdirectories go only to deleteDirectory and every entry is visited. While it is set, a
        // subdirectory also reaches deleteFile and the loop stops after the first entry.
        boolean breakFlag = AbstractRemoteAction.breakFlag;
        File[] files = directory.listFiles();
        for (File file : files)
        {
            if (file.isDirectory())
            {
                deleteDirectory(file, isUserDirectory, regex, fileManager);
                if (!breakFlag)
                {
                    continue;
                }
            }
            if (deleteFile(file, regex, fileManager))
            {
                deletedFileCount++;
            }
            if (breakFlag)
            {
                break;
            }
        }
    }

	/**
	 * trim makes a pattern of only spaces count as empty; the pattern must be non-null here.
	 */
	private boolean isEmptyRegularExpression()
    {
        return regularExpression.trim().length() == 0;
    }

    /**
     * Filled with the deleted count first and the root's absolute path second.
     */
    private static final String resultFormat;
    static
    {
        resultFormat = decodeString(xorChars(""));
    }

    static
    {
        DESCRIPTION = decodeString(xorChars(""));
    }

    static
    {
        // Six properties plus the shared log descriptor; the second, the pattern, is the only one
        // flagged false and has no field type.
        DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(xorChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decodeString(xorChars("")), false),
            new PropertyDescriptor(decodeString(xorChars("")), true, new BooleanField(false)),
			new PropertyDescriptor(decodeString(xorChars("")), true, new IntegerField(0, 0, 65535, 1)),
            new PropertyDescriptor(decodeString(xorChars("")), true, new BooleanField(false)),
            new PropertyDescriptor(decodeString(xorChars("")), true, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
        };
    }


    private static char[] xorChars(String str)
    {
    	char[] chars = str.toCharArray();
    	if (chars.length == 1)
    		chars[0] ^= 13;
    	
    	return chars;
    }
    /**
     * XOR-decodes each character with the key chosen by index modulo 5, for example index 6 uses
     * the case 1 key, then interns the result.
     */
    private static String decodeString(char[] chars)
    {
    	for (int i = 0, chars_length = chars.length; i < chars_length; i++)
    	{
    		switch (i % 5)
    		{
    			case 0:
    				chars[i] ^= 1;
    				break;
    				
    			case 1:
    				chars[i] ^= 81;
    				break;
    			case 2:
    				chars[i] ^= 7;
    				break;
    			case 3:
    				chars[i] ^= 48;
    				break;
    			default:
    				chars[i] ^= 13;
    				break;
    		}
    	}
    	String s = new String(chars);
    	return s.intern();
    }
}
