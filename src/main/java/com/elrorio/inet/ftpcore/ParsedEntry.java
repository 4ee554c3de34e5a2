/*
 * Mutable record of one parsed listing line: a required name, optional known facts that stay null
 * when absent, and a map of other facts. Permissions are copied on the way in and on the way out.
 * getExtras returns a copy. So changes to objects a caller passed in or got back never reach the
 * stored permissions or extras.
 */
package com.elrorio.inet.ftpcore;

import com.elrorio.util.Assert;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class ParsedEntry {
    private String name;
    private Long size;
    private Date modified;
    private Date created;
    private ListingFact type;
    private String linkTarget;
    private Permissions permissions;
    private String ownerName;
    private String groupName;
    private String unixMode;
    private Map extras;

    public ParsedEntry(String name) {
        // The name must be non-null and is fixed at construction, since there is no setter.
        Assert.notNull(name);
        this.name = name;
        extras = new HashMap();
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

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public ListingFact getType() {
        return type;
    }

    public void setType(ListingFact type) {
        this.type = type;
    }

    public String getLinkTarget() {
        return linkTarget;
    }

    public void setLinkTarget(String linkTarget) {
        this.linkTarget = linkTarget;
    }

    public Permissions getPermissions() {
        // A new copy on each call, so changing the result stores nothing; use setPermissions to
        // change the flags.
        return permissions != null ? new Permissions(permissions) : null;
    }

    public void setPermissions(Permissions permissions) {
        // Null clears the permissions; otherwise the argument is copied, so later changes by the
        // caller are not seen.
        this.permissions = permissions != null ? new Permissions(permissions) : null;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getUnixMode() {
        return unixMode;
    }

    public void setUnixMode(String unixMode) {
        this.unixMode = unixMode;
    }

    public String getExtra(String key) {
        return (String)extras.get(key);
    }

    public void putExtra(String key, String value) {
        // A repeated key replaces the earlier value; only this method adds to the map, so keys and
        // values are always Strings, and null values are allowed.
        extras.put(key, value);
    }

    public Map getExtras() {
        // A fresh shallow copy each time; its iteration order, which ListingFormatter uses for
        // extras, is not defined.
        return new HashMap(extras);
    }
}
