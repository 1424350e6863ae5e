/*
 * Builds and parses the text code stored in a multimedia element's title that binds a molecule to
 * an Office Open XML picture. generateCode deflates the structure text and Base64-encodes it. It
 * then joins it with optional rendering-settings and version parts, each opened by the prefix and
 * a fresh braced UUID. The package-private constructor reverses this: splitCode breaks the text
 * into tokens, extractMoleculeInformation checks the first token and decodes the second, and later
 * tokens give the rendering settings and version. Parsed values sit in the private fields and are
 * read through the getters and toMoleculeData.
 */
package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.version.VersionInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.UUID;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

@PublicApi
public class CodeGenerator implements ICodeGenerator {

    /**
     * Each part of a generated code opens with this prefix; parsing splits parts on a space
     * followed by it, and accepts an id only if it starts with it.
     */
    protected static final String CXN_PREFIX = "BeldeTia";
    private static final String SEPARATOR = "|";
    private static final String SPACE = " ";

    /**
     * Generates a string which should be placed into a multimedia element at Office Open XML documents.
     * The "title" field of the multimedia element, which is displayed as the tooltip,
     * will be automatically compared to this code and decides the binded molecules are recognised as valid.
     *
     * @param data The structure to be converted
     * @param settings Object containing information about conversions.
     * @return The code to be set to the titel of a multimedia element.
     * @throws IOException
     */
    public static String generateCode(IMoleculeData data, ISettings settings) throws IOException {
        // A new UUID on each call gives each generated code its own id, even for the same
        // structure.
        String randomUUIDString = UUID.randomUUID().toString();
        byte[] compressed = compressByteArray(data.getStructure());
        // The MIME encoder breaks its output into lines; the MIME decoder used when parsing skips
        // those line breaks.
        final byte[] encodedStructure = Base64.getMimeEncoder().encode(compressed);
        // The result has the form prefix{uuid} format|base64, and the settings and version parts
        // are appended after it, each starting with a space.
        String code = String.format("%s{%s}%s%s%s%s", CXN_PREFIX, randomUUIDString, SPACE, data.getFormat(), SEPARATOR, new String(encodedStructure));
        code += generateImageSettingsCode(settings);
        code += generateVersionCode();
        return code;
    }

    /**
     * Parses a code made by generateCode. If the first token is not a valid id, parsing stops with
     * isBeldeTiaCode false and the other fields null. With more than two tokens, the rendering
     * settings are read from token 3, and the version from token 5 when present.
     */
    CodeGenerator(String code) throws Exception {
        String[] officeCodes = splitCode(code);
        if (officeCodes != null) {
            if (!extractMoleculeInformation(officeCodes)) {
                return;
            }
            if (isNewStyleCodeStorage(officeCodes)) {
                _rsSettings = getRSSettingsFromCode(officeCodes[3]);
                if (officeCodes.length>5) {
                    _version = getVersionFromCode(officeCodes[5]);
                }
            }
        }
    }

    /**
     * Splitting on the prefix and then on a closing brace plus space yields id and payload tokens
     * in turn: prefix{u1} fmt|data, {u2} RS|s and {u3} Version|v become prefix{u1, fmt|data, {u2,
     * RS|s, {u3, Version|v, so the payloads sit at indexes 1, 3 and 5.
     */
    private String[] splitCode(String code) {
        String[] officeCodes = code.split(SPACE + CXN_PREFIX);
        ArrayList<String> result = new ArrayList<>();
        for (String storageTypes : officeCodes) {
            final String[] tokens = storageTypes.split("} ");
            Collections.addAll(result, tokens);
        }
        officeCodes = new String[result.size()];
        return result.toArray(officeCodes);
    }

    /**
     * Set only by the constructor; _isBeldeTiaCode turns true once the id passes checkValidity,
     * and the molecule fields stay null until then.
     */
    private boolean _isBeldeTiaCode = false;
    private String _id;
    private String _molCode;
    private String _molFormat;
    private String _molString;
    private String _rsSettings;
    private String _version;

    /**
     * @return Indicates whether a special BeldeTia code is recognised at the multimedia element.
     */
    @Override
    public boolean isBeldeTiaCode() {
        return _isBeldeTiaCode;
    }

    /**
     * @return Returns the ID of the recognised code.
     */
    public String getId() {
        return _id;
    }

    public String getMolCode() {
        return _molCode;
    }

    public String getMolFormat() {
        return _molFormat;
    }

    public String getMolString() {
        return _molString;
    }

    /**
     * @return Returns the rendering settings used to render the image.
     */
    @Override
    public String getRendeingSettings() throws Exception {
        return _rsSettings;
    }

    public String getVersion() throws Exception {
        return _version;
    }

    /**
     * Builds a new MoleculeData from the decoded structure text and format on each call.
     */
    public MoleculeData toMoleculeData(){
        return new MoleculeData(getMolString(), getMolFormat());
    }

    /**
     * A molecule-only code splits into two tokens; any further token means a settings or version
     * part follows.
     */
    private static boolean isNewStyleCodeStorage(String[] officeCode) {
        return officeCode.length > 2;
    }

    private boolean checkValidity(String id) {
        if (id == null) {
            return false;
        }
        return id.startsWith(CXN_PREFIX);
    }

