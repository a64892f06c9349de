package com.synero.util;

/**
 * Holder of the upload progress listener type; the upload services declare their listeners
 * with it.
 */
public class CustomMultipartEntity {

    public interface ProgressListener {
        /** Bytes sent so far out of totalBytes. */
        void transferred(long transferredBytes, long totalBytes);

        /** True asks the transfer to stop. */
        boolean isStop();
    }
}
