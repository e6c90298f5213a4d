// Stand-in for the Tapjoy SDK's file-backed queue (its copy of Tape's QueueFile, not served by any registry).
// The file format is not part of this build: opening one fails, and app.support.DiskQueue then keeps its
// entries in memory.
package app.support;

import java.io.File;
import java.io.IOException;

/** A queue stored in one file. */
public class FileQueue {

    public FileQueue(File file, EntrySerializer serializer) throws IOException {
        throw new IOException("File-backed queue not available: " + file);
    }
}
