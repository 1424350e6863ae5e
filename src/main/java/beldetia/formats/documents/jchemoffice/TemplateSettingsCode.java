package beldetia.formats.documents.jchemoffice;

/**
 * The code in a template placeholder's alternate text, read in the form CodeGenerator writes it;
 * its RS part gives the rendering settings of the picture put in the placeholder's place.
 */
class TemplateSettingsCode extends CodeGenerator {

    /**
     * All reading of the text is done by the CodeGenerator constructor.
     */
    TemplateSettingsCode(String altText) throws Exception {
        super(altText);
    }
}
