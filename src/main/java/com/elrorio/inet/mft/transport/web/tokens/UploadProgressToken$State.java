package com.elrorio.inet.mft.transport.web.tokens;

/**
 * Where an upload is: waiting, receiving, copying into the user's folder, cancelled or done.
 */
public enum UploadProgressToken$State {
    Pending, Uploading, Copying, Cancelled, Complete
}
