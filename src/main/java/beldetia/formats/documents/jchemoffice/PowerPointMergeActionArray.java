package beldetia.formats.documents.jchemoffice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The merge actions recorded while reports are written, in order. Report slide indices are turned
 * into template slide indices, as the master is a copy of the template.
 */
class PowerPointMergeActionArray implements Iterable<PowerPointMergeAction> {

    private final List<PowerPointMergeAction> _actions = new ArrayList<>();
    private int _templateSectionCount = 0;
    private int _sectionCount = 0;
    private boolean _isMerging = false;

    /**
     * The first count is the template's; a report grows past it by the slides cloned into it.
     */
    void setSectionCount(int sectionCount) {
        // Zero means unset, so after clear() the next count is taken as the template's again.
        if (_templateSectionCount == 0) {
            _templateSectionCount = sectionCount;
        }
        _sectionCount = sectionCount;
    }

    private int getTemplateIndex(int index) {
        // Example: the template has 3 sections and the report has 5 after two clones, so report
        // index 4 maps to template index 4 - (5 - 3) = 2.
        return index - (_sectionCount - _templateSectionCount);
    }

    /**
     * Nothing is recorded while the merge replays the actions.
     */
    void addMergeBlock(IMoleculeData molecule, int index) {
        if (!_isMerging) {
            _actions.add(new PowerPointMergeAction(index, getTemplateIndex(index), molecule));
        }
    }

    /**
     * The block replaces the section just recorded for its first slide, whose copies the block's
     * copies are.
     */
    void addMergeBlock(IMoleculeData molecule, int index, int blockSize) throws Exception {
        // At least one action must already be recorded, or remove throws
        // IndexOutOfBoundsException.
        _actions.remove(_actions.size() - 1);
        _actions.add(new PowerPointMergeAction(index, getTemplateIndex(index), molecule, blockSize));
    }

    boolean isMerging() {
        return _isMerging;
    }

    void setIsMerging(boolean isMerging) {
        _isMerging = isMerging;
    }

    void clear() {
        _actions.clear();
        _templateSectionCount = 0;
    }

    @Override
    public Iterator<PowerPointMergeAction> iterator() {
        return _actions.iterator();
    }
}
