/*
 * Stand-in for the WebDAV client library (org.apache.webdav.lib): the members of a collection.
 */
package org.apache.webdav.lib;

/**
 * The members of a collection, found by path or by name.
 */
public class WebdavResources {

    private final WebdavResource[] resources;

    WebdavResources(WebdavResource[] resources) {
        this.resources = resources;
    }

    /**
     * The member whose path (leading slashes aside) or name is the one given, or null.
     */
    public WebdavResource getResource(String pathOrName) {
        String key = WebdavResource.stripSlashes(pathOrName);
        for (int i = 0; i < resources.length; i++) {
            if (WebdavResource.stripSlashes(resources[i].getPath()).equals(key) || resources[i].getName().equals(pathOrName)) {
                return resources[i];
            }
        }
        return null;
    }
}
