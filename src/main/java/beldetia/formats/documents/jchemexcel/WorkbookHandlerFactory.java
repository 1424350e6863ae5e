package beldetia.formats.documents.jchemexcel;

import com.beldetia.common.annotations.PublicApi;

import java.io.InputStream;

import org.apache.poi.openxml4j.util.ZipSecureFile;

/**
 * Create interface implementations for reading Microsoft Excel workbooks.
 *
 */
@PublicApi
public class WorkbookHandlerFactory {

    static {
        // Allow for larger Excel files being read.
        ZipSecureFile.setMaxFileCount(100000); // raise the allowed number of entries
        // Both limits are process-wide and are set once when this class loads, so they affect
        // every POI zip read in the JVM.
        ZipSecureFile.setGraceEntrySize(1024 * 1024); // entries below this size skip the ratio check
    }

    /**
     * Return an IWorkbookReader interface for the given workbook file.
     *
     * @param filePath The path of the workbook.
     * @return An IWorkbookReader interface to a given filePath.
     * @throws Exception If the file cannot be read or it is an unknown
     * file type.
     * @see IWorkbookReader
     */
    public static IWorkbookReader createWorkbookReader(String filePath) throws Exception {
        return new WorkbookReader(filePath);
    }
    
    /**
     * Return an IWorkbookReader interface for the given workbook stream.
     *
     * @param is Binary InputStream from the workbook file.
     * @return An IWorkbookReader interface to the given stream.
     * @throws Exception If the file cannot be read or it is an unknown
     * file type.
     * @see IWorkbookReader
     */
    public static IWorkbookReader createWorkbookReader(InputStream is) throws Exception {
        return new WorkbookReader(is);
    }
}
