package beldetia.formats.documents.jchemexcel;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;

/**
 * Common interface for an Excel document reader.
 */
@PublicApi
public interface IWorkbookReader {

    /**
     * 
     * @return instance of already opened workbook.
     */
    Object getWorkBook();
    
    /**
     * 
     * @return type of this document.
     */
    int getDocumentType();
    
    /**
     * Retrieves the names of all available worksheets of the workbook.
     * @return array of sheet names.
     */
    ArrayList<String> getSheetNames();

    /**
     * Gets the start row index of the range to read.
     * @return start row index of the range to read.
     */
    Integer getStartRowIndex();
    
    /**
     * Sets the start row index of the range to read.
     * @param startRowIndex start row index of the range to read.
     */
    void setStartRowIndex(Integer startRowIndex);
    
    /**
     * Gets the end row index of the range to read.
     * @return end row index of the range to read.
     */
    Integer getEndRowIndex();
    
    /**
     * Sets the end row index of the range to read.
     * @param endRowIndex end row index of the range to read.
     */
    void setEndRowIndex(Integer endRowIndex);
    
    /**
     * Gets the start column index of the range to read.
     * @return start column index of the range to read.
     */
    Integer getStartColumnIndex();
    
    /**
     * Sets the start column index of the range to read.
     * @param startColumnIndex start column index of the range to read.
     */
    void setStartColumnIndex(Integer startColumnIndex);
    
    /**
     * Gets the end column index of the range to read.
     * @return end column index of the range to read.
     */
    Integer getEndColumnIndex();
    
    /**
     * Sets the end column index of the range to read.
     * @param endColumnIndex end column index of the range to read.
     */
    void setEndColumnIndex(Integer endColumnIndex);
    
    /**
     * If true, then the header will be read and provided in the map. Else nothing will
     * be given in the map values.
     * @return true if detection set, otherwise false.
     */
    boolean getDetectHeader();
    
    /**
     * If true, then the header will be read and provided in the map. Else nothing will
     * be given in the map values.
     * @param detectHeader true if detection set, otherwise false.
     */
    void setDetectHeader(boolean detectHeader);

    /**Returns the row index of the header. It will be null if the detection is on.
     * @return the row index of the header. It will be null if the detection is on.
     */
    Integer getHeaderRowIndex();
    
    /**
     * Sets the row index of the header. It will be ignored if the detection is on.
     * @param headerRowIndex sets the row index of the header. It will be ignored 
     * if the detection is on.
     */
    void setHeaderRowIndex(Integer headerRowIndex);
    
    
    /**
     * Returns true if only structures are to be read.
     * @return true if only structures are to be read.
     */
    boolean getIsReadStructuresOnly();
    
    /**
     * Sets whether only structures are to be read.
     * @param readStructuresOnly true if only structures are to be read.
     */
    void setIsReadStructuresOnly(boolean readStructuresOnly);

    
    /**
     * Parse the excel file on active sheet.
     * @return List of IMoleculeMap containing the parsed data.
     */
    Iterable<IMoleculeMap> readActiveSheet() throws Exception;

    /**
     * Parse the excel file on the sheet with the given name.
     * @param sheetName Name of the sheet.
     * @return List of IMoleculeMap containing the parsed data.
     */
    Iterable<IMoleculeMap> read(String sheetName) throws Exception;

    /**
     * Read all sheets given in SheetNames.
     * @return IMoleculeMap iterable containing the parsed data.
     */
    Iterable<IMoleculeMap> readAllSheets() throws Exception;
    
    /**
     * In case the document is JChem for Excel specific, returns true.
     * Else the document is a simple excel file stored by the Excel.
     * @return true in case the document is JChem for Excel specific.
     */
    boolean isDocumentJCXL();
}
