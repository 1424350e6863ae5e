package beldetia.formats.documents.jchemexcel;

import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import org.apache.poi.ss.formula.OperationEvaluationContext;
import org.apache.poi.ss.formula.eval.ErrorEval;
import org.apache.poi.ss.formula.eval.ValueEval;
import org.apache.poi.ss.formula.functions.FreeRefFunction;
import org.apache.poi.ss.formula.udf.DefaultUDFFinder;
import org.apache.poi.ss.formula.udf.UDFFinder;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Holds the workbook and hidden structure sheet; close finalizes and writes them and then does
 * nothing on later calls.
 */
class JChemExcelAPIState implements AutoCloseable{
    
    private static final String _structureSheetName = "__JChemStructureSheet";
    private final String _structurePrefix = "JChemExcel";
    private static final String _formulaFormat = "_xll.JChemExcel.Functions.JCSYSStructure(\"%s\")";
    private static final String _idFormulaFormat = "_xll.JChemExcel.Functions.JCIDSYSStructure(\"%s\",\"%s\",%s)";
    
    /**
     * Cell text limit; each stored chunk plus its prefix must fit, so chunks are 0x7fff minus the
     * prefix length.
     */
    private final int _cellSizeLimit = 0x7fff;
    private final int _splitStructureLimit = _cellSizeLimit - _structurePrefix.length();
    
    /**
     * Widest chunk count seen, used to size the header row; starts at 1 so one string column is
     * always labelled.
     */
    private int _structureStringCount = 1;
    private Workbook _wb;
    private Sheet _structureSheet;
    private final Row _structureSheetRowHeader;
    private OutputStream _out;        
    private final HashSet<String> _hashes;
    
    /**
     * Contains the header names for the structure sheet.
     */
    private static class StructureSheetRows{
        final static String Hash = "Hash";
        final static String StructureStringLength = "StructureStringLength";
        final static String StructureStringFormat = "StructureStringFormat";
        final static String StructureString = "StructureString";
    }
    
    JChemExcelAPIState(Workbook wb, OutputStream output) throws FileNotFoundException, LicenseException{
        checkLicense();
     
        //placeholder implementations so that POI accepts the JChem for Excel functions in formulas
        final String[] functionNames = {
            "_xll.JChemExcel.Functions.JCSYSStructure", 
            "_xll.JChemExcel.Functions.JCIDSYSStructure"
        };
        
        // The functions only need to exist for POI to parse the formulas; evaluation within POI
        // yields #N/A.
        final FreeRefFunction[] functionImpls = new FreeRefFunction[]{
            new FreeRefFunction() {
            public ValueEval evaluate(ValueEval[] args, OperationEvaluationContext ec) {
                return ErrorEval.NA;
            }
        },
            new FreeRefFunction() {
            public ValueEval evaluate(ValueEval[] args, OperationEvaluationContext ec) {
                return ErrorEval.NA;
            }
        }
        };
  
        final UDFFinder udfToolpack = new DefaultUDFFinder(functionNames, functionImpls);
        wb.addToolPack(udfToolpack);
        
        _out = output;
        _wb = wb;
        _hashes = new HashSet<String>();
        
        _structureSheet = _wb.getSheet(_structureSheetName);
        if ( null == _structureSheet ){
           _structureSheet = _wb.createSheet(_structureSheetName);
        } else {
           // Rows stored earlier: their hashes are known and their chunks count for the header.
           for (Row stored : _structureSheet) {
               if (stored.getRowNum() > 0 && stored.getCell(0) != null) {
                   _hashes.add(stored.getCell(0).getStringCellValue());
                   _structureStringCount = Math.max(_structureStringCount, stored.getLastCellNum() - 3);
               }
           }
        }
        // Row 0 is reserved for the header, filled in only at close once the widest row is known.
        _structureSheetRowHeader = _structureSheet.createRow(0);
    }
    
    private void checkLicense() throws LicenseException{
        LicenseHandler.getInstance().checkLicense(getProductName());        
    }
    
    /**
     * Actual product name that is used to validate the license.
     * @return product name
     */
    private String getProductName(){
        return "JChem for Excel";
    }
    
    Workbook getWorkbook(){
        return this._wb;
    }
    
    /** Gets existing workbook sheet by the provided workbook sheet name or creates a new one if such not exists
     * @param worksheetName name of Worksheet to get or create
     * @return workbook worksheet object
     */
    Sheet getOrCreateWorksheet(String worksheetName){
        Sheet ws = this._wb.getSheet(worksheetName);
        return (ws == null) ? this._wb.createSheet(worksheetName) : ws;
    }

    private String getFormula(byte[] structureData, String format, String id, boolean showId) throws  UnsupportedOperationException, IOException{
        String formula, hash;
        hash = computeMd5Hash(structureData);        
        // Each distinct byte content is stored once; later cells reuse the same hash in their
        // formula.
        if ( !_hashes.contains(hash) ){
            //compressed and encoded structure
            final String structure = computeStructureString(structureData);  
            // The hash is recorded before the row is written, so a failure while writing leaves no
            // retry for it.
            _hashes.add(hash);
            int lastRowNum = _structureSheet.getLastRowNum(), curCell = 0;
            // Rows are appended after the last one, so data rows start at 1 below the header.
            Row row = _structureSheet.createRow(++lastRowNum);//new row after the last one
            Cell cell = row.createCell(curCell);
            cell.setCellValue(hash); //hash
            curCell++;
            cell = row.createCell(curCell);
            // Always written as "1" whatever the number of chunks that follow.
            cell.setCellValue("1");//structure multiline count
            curCell++;
            cell = row.createCell(curCell);
            cell.setCellValue(format);//structure format
            curCell++;
            int endIndex, strCellNo = 0;            
            // Long strings are split across columns, e.g. 40000 chars give chunks of 32757 and
            // 7243.
            for (int i = 0; i < structure.length(); i += _splitStructureLimit){                
                cell = row.createCell(curCell);
                endIndex = i + _splitStructureLimit;
                if ( endIndex > structure.length() )
                   endIndex = structure.length();
                String part = structure.substring(i , endIndex); //structure string
                cell.setCellValue(_structurePrefix + part);
                curCell++;
                strCellNo++;
            }
            if ( strCellNo > _structureStringCount )
                _structureStringCount = strCellNo;
        }  
        // An empty id is treated as no id.
        if ( id == null || "".equals(id))
           formula = String.format(_formulaFormat, hash);
        else
           formula = String.format(_idFormulaFormat, hash, id, !showId);
        return formula;
    }
    
