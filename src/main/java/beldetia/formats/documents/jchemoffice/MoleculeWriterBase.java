package beldetia.formats.documents.jchemoffice;

import beldetia.common.util.ArgumentException;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.MProp;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.util.iterator.MoleculeIterator;

import java.awt.Dimension;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.poi.ooxml.POIXMLDocument;

/**
 * Provides common functionality for document writers
 * 
 *
 * @param <T> The type of the document extension that is written by the
 *            instances of this class
 *
 */
abstract class MoleculeWriterBase<T extends POIXMLDocument> extends DocumentWriterBase {

    private static final String STRUCTURE = "Structure";

    private final WriterDocumentResource<T> _document;

    protected MoleculeWriterBase(final String filePath) throws IOException {
        super(filePath);
        _document = loadDocument();
    }

    protected MoleculeWriterBase(final InputStream inputStream, final OutputStream outputStream) throws IOException {
        super(inputStream, outputStream);
        _document = loadDocument();
    }

    protected MoleculeWriterBase(final OutputStream os) throws IOException {
        super(os);
        _document = loadDocument();
    }

    protected WriterDocumentResource<T> getDocument() {
        return _document;
    }

    /**
     * {@inheritDoc}
     * 
     * Writes the document, an internal resource here, to the output stream
     * and closes it; then the parent closes the stream.
     */
    @Override
    public void close() throws IOException {
        // The document is written to the output stream before the parent closes it, because the
        // stream must still be open for the write; the parent closes it also when the write fails.
        try {
            _document.close(super.getOutputStream());
        } finally {
            super.close();
        }
    }

    /**
     * {@inheritDoc}
     * 
     * Builds a one-element array using the {@link #prepareSingleStructure(IMoleculeData)
     * prepareSingleStructure} utilty method, then invokes {@link #addStructuresInternal(IMoleculeData[], ISettings, int, boolean) addStructuresInternal}
     * with the built array, a new {@link ReportSettings} and a hardcoded false
     * flag for the addingProperties parameter value.
     */
    @Override
    public void addStructure(final IMoleculeData molecule) throws IOException {
        final IMoleculeData[] molecules = prepareSingleStructure(molecule);
        // A single structure gets fresh settings that start at the last location in the document,
        // and its properties are not added.
        addStructuresInternal(molecules, new ReportSettings(getLastLocation()), 1, false);
    }

    /**
     * {@inheritDoc}
     * 
     * Builds a one-element array using the {@link #prepareSingleStructure(IMoleculeData)
     * prepareSingleStructure} utilty method, then invokes {@link #addStructuresInternal(IMoleculeData[], ISettings, int, boolean) addStructuresInternal}
     * with the built array, the settings and a hardcoded false
     * flag for the addingProperties parameter value.
     */
    @Override
    public void addStructure(final IMoleculeData molecule, final ISettings settings) throws IOException {
        final IMoleculeData[] molecules = prepareSingleStructure(molecule);
        addStructuresInternal(molecules, settings, 1, false);
    }

    /**
     * Utility method to build an array with one size from an IMoleculeData
     * instance.
     * @param molecule The instance that will contain the built array
     * @return An array with one element
     */
    private IMoleculeData[] prepareSingleStructure(final IMoleculeData molecule) {
        IMoleculeData[] molecules = new MoleculeData[1];
        molecules[0] = molecule;
        return molecules;
    }

    /**
     * {@inheritDoc}
     * 
     * Builds a one-element array using the {@link #prepareSingleStructure(IMoleculeData)
     * prepareSingleStructure} utilty method, then invokes {@link #addStructuresInternal(IMoleculeData[], ISettings, int, boolean) addStructuresInternal}
     * with the built array, the settings and a hardcoded true
     * flag for the addingProperties parameter value.
     */
    @Override
    public void addStructureAndProperties(final IMoleculeData molecule, final ISettings settings) throws IOException {
        final IMoleculeData[] molecules = prepareSingleStructure(molecule);
        addStructuresInternal(molecules, settings, 1, true);
    }

