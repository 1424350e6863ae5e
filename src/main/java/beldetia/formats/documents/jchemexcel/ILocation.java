package beldetia.formats.documents.jchemexcel;

import com.beldetia.common.annotations.PublicApi;

/**
 * Position of a structure cell by sheet name and zero-based row and column.
 */
@PublicApi
public interface ILocation {
     /**
      * Name of sheet of location
      * @return Name of sheet of location
      */
     String getSheetName();

     /**
      * Column index of location
      * @return Column index of location
      */
     int getColumnIndex();

     /**
      * Row index of location
      * @return Row index of location
      */
     int getRowIndex();

     /**
      * Setters let a caller move the location after it is created.
      */
     void setSheetName(String sheetName);
     void setColumnIndex(int columnIndex);
     void setRowIndex(int rowIndex);
}
