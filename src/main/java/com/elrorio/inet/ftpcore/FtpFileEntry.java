/*
 * Holds one directory-listing entry: name, size, date and time text, permissions, owner, group,
 * directory and link flags, link target, type code, the raw listing line and the parser that
 * produced it. Parsers fill it either through the full constructor or through the setters.
 * setPermissions also derives the directory and link flags.
 */
package com.elrorio.inet.ftpcore;

import java.io.Serializable;

public class FtpFileEntry implements Serializable {
    public static final int TYPE_FILE=0;
    public static final int TYPE_DIRECTORY=1;

    private String name;
    private long size;
    private String date;
    private String time;
    private String permissions;
    private String owner;
    private String group;
    private boolean directory;
    private boolean link;
    private String target;
    private int fileType=TYPE_FILE;
    private EntryParser parser;
    private String rawLine;

    public FtpFileEntry(String name,long size,String date,String time,String permissions,String owner,String group,boolean directory,boolean link,String target,int fileType,String rawLine) {
        this.name=name;
        this.size=size;
        this.date=date;
        this.time=time;
        this.permissions=permissions;
        this.owner=owner;
        this.group=group;
        this.directory=directory;
        this.link=link;
        this.target=target;
        this.fileType=fileType;
        this.rawLine = rawLine;
    }

    /**
     * Sets only the name. Size stays 0, both flags stay false, fileType stays TYPE_FILE, and every
     * other reference, including rawLine, stays null.
     */
    public FtpFileEntry(String name) {
        this.name=name;
    }

    /**
     * Keeps the parser that read the line, so a caller can later hand this entry back to
     * EntryParser.parseDate(FtpFileEntry).
     */
    public FtpFileEntry(String name,String line,EntryParser parser) {
        this(name);
        this.rawLine = line;
        this.parser=parser;
    }

    public FtpFileEntry(String name,EntryParser parser) {
        this(name);
        this.parser=parser;
    }

    public void setName(String name) {
        this.name=name;
    }

    public String getName() {
        return name;
    }

    /**
     * A size that does not parse as a decimal long is stored as 0. For example, "12k" gives 0, and
     * null also gives 0 because Long.parseLong rejects it with NumberFormatException.
     */
    public void setSize(String size) {
        try {
            this.size=Long.parseLong(size);
        }
        catch(NumberFormatException e) {
            this.size=0;
        }
    }

    /** The entry's path as the listing gives it: its name, relative to the directory listed. */
    public String getPath() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public void setDate(String date) {
      this.date=date;
    }

    public String getDate() {
      return date;
    }

    public void setTime(String time) {
        this.time=time;
    }

    public String getTime() {
        return time;
    }

    public void setPermissions(String permissions) {
        // A 'd' or 'l' anywhere in the string sets the flag. For example, "drwxr-xr-x" marks a
        // directory. The flags are only ever set here, never cleared, and a null string throws
        // NullPointerException.
        if(permissions.indexOf('d')!=-1) directory=true;
        if(permissions.indexOf('l')!=-1) link=true;
        this.permissions=permissions;
    }

    public String getPermissions() {
        return permissions;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory=directory;
    }

    public boolean isLink() {
        return link;
    }

    public void setSymbolicLink(boolean link) {
        this.link = link;
    }

    public void setTarget(String target) {
        // Stores a new String built from the argument, so a null target throws
        // NullPointerException.
        this.target=new String(target);
    }

    public String getTarget() {
        return target;
    }

    public void setOwner(String owner) {
        this.owner=owner;
    }

    public String getOwner() {
        return owner;
    }

    public void setGroup(String group) {
        this.group=group;
    }

    public String getGroup() {
        return group;
    }

    public void setFileType(int fileType) {
        this.fileType=fileType;
    }

    public int getFileType() {
        return fileType;
    }

    @Override
    public String toString() {
        // Returns the raw listing line, which is null for entries built from a name alone.
        return rawLine;
    }

    public boolean isHidden() {
        // Any name with a leading dot counts as hidden, including "." and "..".
        if(getName().startsWith(".")) {
            return true;
        }
        else return false;
   }


    public EntryParser getParser() {
        return parser;
    }

    public void setRawLine(String rawLine) {
        this.rawLine = rawLine;
    }

    public String getRawLine() {
        return rawLine;
    }
}