    /**
     * Invokes {@link #addStructuresInternal(IMoleculeData[], ISettings, int, boolean) addStructuresInternal} with the
     * parameters.
     */
    @Override
    public void addStructures(
            final IMoleculeData[] molecules,
            final ISettings settings,
            final int structurePerPage) throws IOException {
        // Unlike the single-structure overloads, batches always request properties.
        addStructuresInternal(molecules, settings, structurePerPage, true);
    }

    /**
     * {@inheritDoc}
     * <p>Invokes: </p>
     * <ul>
     *     <li>{@link #addStructures(IMoleculeData[], ISettings)}</li>
     * </ul>
     */
    @Override
    public void addStructures(final IMoleculeData[] molecules) throws IOException {
        addStructures(molecules, new ReportSettings(getLastLocation()));
    }

    /**
     * {@inheritDoc}
     * <p>Invokes: </p>
     * <ul>
     *     <li>{@link #addStructures(IMoleculeData[], ISettings, int)}</li>
     * </ul>
     */
    @Override
    public void addStructures(final IMoleculeData[] molecules, final ISettings settings) throws IOException {
        addStructures(molecules, settings, 1);
    }

    /**
     * Main logic method.
     * <p>
     * Decides which {@code addXStructure} method to invoke. It also throws the 'other'
     * exceptions into the {@link #getExceptions() ExceptionsList} so that it can be
     * thrown.
     * </p>
     * <p>Invokes: </p>
     * <ul>
     *     <li>{@link #addSingleStructureTables(IMoleculeData[], ISettings, boolean, int, Location)}</li>
     *     <li>{@link #addMultipleStructureTables(IMoleculeData[], ISettings, int, int, Location)}</li>
     *     <li>{@link #addCardLayout(IMoleculeData[], ISettings, int, int, Location)}</li>
     * </ul>
     *
     * @param molecules The MoleculeData objects to add
     * @param settings Further settings
     * @param structurePerPage How many Structures here per pages
     * @param keepOnAddingProperties Whether we should add molecule properties
     * as nested tables
     * @throws IOException as it thrown by the {@code addXStructure} methods
     */
    private void addStructuresInternal(final IMoleculeData[] molecules, final ISettings settings, int structurePerPage, boolean keepOnAddingProperties) throws IOException {
        // An empty array returns before the exception list is cleared, so nothing is added and
        // nothing is thrown.
        int size = molecules.length;

        if (size <= 0) return;

        // The exception list is cleared per call, so only failures from this batch are thrown at
        // the end.
        getExceptions().clear();

        Location newLocation = settings.getLocation();

        // Zero or negative counts fall back to one structure per page.
        if (structurePerPage <= 0)
            structurePerPage = 1;

        //One table per page - I map it to one Structure per page
        if (structurePerPage == 1)
            addSingleStructureTables(molecules, settings, keepOnAddingProperties, size, newLocation);
        else {
            //'Normal' decision
            try {
                // Card layout applies only when it is turned on and more than one structure is
                // requested per page; otherwise several molecules share one table per page.
                if (settings.getCardLayoutSettings().getApplyCardLayout() && (structurePerPage > 1))
                    addCardLayout(molecules, settings, structurePerPage, size, newLocation);
                else
                    addMultipleStructureTables(molecules, settings, structurePerPage, size, newLocation);
            } catch (Throwable ex) {
                getExceptions().addCause(ex);
            }
        }

        // Rethrows whatever was collected from this call.
        getExceptions().throwThemWhenNeed();
    }

    /**
     * Stub to be implemented by the aggregate classes.
     * @param molecules The structures to add
     * @param settings
     * @param structurePerPage How many molecules will be added per page
     * @param size The size of the <b>molecules</b> array
     * @param newLocation The place where it will start driving
     * @throws IOException
     * @throws ArgumentException
     */
    protected abstract void addCardLayout(IMoleculeData[] molecules, ISettings settings, int structurePerPage, int size, Location newLocation) throws IOException, ArgumentException;

