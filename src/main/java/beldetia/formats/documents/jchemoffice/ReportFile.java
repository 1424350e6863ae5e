/*
 * Builds a tree of named file paths. add creates a child, stores it and returns it, so children
 * can be added to it in turn.
 */
package beldetia.formats.documents.jchemoffice;

import java.util.ArrayList;
import java.util.List;

class ReportFile {
    private final List<ReportFile> _reports = new ArrayList<>();
    private final String _filePath;
    private final String _name;

    /**
     * Gives an empty name and path; such a node can still hold children.
     */
    ReportFile() {
        _filePath = "";
        _name = "";
    }

    ReportFile(String name, String filePath) {
        _filePath = filePath;
        _name = name;
    }

    String getFile() {
        return _filePath;
    }

    String getName() {
        return _name;
    }

    ReportFile add(String name, String filePath) {
        ReportFile file = new ReportFile(name, filePath);
        _reports.add(file);
        return file;
    }

    Iterable<ReportFile> getReports() {
        return _reports;
    }

    /**
     * Number of children
     */
    int Size() {
        // Counts direct children only, not the whole subtree.
        return _reports.size();
    }

    ReportFile get(int index) {
        return _reports.get(index);
    }

    void clear() {
        _reports.clear();
    }
}
