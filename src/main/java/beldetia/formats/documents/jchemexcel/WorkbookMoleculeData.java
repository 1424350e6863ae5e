/*
 * Molecule data read from a workbook. When it is turned into a Molecule, the parsed properties are
 * replaced by the ones kept here, and any sub-structures are attached as property objects.
 */
package beldetia.formats.documents.jchemexcel;

import beldetia.formats.MolFormatException;
import beldetia.formats.documents.jchemoffice.MoleculeData;
import beldetia.struc.Molecule;

import java.util.LinkedHashMap;

public class WorkbookMoleculeData extends MoleculeData {
    /**
     * Property values by name. Null or empty values are not copied onto the molecule.
     */
    LinkedHashMap<String, String> _properties;
    /**
     * Sub-structure data keyed by column index; the index picks the property name it is stored
     * under.
     */
    LinkedHashMap<Integer, MoleculeData> _subStructures;
    
    public WorkbookMoleculeData(String molecule, String format, LinkedHashMap<String, String> properties) {
        super(molecule, format);
        _properties = properties;
    }
    
    @Override
    public Molecule getMolecule() throws MolFormatException {

        // The parsed record's own properties are cleared first, so the result carries only the
        // stored non-empty values and the sub-structures.
        Molecule nativeMolecule = super.getMolecule();
                
        // Handle exported properties.
        nativeMolecule.properties().clear();
        if (_properties !=  null && _properties.size() != 0) {
            for (String key : _properties.keySet()) {
                String propertyValue = _properties.get(key);
                // A property whose value is empty is left unset rather than stored as an empty
                // string.
                if (propertyValue != null && !"".equals(propertyValue))
                    nativeMolecule.setProperty(key, propertyValue);
            }
        }
        
        // Attach sub-structures as properties named after their Excel column.
        if (_subStructures != null && _subStructures.size() != 0) {
            for (Integer key : _subStructures.keySet()) {
                MoleculeData moleculeData = _subStructures.get(key);
                // Each sub-structure loses its own properties, and it is stored under its column
                // name, for example "column C" for index 2.
                moleculeData.getMolecule().properties().clear();
                nativeMolecule.setPropertyObject(StringUtility.getExcelColumnName(key), moleculeData);
            }
        }
        return nativeMolecule;
    }
    
    public void setSubStructures(LinkedHashMap<Integer, MoleculeData> subStructures) {
        this._subStructures = subStructures;
    }
    
}
