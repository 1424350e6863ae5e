/*
 * Reads and rewrites the size options w, h and scale inside an image settings string. parse copies
 * the numeric values it finds into an ImageRenderingSettingsBuilder. getNewRepresentation
 * validates, parses, then replaces, removes or appends each option through anonymous replacer
 * subclasses that re-parse after every edit, and finally puts the type prefix back in front.
 * Validation exports a lazily created test molecule with the string as the format, so both the
 * input and the rewritten string must be exportable. _representation is mutable state shared by
 * every step, so one parser instance holds one string through one rewrite.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.calculations.clean.Cleaner;
import beldetia.common.util.ArgumentException;
import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.formats.documents.jchemoffice.ImageRenderingSettings.ImageRenderingSettingsBuilder;
import beldetia.struc.Molecule;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ImageRenderingSettingsParser {

    private static final String H = "h";

    private static final String W = "w";

    private static final String SCALE = "scale";

    /**
     * Working copy of the settings string, changed in place by each replace step and read by
     * parseValue.
     */
    String _representation;

    final ImageRenderingSettingsBuilder _builder;

    /**
     * When false, validate always succeeds and no test export runs.
     */
    final boolean _validationNeeded;

    /**
     * Each subclass reads one option from the rebuilt settings through getValue, which tells
     * replace whether a write took effect or the option still has to be appended.
     */
    abstract private class ImageRenderingSettingsParserReplacer<T extends Number> {

        protected ImageRenderingSettings _renderingSettings;

        ImageRenderingSettingsParserReplacer(ImageRenderingSettings settings) {
            this._renderingSettings = settings;
        }

        abstract T getValue();

        /**
         * Re-parses the edited string into the shared builder and rebuilds settings, so getValue
         * sees the value now in the string.
         */
        private void reRead() {
            parse();
            this._renderingSettings = _builder.build();
        }

        void replace(String prefix, T value) {
            // A value of 0 means remove the option rather than write "w0".
            if(value.doubleValue() == 0){
                replace(prefix, "");
            } else {
                // Writes the new value over an existing entry, e.g. "emf:w200,scale0.5" with width
                // 300 becomes "emf:w300,scale0.5"; a Double value is written in its Java form,
                // such as "scale2.0".
                replace(prefix, prefix + value);
                reRead();
                // the value was not present in the representation yet, so append it
                if (this.getValue().doubleValue() == 0) {
                    _representation = _representation.concat("," + prefix + value);
                }
            }
        }

        /**
         * Does nothing when parseValue finds no entry, so removing an absent option leaves the
         * string unchanged.
         */
        private void replace(String prefix, String dest) {
            String prefixValue = parseValue(prefix);
            if (!StringUtil.equals(prefixValue, "")) {
                if (!replaceEmptyValue(prefix, prefixValue, dest)) {
                    _representation = _representation.replace(prefix + prefixValue, dest);
                }
            }
        }

        /**
         * On removal, drops the comma before the entry as well, so "emf:w200,h100" without h
         * becomes "emf:w200". After a colon only the entry is removed, and getNewRepresentation
         * later trims the leftover comma.
         */
        private boolean replaceEmptyValue(String prefix, String prefixValue, String dest) {
            if ("".equals(dest)) {
                int find =  _representation.indexOf(prefix + prefixValue);
                if (_representation.substring(find - 1, find).toCharArray()[0] == ',') {
                    _representation = _representation.replace("," + prefix + prefixValue, dest);
                    return true;
                }
            }
            return false;
        }
    }

    ImageRenderingSettingsParser(String representation, ImageRenderingSettingsBuilder builder, boolean validationNeeded) {
        // Null is treated as an empty string, so later string operations never see null.
        if (representation == null) {
            representation = "";
        }
        this._representation = representation;
        this._builder = builder;
        this._validationNeeded = validationNeeded;
    }
    private final static String TEST_MOL = "CN1C(=O)N(C)c2ncn(C)c2C1=O";

    private static volatile Molecule _testMolecule = null;

    private static Molecule getTestMolecule() throws MolFormatException {
        if (_testMolecule == null) {
            // Double-checked locking on a volatile field, so the molecule is imported and cleaned
            // once, and published only when cleaned.
            synchronized (TEST_MOL) {
                if (_testMolecule == null) {
                    Molecule molecule = MolImporter.importMol(TEST_MOL);
                    Cleaner.clean(molecule, 2);
                    _testMolecule = molecule;

                }
            }
        }
        return _testMolecule;
    }

    boolean validate() {
        if (!_validationNeeded) {
            return true;
        }
        try {
            if (_representation != null && !"".equals(_representation)) {
                // An empty string is not exported and counts as valid.
                MolExporter.exportToBinFormat(getTestMolecule(), _representation);
            }
            return true;
        } catch (final Throwable ex) {
            _error = ex.getMessage();
            return false;
        }
    }

    private String _error = "";

    String getValidationError() {
        return _error;
    }
    /**
     * Options that are absent leave the builder's current values in place, so repeated calls after
     * edits only overwrite the options still present.
     */
    public void parse() {
        String scaleValue = this.parseValue(SCALE);
        if (!StringUtil.equals(scaleValue, "")) {
            this._builder.scale(Double.parseDouble(scaleValue));
        }
        String widthValue = this.parseValue(W);
        if (!StringUtil.equals(widthValue, "")) {
            this._builder.width(Integer.parseInt(widthValue));
        }

        String heightValue = this.parseValue(H);
        if (!StringUtil.equals(heightValue, "")) {
            this._builder.height(Integer.parseInt(heightValue));
        }
    }

    String getNewRepresentation(final int width, final int height, final double scale) throws ArgumentException {
        // Validation here and again at the end means a failing input or a failing rewritten string
        // both raise ArgumentException.
        if(!validate()){
            throw new ArgumentException(getValidationError());
        }
        this.parse();
        // The type is resolved before any edits, so the prefix written back at the end reflects
        // the original string.
        ImageFormatSerializer imageFormatParser = new ImageFormatSerializer(_representation);
        ImageRenderingSettings settings = this._builder.build();
        // Width, height and scale are handled in that order, each replacer starting from the
        // settings built before any edit.
        new ImageRenderingSettingsParserReplacer<Integer>(settings) {

            @Override
            Integer getValue() {
                return this._renderingSettings.getWidth();
            }
        }.replace(W, width);

        new ImageRenderingSettingsParserReplacer<Integer>(settings) {

            @Override
            Integer getValue() {
                return this._renderingSettings.getHeight();
            }
        }.replace(H, height);

        new ImageRenderingSettingsParserReplacer<Double>(settings) {

            @Override
            Double getValue() {
                return this._renderingSettings.getScale();
            }
        }.replace(SCALE, scale);
        
        String imageString = imageFormatParser.toString();
        // Removes the "type:" prefix and then any remaining occurrences of the bare type name,
        // leaving only the options.
        String tempWithoutImageSettings = this._representation.replace(imageString, "");
        tempWithoutImageSettings = tempWithoutImageSettings.replace(imageFormatParser.getImageType().toString(), "");
        
        // Trims commas left at the ends by removals: "emf:,w200,h100" becomes "emf:w200,h100".
        this._representation = imageString + trim(tempWithoutImageSettings, ",");

        if(!validate()){
            throw new ArgumentException(getValidationError());
        }
        return _representation;
    }

    // Returns the numeric value following the given option name, or "" if it is absent.
    private String parseValue(String what) {
        // Single-letter options (w, h) take digits only; longer names such as scale also accept a
        // decimal point. Either must follow a comma, '|', colon or space, so an option at the very
        // start of the string is not found.
        String regexp = what.length() == 1 ? "[,|:| ][%s][\\d]+[,]?" : "[,|:| ]%s[\\d]*[\\d.][\\d]*[,]?";
        regexp = String.format(regexp, what);
        Pattern word = Pattern.compile(regexp);
        Matcher match = word.matcher(this._representation);
        if (match.find()) {
            int start = match.start();
            int end = match.end();
            // Only the first match is used, so for a repeated option only its first value is read
            // or replaced.
            String whatToReplace = this._representation.substring(start, end);
            whatToReplace = trim(whatToReplace, ",");
            whatToReplace = trim(whatToReplace, ":");
            whatToReplace = trim(whatToReplace, " ");
            // Strips the option name from the trimmed match, e.g. ":scale0.5," becomes "scale0.5"
            // and then "0.5".
            return  whatToReplace.replace(what, "");
        }
        return "";
    }

    /**
     * Removes every repeated leading and trailing occurrence of the given text, e.g. ",,w1,"
     * trimmed of "," gives "w1".
     */
    private static String trim(String stringToTrim, String stringToRemove){
        String answer = stringToTrim;

        while(answer.startsWith(stringToRemove)){
            answer = answer.substring(stringToRemove.length());
        }

        while(answer.endsWith(stringToRemove)){
            answer = answer.substring(0, answer.length() - stringToRemove.length());
        }

        return answer;
    }
}
