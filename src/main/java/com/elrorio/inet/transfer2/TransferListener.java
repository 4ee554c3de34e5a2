package com.elrorio.inet.transfer2;

/**
 * This interface codes the listener interface for file transfers.
 */
public interface TransferListener
{
    /**
     * Triggered when the specified file completes an upload.
     *
     * @param  name        the name of the file.
     * @param  numBytes    the number of bytes transferred.
     * @param  elapsedTime the duration of the transfer in milliseconds.
     */
    void onUploadComplete(String name, long numBytes, long elapsedTime);

    /**
     * Triggered when the specified file completes a download.
     *
     * @param  name        the name of the file.
     * @param  numBytes    the number of bytes transferred.
     * @param  elapsedTime the duration of the transfer in milliseconds.
     */
    void onDownloadComplete(String name, long numBytes, long elapsedTime);

    /**
     * Triggered on each section of the file contents uploaded.
     *
     * @param  name       the name of the file.
     * @param  numBytes   the number of bytes transferred so far.
     * @param  totalBytes the total number of bytes to transfer.
     */
    void onUploadProgress(String name, long numBytes, long totalBytes);

    /**
     * Triggered on each section of the file contents downloaded.
     *
     * @param  name       the name of the file.
     * @param  numBytes   the number of bytes transferred so far.
     * @param  totalBytes the total number of bytes to transfer.
     */
    void onDownloadProgress(String name, long numBytes, long totalBytes);
}