    /**
     * Adds one table and one molecule per page.
     *
     * @param molecules
     * @param settings
     * @param keepOnAddingProperties
     * @param size
     * @param newLocation
     */
    private void addSingleStructureTables(final IMoleculeData[] molecules, final ISettings settings, final boolean keepOnAddingProperties, final int size, Location newLocation) {
        for (int loop = 0; loop < size; ++loop) {

            try {
                // Before every table except the first one in a new document, a section break is
                // inserted.
                if (!IsDocumentNew())
                    insertNewSectionTo(newLocation);

                // The returned location is fed into the next iteration, so the molecules are laid
                // out in sequence.
                newLocation = addSingleStructureTable(molecules, settings, keepOnAddingProperties, newLocation, loop);
            } catch (Throwable ex) {
                getExceptions().addCause(ex);
            }
        }
    }

    /**
     * Adds one or more tables with one or more molecules.
     * @param molecules
     * @param settings
     * @param structurePerPage
     * @param size
     * @param newLocation
     * @throws ArgumentException
     * @throws IOException
     */
    protected void addMultipleStructureTables(final IMoleculeData[] molecules, final ISettings settings, final int structurePerPage, final int size, Location newLocation) throws ArgumentException, IOException {
        // For example, 7 molecules at 3 per page give frames 2 and remainder 1: tables cover 0..2
        // and 3..5, then a last table holds 6.
        int frames = size / structurePerPage;
        int remainder = size % structurePerPage;
        // The end index is inclusive, so a frame covers start through start + structurePerPage -
        // 1.
        int shift = structurePerPage - 1;
        int loop;

        //Adding tables that contain 'structurePerPage' number of structures per one page
        for (loop = 0; loop < frames; ++loop) {
            int start = loop * structurePerPage;
            int end = start + shift;

            final ITableModel tableModel = createTableModel(molecules,
                    start,
                    end,
                    new ReportSettings(newLocation, settings),
                    true);

            newLocation = addTable(newLocation, tableModel);
        }

        //Adding the remainder molecules into one table
        if (remainder > 0) {
            final ITableModel tableModel = createTableModel(molecules,
                    loop * structurePerPage,
                    loop * structurePerPage + remainder - 1,
                    new ReportSettings(newLocation, settings),
                    true);

            newLocation = addTable(newLocation, tableModel);
        }
    }

    /**
     * Utility method that adds a single table with the molecule and another table with
     * the properties if the flag <b>keepOnAddingProperties</b> is turned on.
     * @param molecules
     * @param settings
     * @param keepOnAddingProperties
     * @param newLocation
     * @param loopIndex
     * @return The new Location instance after the action
     * @throws IOException
     * @throws ArgumentException
     */
    protected Location addSingleStructureTable(final IMoleculeData[] molecules, final ISettings settings, final boolean keepOnAddingProperties, Location newLocation, int loopIndex) throws IOException, ArgumentException {
        // The structure table has no property columns; properties go into a separate two-column
        // table below when the flag is set.
        ITableModel tableModel = createTableModel(new IMoleculeData[]{
            molecules[loopIndex]
        }, new ReportSettings(newLocation, settings), false);

        newLocation = addTable(tableModel);

        if (keepOnAddingProperties) {
            tableModel = createTableModelForProperties(settings,
                    molecules[loopIndex].getMolecule().properties(),
                    newLocation,
                    true);
            newLocation = addTable(tableModel);
            // The section is advanced only after the property table, so the next molecule starts
            // on a new page.
            addNewSectionTo(newLocation);
        }

        return newLocation;
    }

    /**
     * {@inheritDoc}
     * <p>Invokes: </p>
     * <ul>
     *     <li>{@link #load(String, ISettings, int)}</li>
     * </ul>
     */
    @Override
    public void load(final String filePath, final int structurePerPage) throws IOException {
        load(filePath, new ReportSettings(), structurePerPage);
    }

    /**
     * Reads in the data from the input file and invokes {@link #load(InputStream, ISettings, int)}
     */
    @Override
    public void load(final String filePath, final ISettings settings, final int structurePerPage) throws IOException {
        // The file stream is closed after all molecules are added, even when adding fails.
        try (InputStream reader = new FileInputStream(filePath)) {
            load(reader, settings, structurePerPage);
        }
    }

    /**
     * {@inheritDoc}
     * <p>Invokes: </p>
     * <ul>
     *     <li>{@link #load(InputStream, ISettings, int)}</li>
     * </ul>
     */
    @Override
    public void load(final InputStream stream, final int structurePerPage) throws IOException {
        load(stream, new ReportSettings(), structurePerPage);
    }

