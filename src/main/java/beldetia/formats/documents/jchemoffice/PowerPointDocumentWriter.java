/*
 * Writes molecules into a PowerPoint slide show, either a new one or one read from the input.
 * Slides that are empty when loaded or inserted get an empty-slide flag. On close, each slide with
 * no shapes whose flag id is not "EMPTYSLIDE" is removed, and the flag is cleared from every slide
 * before the base class closes. Sections map to slides, and the table adapter is chosen per table
 * model. Card layouts place a structure table and a property table in each compartment, starting a
 * new slide after each full set of cards.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.common.util.ArgumentException;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;

class PowerPointDocumentWriter extends MoleculeWriterBase<XMLSlideShow> {

  PowerPointDocumentWriter(String filePath) throws Exception {
    super(filePath);
  }

  protected PowerPointDocumentWriter(InputStream inputStream, OutputStream outputStream) throws IOException {
    super(inputStream, outputStream);
  }

  protected PowerPointDocumentWriter(OutputStream outputStream) throws IOException {
    super(outputStream);
  }

  @Override
  protected WriterDocumentResource<XMLSlideShow> loadDocument() throws IOException {
    if (IsDocumentNew()) {
      return new WriterDocumentResource<XMLSlideShow>(
          new XMLSlideShow(),
          new PowerPointXMLUtility()
      );
    }
    XMLSlideShow pptx = new XMLSlideShow(getInputStream());
    for (XSLFSlide slide : pptx.getSlides()) {
      // Flags slides that arrive empty; removeEmptySlidesForClose spares shapeless slides whose
      // empty-slide id is "EMPTYSLIDE".
      if (slide.getShapes().isEmpty()) {
        PowerPointUtility.FlagEmptySlide(slide);
      }
    }
    return new WriterDocumentResource<XMLSlideShow>(
        pptx,
        new PowerPointXMLUtility()
    );
  }

  @Override
  public void close() throws IOException {
    // Empty slides must be pruned while the document is still open.
    removeEmptySlidesForClose();
    super.close();
  }

  private void removeEmptySlidesForClose() throws IOException {
    if (!getDocument().isNull()) {
      int index = 0;
      // Iterates a copy so that removals do not disturb the loop; index follows each slide's
      // position in the live list.
      List<XSLFSlide> slides = new ArrayList<>(getDocument().getObject().getSlides());
      for (XSLFSlide slide : slides) {
        // For example, with slides [A empty and unflagged, B], A is removed at 0 and index goes to
        // -1, then to 0, which is where B now sits.
        if (slide.getShapes().isEmpty() && !"EMPTYSLIDE".equals(PowerPointUtility.GetEmptySlideId(slide))) {
          getDocument().getObject().removeSlide(index);
          --index;
        }
        // The flag is cleared from every slide, whether it was kept or removed.
        PowerPointUtility.RemoveEmptySlideFlag(slide);
        ++index;
      }
    }
  }

  @Override
  protected void addNewSectionTo(Location location) throws IOException {
    super.addNewSectionTo(location);
    // A named location adds no slide.
    if (location.hasName()) {
      return;
    }
    getDocument().getObject().createSlide();
  }

  @Override
  protected ITableAdapter createTableAdapter(ITableModel tableModel) throws IOException {
    // A single cell without an id tag gets the single-cell adapter; every other model gets a full
    // table.
    if (isSingleCellTable(tableModel) && hasNoIdTagInTheSingleCell(tableModel)) {
      return new PowerPointSingleCell(getDocument().getObject(), tableModel);
    }
    return new PowerPointTable(getDocument().getObject(), tableModel);
  }

  @Override
  protected Location getLastLocation() throws IOException {
    // The slide count, which is one past the last slide index.
    int lastPage = getDocument().getObject().getSlides().size();
    return new Location(0, 0, lastPage);
  }

  @Override
  protected void signDocumentAsJCODocument() throws IOException {
    DocumentUtility.signAsJCODocument(getDocument().getObject());
  }

  @Override
  public Location getAppendLocation() throws IOException {
    return getLastLocation();
  }

  @Override
  protected void insertNewSectionTo(Location location) throws IOException {
    if (location.hasName()) {
      return;
    }

    // A slide is inserted only when the page number falls inside the existing slides; at or past
    // the end, nothing is inserted.
    if (getDocument().getObject().getSlides().size() > location.getPageNumber())
    {
      XSLFSlide slide = getDocument().getObject().createSlide();
      // Flagged like a loaded empty slide, then moved to the requested position.
      PowerPointUtility.FlagEmptySlide(slide);
      PowerPointUtility.setSlideOrder(getDocument().getObject(), slide, location.getPageNumber());
    }
  }

  @Override
  protected void addCardLayout(IMoleculeData[] molecules, ISettings settings,
      int structurePerPage, int size, Location newLocation) throws IOException, ArgumentException {
    settings.getCardLayoutSettings().getLayout().ValidatePageCountAgainstLaout(structurePerPage);
    PowerPointSlideCompartments compartments =
        new PowerPointSlideCompartments(getDocument().getObject(), settings.getCardLayoutSettings());
    int initialLocationPage = newLocation.getPageNumber();
    // For example, 7 molecules at 3 per page give 2 full frames (0-2 and 3-5) and a remainder of 1
    // (molecule 6).
    int frames = size / structurePerPage;
    int remainder = size % structurePerPage;
    int shift = structurePerPage - 1;
    int loop;
    for (loop = 0; loop < frames; loop++) {
      int start = loop * structurePerPage;
      int end = start + shift;
      for (int index = start; index <= end; index++) {
        // Every card of a full frame goes on page initialPage + loop.
        newLocation.setPageNumber(loop + initialLocationPage);
        newLocation = addCardLayoutTables(molecules, settings, newLocation, compartments, index, start);
      }
      // A new slide follows each full frame.
      resetNewLocation(newLocation);
    }
    if (remainder > 0) {
      // Leftover cards set no page number and use the location left by the last reset.
      for (int index = loop * structurePerPage; index < loop * structurePerPage + remainder; index++) {
        newLocation = addCardLayoutTables(molecules, settings, newLocation, compartments, index, loop * structurePerPage);
      }
      resetNewLocation(newLocation);
    }
  }

  private void resetNewLocation(Location newLocation) throws IOException {
    // to add new page reset properies
    newLocation.setX(0);
    newLocation.setY(0);
    addNewSectionTo(newLocation);
  }

  private Location addCardLayoutTables(IMoleculeData[] molecules, ISettings settings, Location newLocation,
      PowerPointSlideCompartments compartments, int index, int frameIndexStart) throws ArgumentException, IOException {
    ITableModel tableModel;
    // index - frameIndexStart is the compartment within the frame, from 0 to structurePerPage-1.
    newLocation.setX(compartments.getCompartment(index - frameIndexStart).getStructurePart().x);
    newLocation.setY(compartments
        .getCompartment(index - frameIndexStart).getStructurePart().y);
    tableModel = createTableModel(new IMoleculeData[] { molecules[index] },
        new ReportSettings(newLocation, settings), false);
    // add table model for molecule image
    newLocation = addTable(tableModel, new Dimension(compartments
        .getCompartment(index - frameIndexStart).getStructurePart().width,
        compartments.getCompartment(index - frameIndexStart).getStructurePart().height));
    newLocation.setX(compartments
        .getCompartment(index - frameIndexStart).getTablePart().x);
    // With the table at the bottom and shrinking with the structure, the property table follows
    // the structure table's returned Y plus the margin; otherwise it uses the compartment's fixed
    // Y.
    newLocation.setY(settings.getCardLayoutSettings().getTablePosition() ==
        PropertyTablePosition.Bottom && settings
        .getCardLayoutSettings().getShrinkTableWithStructure() ? newLocation.getY() +
        compartments.getMargin() : compartments.getCompartment(index - frameIndexStart)
        .getTablePart().y);
    // add table model for properties
    tableModel = createTableModelForProperties(settings, molecules[index].getMolecule().properties(),
        newLocation, settings.getCardLayoutSettings().getHeaderVisible());
    newLocation = addTable(tableModel, new Dimension(compartments
        .getCompartment(index - frameIndexStart).getTablePart().width, compartments
        .getCompartment(index - frameIndexStart).getTablePart().height));
    return newLocation;
  }
}
