package beldetia.formats.documents.jchemexcel;

/**
 * Represents a range in the sheet which will be read.
 */

class Range {
    /**
     * 
     * @return Start row index of the range.
     */
    public Integer getStartRowIndex(){
        // Range indices are boxed and may be null; nothing here checks their order.
        return _startRowIndex;
    }
    
    /**
     * 
     * @return End row index of the range.
     */
    public Integer getEndRowIndex(){
        return _endRowIndex;
    }
    
    /**
     * 
     * @return Start column index of the range.
     */
    public Integer getStartColumnIndex(){
        return _startColumnIndex;
    }
    
    /**
     * 
     * @return End column index of the range.
     */
    public Integer getEndColumnIndex(){
        return _endColumnIndex;
    }
    
    private final Integer _startRowIndex;
    private final Integer _endRowIndex;
    private final Integer _startColumnIndex;
    private final Integer _endColumnIndex;
    
    /**
     * Values are stored as given with no checking.
     */
    Range(Integer startRowIndex, Integer endRowIndex, Integer startColumnIndex, Integer endColumnIndex) throws Exception{
        _startRowIndex = startRowIndex;
        _endRowIndex = endRowIndex;
        _startColumnIndex = startColumnIndex;
        _endColumnIndex = endColumnIndex;
    }
}