    /**
     * Imports all molecules from the stream and adds them via
     * {@link #addStructures(IMoleculeData[], ISettings, int)}.
     */
    @Override
    public void load(final InputStream stream, final ISettings settings, final int structurePerPage) throws IOException {

        try (MolImporter molImporter = new MolImporter(stream)) {

            MoleculeIterator iterator = molImporter.getMoleculeIterator();

            ArrayList<IMoleculeData> moleculeDatas = new ArrayList<>();
            // All molecules are read into memory before anything is written, so an import error
            // leaves the document untouched.
            while (iterator.hasNext()) {
                Molecule molecule = iterator.next();
                moleculeDatas.add(new MoleculeData(molecule));
            }

            IMoleculeData[] moleculeDataArray = moleculeDatas.toArray(new IMoleculeData[moleculeDatas.size()]);
            addStructures(moleculeDataArray, settings, structurePerPage);
        }
    }

    /**
     * Creates a table model that exposes all properties its <b>properties</b> parameter
     * contains. Also sets the location to entered one.
     *
     * @param settings Settings that contain various formAatting information.
     * It is needed to allow conditional formatting to the table.
     * @param properties A container 
     * @param location The initial location for the <b>setLocation</b> method.
     * @param addHeader Whether we should add the default first row into a new
     * row.
     * @return A {@link beldetia.formats.documents.jchemoffice.ITableModel} implementor instance.
     */
    protected ITableModel createTableModelForProperties(ISettings settings,
            MPropertyContainer properties,
            Location location,
            boolean addHeader) {
        int moleculePropertiesCount = properties.getPropList().size();
        // index is the first data row: row 1 when there is a header, otherwise row 0.
        int index = addHeader ? 1 : 0;
        ITableModel tableModel = createTableModel(moleculePropertiesCount + index, 2);
        tableModel.getSettings().setLocation(location);

        if (addHeader) {
            ITableCell name = tableModel.getItem(0, 0);
            name.getData().Assign("Name");
            name.getFormat().Assign(settings.getTableCellFormats().getHeader());

            ITableCell value = tableModel.getItem(0, 1);
            value.getData().Assign("Value");
            value.getFormat().Assign(settings.getTableCellFormats().getHeader());
        }

        String[] keys = properties.getKeys();

        for (String key : keys) {
            ITableCell name = tableModel.getItem(index, 0);
            ITableCell value = tableModel.getItem(index, 1);

            // Rows alternate between the two row formats by absolute row index, so the header row
            // counts toward the parity.
            ICellFormat rowFormat = ((index % 2) == 1)
                    ? settings.getTableCellFormats().getRow1()
                    : settings.getTableCellFormats().getRow2();

            name.getData().Assign(key);
            name.getFormat().Assign(rowFormat);

            setConditionalFormattingOnHeader(settings, name, key);

            String cellValue = MPropHandler.convertToString(properties, key);
            value.getData().Assign(cellValue);
            value.getFormat().Assign(rowFormat);

            setConditionalFormattingOnValues(settings, value, key, cellValue);
            ++index;
        }

        return tableModel;
    }

    /**
     * Creates a {@link beldetia.formats.documents.jchemoffice.ITableModel ITableModel} instance from an array of {@link beldetia.formats.documents.jchemoffice.IMoleculeData IMoleculeData} implementors.
     * 
     * <p>
     * The returned table-model exposes the molecule data from the moleculeDatas
     * array starting from <b>from</b> and ending with <b>to</b>
     * </p>
     *
     * @param moleculeDatas Data for the molecules
     * @param from Where to start taking molecules
     * @param to Where should we stop taking molecules
     * @param settings Various settings for the table model
     * @param writeOutProperties Whether we should expose the properties of the molecules or not
     * @return A table model instance that contains the molecule data
     * @throws MolFormatException
     * @throws ArgumentException
     */
    protected ITableModel createTableModel(final IMoleculeData[] moleculeDatas, int from, int to, final ISettings settings, boolean writeOutProperties) throws MolFormatException, ArgumentException {

        // from and to are both inclusive. For example, from 3 and to 5 copy three elements.
        IMoleculeData[] subset = new IMoleculeData[to - from + 1];
        if (to + 1 - from >= 0) {
            System.arraycopy(moleculeDatas, from, subset, 0, to + 1 - from);
        }
        return createTableModel(subset, settings, writeOutProperties);
    }

