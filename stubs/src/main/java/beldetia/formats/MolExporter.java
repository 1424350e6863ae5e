/* Stand-in for the outside chemistry toolkit: writes molfile, SD file, SMILES, MRV and images; hands the work to CDK and FreeHEP. */
package beldetia.formats;

import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.freehep.graphicsio.emf.EMFGraphics2D;
import org.openscience.cdk.depict.Depiction;
import org.openscience.cdk.depict.DepictionGenerator;
import org.openscience.cdk.geometry.GeometryUtil;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.renderer.AtomContainerRenderer;
import org.openscience.cdk.renderer.font.AWTFontManager;
import org.openscience.cdk.renderer.generators.BasicSceneGenerator;
import org.openscience.cdk.renderer.generators.standard.StandardGenerator;
import org.openscience.cdk.renderer.visitor.AWTDrawVisitor;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MolExporter implements AutoCloseable {
    private static final List<String> TEXT_FORMATS = List.of("mol", "sdf", "smiles", "mrv");
    private static final List<String> IMAGE_FORMATS = List.of("png", "jpeg", "msbmp", "svg", "emf");

    private final OutputStream out;
    private final String format;

    public MolExporter(OutputStream out, String format) {
        this.out = out;
        this.format = format;
    }

    public void write(Molecule mol) throws IOException {
        out.write(exportToBinFormat(mol, format));
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    public static String exportToFormat(Molecule mol, String format) throws IOException {
        IAtomContainer c = mol.getContainer();
        try {
            return switch (format.toLowerCase()) {
                case "mol" -> molfile(c);
                case "sdf" -> sdf(c, mol.properties());
                case "smiles" -> new SmilesGenerator(SmiFlavor.Default).create(c);
                case "mrv" -> mrv(c);
                default -> throw new IOException("Unsupported format: " + format);
            };
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Text formats give their bytes; image formats ("name:w300,h200,scale1.5,marginSize7") render the molecule. */
    public static byte[] exportToBinFormat(Molecule mol, String format) throws IOException {
        String[] parts = format.split(":", 2);
        String name = parts[0].trim().toLowerCase();
        if (TEXT_FORMATS.contains(name)) {
            return exportToFormat(mol, name).getBytes(StandardCharsets.UTF_8);
        }
        if (!IMAGE_FORMATS.contains(name)) {
            throw new IOException("Unsupported format: " + parts[0]);
        }
        int w = 0;
        int h = 0;
        double scale = 0;
        double margin = DepictionGenerator.AUTOMATIC;
        for (String o : parts.length > 1 ? parts[1].split(",") : new String[0]) {
            o = o.trim();
            if (o.matches("[wh]([^a-zA-Z].*)?")) {
                int v = Integer.parseInt(o.substring(1));
                if (o.charAt(0) == 'w') {
                    w = v;
                } else {
                    h = v;
                }
            } else if (o.startsWith("scale")) {
                scale = Double.parseDouble(o.substring(5));
            } else if (o.startsWith("marginSize")) {
                margin = Double.parseDouble(o.substring(10));
            }
        }
        DepictionGenerator dg = new DepictionGenerator().withMargin(margin);
        if (w > 0 || h > 0) {
            dg = dg.withSize(w > 0 ? w : h, h > 0 ? h : w).withFillToFit(); // a missing side takes the given one
        }
        if (scale > 0) {
            dg = dg.withZoom(scale);
        }
        try {
            IAtomContainer c = mol.getContainer();
            if (!GeometryUtil.has2DCoordinates(c)) {
                c = c.clone();
                new StructureDiagramGenerator().generateCoordinates(c);
            }
            Depiction depiction = dg.depict(c);
            if (name.equals("svg")) {
                return depiction.toSvgStr(Depiction.UNITS_PX).getBytes(StandardCharsets.UTF_8);
            }
            BufferedImage img = depiction.toImg();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (name.equals("emf")) {
                // Same size as the raster depiction, drawn as vectors by CDK's AWT renderer.
                EMFGraphics2D g = new EMFGraphics2D(bytes, new Dimension(img.getWidth(), img.getHeight()));
                g.setDeviceIndependent(true); // otherwise FreeHEP asks the (maybe headless) screen for its size
                g.startExport();
                AtomContainerRenderer renderer = new AtomContainerRenderer(
                        List.of(new BasicSceneGenerator(), new StandardGenerator(new Font(Font.SANS_SERIF, Font.PLAIN, 13))), new AWTFontManager());
                renderer.getRenderer2DModel().set(BasicSceneGenerator.FitToScreen.class, true);
                renderer.paint(c, AWTDrawVisitor.forVectorGraphics(g), new Rectangle(img.getWidth(), img.getHeight()), true);
                g.endExport();
            } else {
                BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
                rgb.createGraphics().drawImage(img, 0, 0, Color.WHITE, null);
                ImageIO.write(rgb, name.equals("msbmp") ? "bmp" : name, bytes);
            }
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static String molfile(IAtomContainer c) throws Exception {
        StringWriter sw = new StringWriter();
        try (MDLV2000Writer w = new MDLV2000Writer(sw)) {
            w.write(c);
        }
        return sw.toString();
    }

    private static String sdf(IAtomContainer c, MPropertyContainer props) throws Exception {
        StringBuilder sb = new StringBuilder(molfile(c));
        for (String key : props.getKeys()) {
            sb.append("> <").append(key).append(">\n").append(props.getObject(key)).append("\n\n");
        }
        return sb.append("$$$$\n").toString();
    }

    private static String mrv(IAtomContainer c) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element molecule = doc.createElement("molecule");
        doc.appendChild(doc.createElement("cml")).appendChild(doc.createElement("MDocument"))
                .appendChild(doc.createElement("MChemicalStruct")).appendChild(molecule);
        Element atoms = (Element) molecule.appendChild(doc.createElement("atomArray"));
        Element bonds = (Element) molecule.appendChild(doc.createElement("bondArray"));
        for (IAtom a : c.atoms()) {
            Element e = (Element) atoms.appendChild(doc.createElement("atom"));
            e.setAttribute("id", "a" + (a.getIndex() + 1));
            e.setAttribute("elementType", a.getSymbol());
            if (a.getPoint2d() != null) {
                e.setAttribute("x2", Double.toString(a.getPoint2d().x));
                e.setAttribute("y2", Double.toString(a.getPoint2d().y));
            }
        }
        for (IBond b : c.bonds()) {
            Element e = (Element) bonds.appendChild(doc.createElement("bond"));
            e.setAttribute("atomRefs2", "a" + (b.getBegin().getIndex() + 1) + " a" + (b.getEnd().getIndex() + 1));
            e.setAttribute("order", Integer.toString(b.getOrder().numeric()));
        }
        StringWriter sw = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(sw));
        return sw.toString();
    }
}
