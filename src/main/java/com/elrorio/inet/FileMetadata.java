/*
 * Mutable record of one file's metadata. It has a required name that cannot change, optional typed
 * fields that stay null until set, and a free-form map of string attributes.
 */
package com.elrorio.inet;

import com.elrorio.inet.listing.Node;
import com.elrorio.util.Assert;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class FileMetadata {
    private String name;
    /**
     * Starts null until setSize is called, like every other optional field, so getSize can return
     * null.
     */
    private Long size;
    private Date created;
    private Date modified;
    private TypedValue permissions;
    private String owner;
    private Node checksum;
    private String group;
    private String link;
    private String comment;
    /**
     * Raw map that setAttribute fills with String keys and values; getAttribute casts its result
     * to String.
     */
    private Map attributes;

    public FileMetadata(String name) {
        // The name has no setter, so it keeps the value given here.
        Assert.notNull(name);
        this.name = name;
        attributes = new HashMap();
    }

    public String getName() {
        return name;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public TypedValue getPermissions() {
        return permissions;
    }

    public void setPermissions(TypedValue permissions) {
        this.permissions = permissions;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Node getChecksum() {
        return checksum;
    }

    public void setChecksum(Node checksum) {
        this.checksum = checksum;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * An unknown id returns null.
     */
    public String getAttribute(String id) {
        return (String)attributes.get(id);
    }

    /**
     * A repeated id replaces the earlier value.
     */
    public void setAttribute(String id, String value) {
        attributes.put(id, value);
    }

    public Map getAttributes() {
        // Returns a copy, so changes to the result leave this object's attributes unchanged, and
        // later setAttribute calls do not appear in copies taken earlier.
        return new HashMap(attributes);
    }
}