    /**
     * Moves the location to the top-left corner of the next page.
     * @see
     * #insertNewSectionTo(beldetia.formats.documents.jchemoffice.Location newLocation) 
     * @param location The location to move. If <b>location</b> has name then it is left unchanged
     */
    protected void addNewSectionTo(Location location) throws IOException {
        // A named location is left where it is; only unnamed locations move to the next page.
        if (location.hasName()) {
            return;
        }

        location.setX(0);
        location.setY(0);
        location.setPageNumber(location.getPageNumber() + 1);
    }

    protected ITableModel createTableModel(final IMoleculeData[] moleculeDatas, final ISettings settings, boolean writeOutProperties) throws MolFormatException, ArgumentException {
        List<String> values = collectPropertyNames(moleculeDatas, writeOutProperties);

        // An extra header row is added only when properties are written. Columns are the structure
        // column plus each distinct property name.
        int maxRows = writeOutProperties ? (moleculeDatas.length + 1) : moleculeDatas.length;
        int maxCols = writeOutProperties ? values.size() : 1;

        ITableModel tableModel = createTableModel(maxRows, maxCols);
        tableModel.getSettings().copyFrom(settings);

        int rowCounter = 0;

        // add headers
        if (writeOutProperties) {
            for (int headerIndex = 0; headerIndex < values.size(); headerIndex++) {
                ITableCell cell = tableModel.getItem(rowCounter, headerIndex);
                cell.getData().Assign(values.get(headerIndex));
                cell.getFormat().Assign(settings.getTableCellFormats().getHeader());

                if (headerIndex == 0) {
                    cell.getFormat().setWidth(settings.getDefaultStructureCellWidth());
                }
                setConditionalFormattingOnHeader(settings, cell, values.get(headerIndex));
            }

            ++rowCounter;
        }

        for (IMoleculeData moleculeData : moleculeDatas) {
            ITableCell cell = tableModel.getItem(rowCounter, 0);

            cell.getData().Assign(moleculeData);
            cell.getFormat().setWidth(settings.getDefaultStructureCellWidth());
            cell.getFormat().setHeight(settings.getDefaultStructureCellHeight());

            if (writeOutProperties) {
                MPropertyContainer props = moleculeData.getMolecule().properties();

                // Column 0 holds the structure, so property column c reads the property that
                // header column c names.
                for (int colIndex = 1; colIndex < maxCols; colIndex++) {
                    cell = tableModel.getItem(rowCounter, colIndex);
                    ICellFormat rowFormat = ((rowCounter % 2) == 1)
                            ? settings.getTableCellFormats().getRow1()
                            : settings.getTableCellFormats().getRow2();
                    cell.getFormat().Assign(rowFormat);
                    cell.getFormat().setHeight(settings.getDefaultStructureCellHeight());

                    String propName = values.get(colIndex);

                    // Properties are placed by name under their header; a molecule without that
                    // property leaves the cell empty.
                    MProp prop = props.get(propName);
                    if (prop != null) {
                        String property = prop.getPropValue().toString();
                        cell.getData().Assign(property);

                        setConditionalFormattingOnValues(settings, cell, propName, property);
                    }
                }
            }

            rowCounter++;
        }

        return tableModel;
    }

    /**
     * If the the cell's value has the same name as any property in
     * <b>settings</b> the method sets its background to target color.
     * @param settings The properties and their formatting
     * @param cell The cell to check
     * @param propName The value of the cell
     */
    private void setConditionalFormattingOnHeader(ISettings settings, ITableCell cell, String propName) {
        for (PropertyColoring p : settings.getConditionalFormatting()) {
            // Only the first rule whose property name matches is applied.
            if (p.getProperty().equals(propName)) {
                cell.getFormat().setBackColor(p.getPropertyColor());
                break;
            }
        }
    }

