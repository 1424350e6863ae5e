/*
 * Records one section or component block of a report so it can be replayed during a merge. It
 * holds the molecule, an index and the consecutive template slide indices to clone. A
 * component-block action spans blockSize slides starting at its position, while a section action
 * covers its single position slide.
 */
package beldetia.formats.documents.jchemoffice;

import java.util.ArrayList;
import java.util.List;

class PowerPointMergeAction {
  private final int _index;
  private final IMoleculeData _molecule;
  private boolean _isComponentBlock;
  /**
   * The first entry is always the position; block entries follow it in consecutive order.
   */
  private final List<Integer> _clonableIndexes = new ArrayList<>();

  PowerPointMergeAction(int index, int position, IMoleculeData molecule) {
    _index = index;
    _clonableIndexes.add(position);
    _molecule = molecule;
    _isComponentBlock = false;
  }

  PowerPointMergeAction(int index, int position, IMoleculeData molecule, int blockSize) throws Exception {
    this(index, position, molecule);
    // A blockSize of 1 or less adds no further index.
    setClonableIndexes(blockSize);
    _isComponentBlock = true;
  }

  public boolean isComponentBlock() {
    return _isComponentBlock;
  }

  public int getIndex() {
    return _index;
  }

  public int getTemplateIndex() {
    return _clonableIndexes.get(0);
  }

  public int getTemplateEndIndex() {
    // For example, position 4 with blockSize 3 gives [4,5,6], so the end index is 6.
    return _clonableIndexes.get(0) + _clonableIndexes.size() - 1;
  }

  public IMoleculeData getMolecule() {
    return _molecule;
  }

  public List<Integer> getClonableIndexes() {
    return _clonableIndexes;
  }

  private void setClonableIndexes(int blockSize) {
    for (int index = 1; index < blockSize; index++) {
      // For example, position 4 with blockSize 3 adds 5 and 6.
      _clonableIndexes.add(getTemplateIndex() + index);
    }
  }

  public void cloneBy(PowerPointSlideCloner cloner) throws Exception {
    // Sections are cloned once; component blocks once per component (an empty array clones none,
    // as the replay fills no slide for it), or once when the molecule holds no array.
    int times = 1;
    if (isComponentBlock() && _molecule.getSubStructures() != null) {
      times = _molecule.getSubStructures().length;
    }
    for (int counter = 0; counter < times; counter++) {
      // Each pass clones the whole block in order, so the clones for one component are contiguous.
      for (Integer clonableIndex : getClonableIndexes()) {
        cloner.clone(clonableIndex);
      }
    }
  }
}
