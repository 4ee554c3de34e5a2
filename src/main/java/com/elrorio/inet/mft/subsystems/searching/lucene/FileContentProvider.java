package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.inet.vfs.VirtualFile;

public interface FileContentProvider {
    /**
     * Returns true if this implementation can extract content from specified file.
     *
     * @param file file to check
     * @return true if this implementation can extract content
     */
    boolean supports(VirtualFile file);

    /**
     * Extracts file content.
     *
     * @param file file
     * @return content
     * @throws ProviderException if error occurs
     */
    String getContent(VirtualFile file) throws ProviderException;

    class ProviderException extends Exception {
        public ProviderException() {
        }

        public ProviderException(String s) {
            super(s);
        }

        public ProviderException(String s, Throwable throwable) {
            super(s, throwable);
        }

        public ProviderException(Throwable throwable) {
            super(throwable);
        }
    }
}