    /**
     * If the value of the entered cell is valid in <b>settings</b>, setst the back
     * color of the cell to target color.
     * @param settings Settings that contain all {@link beldetia.formats.documents.jchemoffice.PropertyColoring PropertyColoring} instances
     * @param cell The cell to format
     * @param propName The name of the cell
     * @param property The property of the cell
     */
    private void setConditionalFormattingOnValues(ISettings settings, ITableCell cell, String propName, String property) {
        for (PropertyColoring p : settings.getConditionalFormatting()) {
            // Only the first rule for this property is evaluated. If its value does not validate,
            // the cell keeps its row color even when later rules exist.
            if (!p.getProperty().equals(propName)) {
                continue;
            }

            if (p.validateWith(property)) {
                cell.getFormat().setBackColor(p.getValueColor());
            }

            break;
        }
    }

    /**
     * Returns the list of properties the molecules have as cold string fields.
     * @param moleculeDatas The molecules to parse
     * @param writeOutProperties Whether add list or not
     * @return The list of properties the molecules have
     * @throws MolFormatException
     */
    private List<String> collectPropertyNames(final IMoleculeData[] moleculeDatas, boolean writeOutProperties) throws MolFormatException {
        List<String> values = new ArrayList<>();
        Set<String> keys = new HashSet<>();

        if (writeOutProperties) {
            // "Structure" heads column 0. Property names follow in first-seen order across all
            // molecules, and the set drops duplicates.
            keys.add(STRUCTURE);
            values.add(STRUCTURE);

            for (IMoleculeData moleculeData : moleculeDatas) {
                String[] moleculeProperties = moleculeData.getMolecule().properties().getKeys();

                for (String s : moleculeProperties) {
                    if (keys.add(s)) {
                        values.add(s);
                    }
                }
            }
        }

        return values;
    }

    /**
     * Adds the table and inserts a new Section to the location
     * @param newLocation The place insert the new section to
     * @param tableModel The table to insert
     * @return The Location object that represents the newState of the document
     * @throws IOException as {@link #addTable(beldetia.formats.documents.jchemoffice.ITableModel) addTable} throws that
     */
    private Location addTable(Location newLocation, ITableModel tableModel) throws IOException {
        // The first table of a new document gets no leading section break.
        if (!IsDocumentNew()) {
            insertNewSectionTo(newLocation);
        }

        newLocation = addTable(tableModel);
        addNewSectionTo(newLocation);

        return newLocation;
    }

    /**
     * @see #addTable(beldetia.formats.documents.jchemoffice.ITableModel, java.awt.Dimension) addTable
     */
    @Override
    public Location addTable(ITableModel table) throws IOException {
        return addTable(table, new Dimension(0, 0));
    }

    /**
     * Adds a table to the end of the document.
     * @param table  The table to add
     * @param preferredSize The new preferred size of the table
     * @return A {@link beldetia.formats.documents.jchemoffice.Location} implementation instance that points at the document driver position
     * @throws IOException
     */
    public Location addTable(ITableModel table, Dimension preferredSize) throws IOException {
        // The document is marked before every table is added.
        signDocumentAsJCODocument();
        ITableAdapter adapter = createTableAdapter(table);

        // A zero size leaves the adapter's own sizing unchanged.
        if ((preferredSize.width > 0) || (preferredSize.height > 0)) {
            adapter.setSize(preferredSize.width, preferredSize.height);
        }

        adapter.adapt();

        return adapter.getNextLocation();
    }

    /**
     * Stub to be implemented by the aggregate class
     * @param table The table to rpresent with the adapter
     */
    protected abstract ITableAdapter createTableAdapter(ITableModel table) throws IOException;

    /**
     * Calculates the location that points to the driver
     * @see #addTable(beldetia.formats.documents.jchemoffice.ITableModel) addTable
     * @see #addTable(beldetia.formats.documents.jchemoffice.ITableModel, java.awt.Dimension) addTable
     * @return The location object that points to the driver
     * @throws IOException 
     */
    protected abstract Location getLastLocation() throws IOException;

    protected abstract void signDocumentAsJCODocument() throws IOException;

    protected abstract WriterDocumentResource<T> loadDocument() throws IOException;

    protected abstract void insertNewSectionTo(Location newLocation) throws IOException;
}
