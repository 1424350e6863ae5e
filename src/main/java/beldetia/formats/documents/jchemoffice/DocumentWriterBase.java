/*
 * Base writer that pairs the input document handled by DocumentBase with an output stream. The
 * constructor decides whether the output is a new file opened at once, a caller's stream, or a
 * stream opened later. getOutputStream opens the file lazily after closing the input. close closes
 * the base first, then flushes and closes the output.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class DocumentWriterBase extends DocumentBase implements IDocumentWriter {
    private OutputStream _outputStream;

    protected DocumentWriterBase(String filePath) throws IOException {
        super(filePath);

        // An existing document's file is not opened here, because FileOutputStream truncates the
        // path; getOutputStream opens it later, after the input is closed.
        if (IsDocumentNew())
        {
            _outputStream = new FileOutputStream(filePath);
        }
    }

    protected DocumentWriterBase(InputStream inputStream, OutputStream outputStream) throws IOException {
        super(inputStream);

        _outputStream = outputStream;
    }

    protected DocumentWriterBase(OutputStream outputStream) throws IOException {
        // An empty input stream gives the base class a blank document to build on.
        super(new ByteArrayInputStream(new byte[0]));

        _outputStream = outputStream;
    }

    @Override
    public ITableModel createTableModel(int rowCount, int columnCount) {

        return new TableModel(rowCount, columnCount);
    }

    protected OutputStream getOutputStream() throws IOException {
        if (_outputStream == null)
        {
            // The input is closed first so that the same path can be reopened for writing.
            if (getInputStream() != null)
            {
                getInputStream().close();
            }

            if (StringUtil.isNullOrEmpty(getFilePath()))
            {
                // Without a path, each call returns a new in-memory stream that is not kept in
                // _outputStream.
                return new ByteArrayOutputStream();
            }

            _outputStream = new FileOutputStream(getFilePath());
        }

        return _outputStream;
    }


    @Override
    public void close() throws IOException {
        // The base closes first; an IOException from flushing or closing the output is rethrown
        // wrapped with a message.
        super.close();
        if (_outputStream != null) {
            try {
                _outputStream.flush();
                _outputStream.close();
            } catch (IOException exception) {
                throw new IOException("Can not close the output stream!", exception);
            }
        }
    }

    @Override
    protected String getBatchExceptionMessage() {
        return "Errors ocurred while writing out molecules into document!";
    }

    /**
     * True when cell (0,0) has a null or empty tag.

     */
    protected static boolean hasNoIdTagInTheSingleCell(ITableModel tableModel)
    {
        return StringUtil.isNullOrEmpty(tableModel.getItem(0,0).getData().getTag());
    }

    protected static boolean isSingleCellTable(ITableModel tableModel)
    {
        return tableModel.getRowCount() == 1 && tableModel.getColumnCount() == 1;
    }
}
