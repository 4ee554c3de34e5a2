package com.elrorio.inet.mft.resources;

import com.elrorio.util.resources.ResourceDescriptor;

/**
 * A remote server used as a resource; it signs in with its own credentials or with the user's.
 */
public interface RemoteResourceDescriptor extends ResourceDescriptor {

    boolean getUsingCredentials();

    void setUsername(String username);

    void setPassword(String password);

    RemoteResourceDescriptor copy();
}