    /**
     * Token 0 carries the id and token 1 the format and compressed structure; returns false
     * without touching the molecule fields when the id lacks the prefix.
     */
    private boolean extractMoleculeInformation(String[] officeCode) throws Exception {
        this._id = getIdFromCode(officeCode[0]);
        if (!checkValidity(this._id)) return false;
        this._isBeldeTiaCode = true;
        this._molCode = getMolCodeFromCode(officeCode[1]);
        this._molFormat = getMolFormatFromCode(officeCode[1]);
        this._molString = getMolStringFromCode(officeCode[1]);
        return true;
    }

    /**
     * Picks the settings text by generation method: the formatting string itself, or the image
     * writer's toString; any other method adds no settings part.
     */
    private static String generateImageSettingsCode(ISettings settings) {
        if (settings.getImageGenerationMethod() == ImageGenerationType.FormattingString) {
            return buildAdditionalSettingString("RS", settings.getImageSettings());
        } else if (settings.getImageGenerationMethod() == ImageGenerationType.ImageWriter) {
            return buildAdditionalSettingString("RS", settings.getImageWriter().toString());
        }
        return "";
    }

    private static String generateVersionCode() {
        return buildAdditionalSettingString("Version", VersionInfo.getVersion());
    }

    /**
     * Null or empty settings give an empty string, so the part is left out of the code. Otherwise
     * the part begins with a space so splitCode can split it off, and it gets its own UUID.
     */
    private static String buildAdditionalSettingString(String prefix, String settings) {
        if (settings == null || settings.length() <= 0) {
            return "";
        }
        String randomUUIDString = UUID.randomUUID().toString();

        return String.format(" %s{%s}%s%s%s%s", CXN_PREFIX, randomUUIDString, SPACE, prefix, SEPARATOR, settings);
    }

    private static String getIdFromCode(String code) {
        if (StringUtil.isNullOrEmpty(code)) {
            return null;
        }
        // Splitting on a closing brace plus space removed the brace, so it is put back: prefix{abc
        // becomes prefix{abc}.
        return code.trim() + "}";
    }

    private static String getMolCodeFromCode(String code) {
        if (StringUtil.isNullOrEmpty(code)) {
            return null;
        }
        return code.trim();
    }

    private static String getMolFormatFromCode(String code) {
        if (StringUtil.isNullOrEmpty(code)) {
            return null;
        }
        try {
            // With no '|', indexOf gives -1, substring throws, and the catch turns that into a
            // null format.
            return code.substring(0, code.indexOf('|')).trim();
        } catch (Exception ex) {
            return null;
        }
    }

    private static String getMolStringFromCode(String code) throws Exception {
        if (StringUtil.isNullOrEmpty(code)) {
            return null;
        }
        // Everything after the first '|' is the Base64 text; with no '|' the index becomes 0 and
        // the whole token is decoded.
        String compressedCodedString = code.substring(code.indexOf('|') + 1).trim();
        final byte[] decodedCompressedArray = Base64.getMimeDecoder().decode(compressedCodedString);
        // An empty payload gives null instead of an inflated empty string.
        if (decodedCompressedArray.length == 0) {
            return null;
        }
        final byte[] decompressedByteArray = decompressByteArray(decodedCompressedArray);
        return new String(decompressedByteArray, StandardCharsets.UTF_8);
    }

    /**
     * Keeps the text after the first '|', dropping the RS label in front of it.
     */
    protected static String getRSSettingsFromCode(String code) throws Exception {
        if (StringUtil.isNullOrEmpty(code)) {
            return null;
        }
        return code.substring(code.indexOf('|') + 1).trim();
    }

    private static String getVersionFromCode(String code) throws Exception {
        if (StringUtil.isNullOrEmpty(code)) {
            return null;
        }
        return code.substring(code.indexOf('|') + 1).trim();
    }

    /**
     * Compresses the UTF-8 bytes in zlib format: after finish, deflate runs in 1 KB steps until
     * the compressor reports finished, and end releases the native compressor.
     */
    private static byte[] compressByteArray(String data) {
        Deflater compressor = new Deflater();
        compressor.setLevel(Deflater.DEFAULT_COMPRESSION);
        byte[] input = data.getBytes(StandardCharsets.UTF_8);
        compressor.setInput(input);
        compressor.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);

        byte[] buf = new byte[1024];
        while (!compressor.finished()) {
            int count = compressor.deflate(buf);
            bos.write(buf, 0, count);
        }
        compressor.end();

        return bos.toByteArray();
    }

    private static byte[] decompressByteArray(byte[] data) throws DataFormatException {
        Inflater decompressor = new Inflater();
        decompressor.setInput(data, 0, data.length);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final byte[] tmp = new byte[4096];
        int size;

        boolean hasToContinue = true;
        try {
            // The loop also stops when inflate returns 0, as it does when it needs more input or a
            // dictionary, so truncated data ends the loop instead of spinning; end in finally
            // frees the native inflater even if inflate throws.
            while (!decompressor.finished() && hasToContinue) {
                size = decompressor.inflate(tmp);
                baos.write(tmp, 0, size);
                hasToContinue = (size > 0);
            }
        } finally {
            decompressor.end();
        }

        return baos.toByteArray();
    }
}
