package beldetia.formats.documents.jchemexcel;

import beldetia.formats.documents.jchemoffice.IMoleculeData;

/**
 * A structure read from a workbook and the cell it came from.
 */
class WorkbookMoleculeMap implements IMoleculeMap {
    private final IMoleculeData _moleculeData;
    private final ILocation _location;

    /**
     * Both references are stored as passed, with no null check.
     */
    WorkbookMoleculeMap(IMoleculeData moleculeData, ILocation location) {
        _moleculeData = moleculeData;
        _location = location;
    }

    @Override
    public IMoleculeData getMoleculeData() {
        return _moleculeData;
    }

    @Override
    public ILocation getLocation() {
        return _location;
    }
}
