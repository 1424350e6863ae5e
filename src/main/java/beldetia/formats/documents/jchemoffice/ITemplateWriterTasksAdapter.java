/*
 * Operations for filling a report from a template held as a POI OOXML document. A report is opened
 * from a file with options and later closed. In between, content is addressed by a section index,
 * counted by getSectionCount, together with a bookmark or block name, to set properties or
 * structures, or to rename, delete, repeat or merge them.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.ooxml.POIXMLDocument;

/**
 * T ties each adapter to one POIXMLDocument subtype, which getDocuments returns wrapped in a
 * TemplateWriterDocumentResource.
 */
interface ITemplateWriterTasksAdapter<T extends POIXMLDocument> {

    TemplateWriterDocumentResource<T> getDocuments();

    int getSectionCount();

    void deleteSection(int section);

    void openReport(String file,
            ITemplateWriterOptions templateWriterOptions) throws IOException;

    void closeReport() throws IOException;

    boolean addProperty(int section, String bookmark, String value)
            throws Exception;

    boolean addStructure(int section, String bookmark,
            IMoleculeData molecule)	
        throws Exception;

    void deleteBookmark(int section, String bookmark)	
        throws Exception;

    void deleteBookmark(int section, String bookmark, boolean saveContent)	
        throws Exception;

    void deleteAllExceptBookmark(int section, String bookmarkName) 
        throws Exception;

    void renameBookmark(int section, String bookmark, String newName)
        throws Exception;

    boolean hasBookmark(int section, String bookmark) 
        throws Exception;

    boolean repeatBlock(int section, String blockName)	
        throws Exception;

    void deleteBlock(int section, String blockName)
            throws Exception;

    boolean mergeBlock(int section, String blockName, InputStream template)
            throws Exception;

    String getFile();
}
