package com.elrorio.util.db;

/**
 * Opens databases.
 */
public interface DatabaseFactory {

    Database create(String url, String user, String password) throws CreateException;

}
