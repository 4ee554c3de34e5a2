package com.elrorio;

import java.util.Date;

/**
 * Holds information about a file or folder entry.
 *
 */
public class FileInfo3
{
    // private data members

    private boolean directory;
    private String name;
    private long size;
    private boolean hidden;
    private String path;
    private Date modified;
    private boolean selected = true;
    private boolean visible = true;

    /**
     * Gets the folder status.
     * @return true if entity is a folder, false if it is a file.
     */
    public boolean isDirectory()
    {
        return(directory);
    }

    /**
     * Get the file/folder name.
     * @return the file/folder base name.
     */
    public String getName()
    {
        return(name);
    }

    /**
     * Get the file/folder size.
     * @return the file/folder size.
     */
    public long getSize()
    {
        return(size);
    }

    /**
     * Get the hidden status.
     * @return true if the file/folder is hidden, false otherwise.
     */
    public boolean isHidden()
    {
        return(hidden);
    }

    /**
     * Get the full file/folder path.
     * @return the path to the file/folder.
     */
    public String getPath()
    {
        return(path);
    }

    /**
     * Could be a dotfile, or could be hidden and not a dotfile
     * @return a flag specifying whether the file is a ".dot" file
     */
    public boolean isDotFile()
    {
        return(name.startsWith("."));
    }

    /**
     * Returns <code>true</code> if the file is selected.
     * @return whether selected
     */
    public boolean isSelected()
    {
        return selected;
    }

    /**
     * sets file info as selected
     */
    public void setSelected(boolean s)
    {
        selected=s;
    }

    /**
     * Returns <code>true</code> if the file is visible
     * @return whether visible
     */
    public boolean isVisible()
    {
        return visible;
    }

    /**
     * sets file info as visible
     */
    public void setVisible(boolean v)
    {
        visible=v;
    }

    // setters accessible from within this package and subclasses


    /**
     * Sets whether the entry is a folder or not.
     * @param status the status value (true=folder, false=file)
     */
    protected void setDirectory(boolean status)
    {
        directory = status;
    }


    /**
     * Sets the file/folder name.
     * @param aName name of the file/folder
     */
    protected void setName(String aName)
    {
        name = aName;
    }

    /**
     * Sets the file/folder size.
     * @param aSize size of the file/folder
     */
    protected void setSize(long aSize)
    {
        size = aSize;
    }

    /**
     * Sets the flag checking the hidden status of the file/folder.
     * @param status value of the hidden status
     */
    protected void setHidden(boolean status)
    {
        hidden = status;
    }

    /**
     * Sets the full path to the file/folder.
     * @param aPath path to the file/folder
     */
    protected void setPath(String aPath)
    {
        path = aPath;
    }

    /**
     * Store the date/time the file was last modified.
     * @param aDate the date/time the file was last modified.
     */
    protected void setModified(Date aDate)
    {
        modified = aDate;
    }

    /**
     * Retrieve the date/time the file was last modified.
     * @return the date the file was last modified.
     */
    public Date getModified()
    {
        return(modified);
    }
}
