/*
 * Opens the source of a document to be read, from a path or from a stream, and records whether the
 * document is new because there is nothing to read. The input stream is registered with
 * ResourceCleaner, and close releases it through the returned Cleanable.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.common.util.ResourceCleaner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.Cleaner;

abstract class DocumentBase extends BatchOperationBase {

    private final InputStream _inputStream;

    private final Cleaner.Cleanable _inputStreamCleanable;

    private final boolean _isDocumentNew;

    private final String _filePath;

    /**
     * A path to a missing file is not an error: the stream stays null and the document counts as
     * new.
     */
    protected DocumentBase(String filePath) throws IOException {
        if (StringUtil.isNullOrEmpty(filePath)) {
            throw new IOException("File name is empty!");
        }
        this._filePath = filePath;
        boolean exists = new File(this._filePath).exists();
        _inputStream = exists ? new FileInputStream(this._filePath) : null;
        _inputStreamCleanable = ResourceCleaner.register(this, _inputStream);
        _isDocumentNew = !exists;
    }

    protected DocumentBase(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            throw new IOException("The input stream is null!");
        }
        this._filePath = "";
        // One byte is read and pushed back, since a stream with content may report none available.
        PushbackInputStream stream = new PushbackInputStream(inputStream);
        // read returns -1 only at end of stream, so an empty stream makes the document new and
        // leaves its stream null.
        int first = stream.read();
        boolean exists = first != -1;
        if (exists) {
            stream.unread(first);
        }
        _inputStream = exists ? stream : null;
        _inputStreamCleanable = ResourceCleaner.register(this, _inputStream);
        _isDocumentNew = !exists;
    }

    protected String getFilePath() {
        return _filePath;
    }

    protected boolean IsDocumentNew() {
        return _isDocumentNew;
    }

    protected InputStream getInputStream() {
        return _inputStream;
    }

    /**
     * Cleanable.clean runs the registered action at most once, so calling close again does not
     * repeat it.
     */
    public void close() throws IOException {
        _inputStreamCleanable.clean();
    }

}