    Cell addStructure(String worksheetName, int columnIndex, int rowIndex, byte[] structureData, String format, String id, boolean showId) throws  UnsupportedOperationException, IOException{
        Sheet ws = getOrCreateWorksheet(worksheetName);
        this._wb.setActiveSheet(this._wb.getSheetIndex(ws.getSheetName()));
        final String formula = getFormula(structureData, format, id, showId);
        Row row = ws.getRow(rowIndex);
        if (row == null){
            row = ws.createRow(rowIndex);
        }
        Cell cell = row.createCell(columnIndex);
        cell.setCellFormula(formula);
        return cell;
    }

    @Override
    public void close() throws IOException {
        // A null workbook means close already ran.
        if ( null == this._wb )
           return;
        
        PrepareStructureSheet(_structureSheetRowHeader, _structureSheet, _structureStringCount);
        
        // Hidden only after the header is written; the first visible tab is then selected so the
        // hidden sheet is not active.
        this._wb.setSheetHidden(_wb.getSheetIndex(_structureSheet.getSheetName()), true);
        this._wb.setSelectedTab(_wb.getFirstVisibleTab());        
        // Excel recalculates on open, since POI cannot evaluate the JChem for Excel functions
        // itself.
        this._wb.setForceFormulaRecalculation(true);
        
        if ( null != this._out ){
            this._wb.write(_out);
            // The caller's stream is closed here.
            this._out.close();
        }
        this._wb = null;
        this._out = null;
    }    
    
    private void PrepareStructureSheet(Row row, Sheet structureSheet, int structureStringCount){
        if ( structureSheet == null ){
           Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Structure sheet does not exists.");
           throw new NullPointerException("Structure sheet does not exists.");
        }
        int curCell = 0;
        Cell cell = row.createCell(curCell);
        cell.setCellValue(StructureSheetRows.Hash); //hash
        curCell++;
        cell = row.createCell(curCell);
        cell.setCellValue(StructureSheetRows.StructureStringLength);//structure multiline count
        curCell++;
        cell = row.createCell(curCell);
        cell.setCellValue(StructureSheetRows.StructureStringFormat);//structure format
        curCell++;
        // One label per chunk column up to the widest row.
        for (int i = 0; i < structureStringCount; i++) {
            cell = row.createCell(curCell);            
            cell.setCellValue(StructureSheetRows.StructureString); //structure string
            curCell++;
        }
    }
    
   
    /** Compresses a byte array with GZIP, prefixed with its little-endian length, and encodes it in Base64.
     *
     * @param strArray the input bytes to be compressed
     * @return Base64 string of the length prefix and the compressed bytes
     * @throws IOException if compression does not go correctly
     */
    private String computeStructureString(byte[] strArray) throws IOException{
        //check parameter
        if ( null == strArray ){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Structure is not available.");
            throw new NullPointerException("Structure is not available.");
        }
        //initialize ByteArrayOutputStream
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // Length of the uncompressed data as four little-endian bytes, placed before the GZIP
        // data, e.g. 300 gives 2C 01 00 00.
        byte[] len = new byte[]{(byte)(strArray.length & 0xFF), (byte)((strArray.length >> 8) & 0xFF) , (byte)((strArray.length >> 16) & 0xFF) , (byte)((strArray.length >> 24))};
        bStream.write(len);
        //initialize GZIPOutputStream
        GZIPOutputStream zipStream = new GZIPOutputStream(bStream);
        //compress the original byte array
        zipStream.write(strArray);     
        //close GZIPOutputStream
        zipStream.close();
        //get compressed array of bytes
        byte[] outArray = bStream.toByteArray();
        //close the underlying ByteArrayOutputStream
        bStream.close();
        //return encoded bytearray string (successfully gzipped)
        return Base64.getEncoder().encodeToString(outArray);
    }
    
    /** Provides md5 hash value of an array of byte
     *
     * @param structure
     * @return the md5 hash value of the original array of byte as upper-case hex string
     * @throws UnsupportedOperationException if MD5 algorithm cannot be initialized as instance
     */
    private String computeMd5Hash(byte[] structure) throws UnsupportedOperationException {
        final MessageDigest algorithm; //message digest
        try {
            algorithm = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            throw new UnsupportedOperationException("Cannot get instance of MD5 creator.", ex);
        }
        algorithm.reset();
        algorithm.update(structure);
        byte[] messageDigest = algorithm.digest();
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < messageDigest.length; i++) {
            // Two upper-case hex digits per byte give a 32-character key.
            hexString.append(String.format("%02X", messageDigest[i]));
        }
        return hexString.toString();
    }
}
