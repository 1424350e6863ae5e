package beldetia.formats.documents.jchemoffice;

import org.apache.poi.ooxml.POIXMLDocument;

/**
 * Derives flags from the package content type split at dots. For example,
 * "application/vnd.ms-powerpoint.presentation.macroEnabled.main+xml" gives PPT with macros
 * enabled.
 */
class DocumentFileTypeDetector {

    private final String _contentType;
    /**
     * Word is the result when no token matches.
     */
    private DocumentType _documentType = DocumentType.Word;
    private boolean _macroEnabled = false;
    private boolean _isTemplate = false;

    DocumentFileTypeDetector(POIXMLDocument document) {
        _contentType = document.getPackagePart().getContentType();
        String[] hits = _contentType.split("\\.");
        for (String stringPart : hits) {
            checkDocumentType(stringPart);
            checkTemplate(stringPart);
            checkMacro(stringPart);
        }
    }

    private void checkDocumentType(String text) {
        if (StringUtil.equals("ms-powerpoint", text)
                || StringUtil.equals("presentation", text)
                || StringUtil.equals("presentationml", text)) {
            _documentType = DocumentType.PPT;
        } else if (StringUtil.equals("ms-word", text)
                || StringUtil.equals("document", text)) {
            // Once a PowerPoint token is seen, a later Word token does not override it, so token
            // order does not matter.
            if (_documentType != DocumentType.PPT) {
                _documentType = DocumentType.Word;
            }
        }
    }

    private void checkTemplate(String text) {
        if (StringUtil.equals("template", text)) {
            _isTemplate = true;
        }
    }

    private void checkMacro(String text) {
        // Only whole dot-separated tokens count. A substring inside a token does not.
        if (StringUtil.equals("macroEnabled", text)
                || StringUtil.equals("macroEnabledTemplate", text)) {
            _macroEnabled = true;
        }
    }

    /**
     * The type of the document: PowerPoint or Word.
     *
     * @return The type of the document
     * @see beldetia.formats.documents.jchemoffice.DocumentType
     */
    DocumentType getType() {
        return _documentType;
    }

    /**
     * @return True if macros may keep in the document, otherwise false.
     */
    boolean isMacroEnabled() {
        return _macroEnabled;
    }

    /**
     * @return True if the open document is a template, otherwise false.
     */
    boolean isTemplate() {
        return _isTemplate;
    }

    /**
     * Content type information. This is used for content type identification of parts at the opened document. Both Word, Powerpoint and the inner components can be identified with this information.
     *
     * @return The content type information of the document.
     */
    String getDocumentContentType() {
        return _contentType;
    }
}
