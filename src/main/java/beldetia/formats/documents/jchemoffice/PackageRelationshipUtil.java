package beldetia.formats.documents.jchemoffice;

import org.apache.poi.ooxml.POIXMLDocument;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackagePartName;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.TargetMode;

/**
 * Helper for relationships inside an OOXML package.
 */
class PackageRelationshipUtil {

    /**
     * Adds an internal relationship of the given type from the document's main part to the new part.
     */
    static PackageRelationship create(POIXMLDocument document, PackagePart part, PackagePartName partName,
            String relationshipType) {
        // The source of the relationship is the document's main part. The internal mode means the
        // target name is resolved within the same package.
        return document.getPackagePart().addRelationship(partName, TargetMode.INTERNAL, relationshipType);
    }
}
