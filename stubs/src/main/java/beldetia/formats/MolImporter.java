/* Stand-in for the outside chemistry toolkit: reads MDL molfiles, SD files, MRV and SMILES; hands the work to CDK. */
package beldetia.formats;

import beldetia.struc.Molecule;
import beldetia.util.iterator.MoleculeIterator;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.vecmath.Point2d;
import javax.xml.parsers.DocumentBuilderFactory;

import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.iterator.IteratingSDFReader;
import org.openscience.cdk.silent.Atom;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.tools.CDKHydrogenAdder;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MolImporter implements AutoCloseable {
    private static final IChemObjectBuilder BUILDER = SilentChemObjectBuilder.getInstance();

    private final InputStream in;

    public MolImporter(InputStream in) {
        this.in = in;
    }

    public static Molecule importMol(byte[] data) throws MolFormatException {
        return importMol(new String(data, StandardCharsets.UTF_8));
    }

    /** Detects the format: MRV (XML), SD file ($$$$), molfile (M  END), otherwise SMILES. */
    public static Molecule importMol(String text) throws MolFormatException {
        String t = text.trim();
        return importMol(text, t.startsWith("<") ? "mrv" : t.contains("$$$$") ? "sdf" : t.contains("M  END") ? "mol" : "smiles");
    }

    public static Molecule importMol(String text, String format) throws MolFormatException {
        String f = format.toLowerCase();
        IAtomContainer c;
        try {
            c = switch (f) {
                case "mol", "sdf" -> new MDLV2000Reader(new StringReader(text)).read(BUILDER.newAtomContainer());
                case "smiles" -> new SmilesParser(BUILDER).parseSmiles(text.trim());
                case "mrv" -> readMrv(text);
                default -> throw new MolFormatException("Unknown format: " + format);
            };
        } catch (Exception e) {
            throw new MolFormatException("Cannot read " + f + ": " + e.getMessage());
        }
        if (c == null || c.isEmpty()) {
            throw new MolFormatException("No " + f + " structure found");
        }
        return new Molecule(c, f);
    }

    /** Every molecule of an SD file, or of a SMILES file (one a line). */
    public MoleculeIterator getMoleculeIterator() throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        if (text.contains("M  END")) {
            return new MoleculeIterator(new IteratingSDFReader(new StringReader(text), BUILDER), "sdf");
        }
        Iterator<String> lines = text.lines().filter(l -> !l.isBlank()).iterator();
        // Each line is parsed in next(), so a bad line fails alone and the rest can still be read.
        return new MoleculeIterator(new Iterator<IAtomContainer>() {
            @Override
            public boolean hasNext() {
                return lines.hasNext();
            }

            @Override
            public IAtomContainer next() {
                try {
                    return new SmilesParser(BUILDER).parseSmiles(lines.next().trim());
                } catch (InvalidSmilesException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                }
            }
        }, "smiles");
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    private static IAtomContainer readMrv(String text) throws Exception {
        org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
        IAtomContainer c = BUILDER.newAtomContainer();
        Map<String, Integer> ids = new HashMap<>();
        NodeList atoms = doc.getElementsByTagName("atom");
        for (int i = 0; i < atoms.getLength(); i++) {
            Element e = (Element) atoms.item(i);
            IAtom a = new Atom(e.getAttribute("elementType"));
            if (e.hasAttribute("x2")) {
                a.setPoint2d(new Point2d(Double.parseDouble(e.getAttribute("x2")), Double.parseDouble(e.getAttribute("y2"))));
            }
            c.addAtom(a);
            ids.put(e.getAttribute("id"), i);
        }
        NodeList bonds = doc.getElementsByTagName("bond");
        for (int i = 0; i < bonds.getLength(); i++) {
            Element e = (Element) bonds.item(i);
            String[] refs = e.getAttribute("atomRefs2").trim().split("\\s+");
            c.addBond(ids.get(refs[0]), ids.get(refs[1]), IBond.Order.values()[Integer.parseInt(e.getAttribute("order")) - 1]);
        }
        // MRV leaves hydrogens implicit: derive their counts from CDK's atom types.
        AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(c);
        CDKHydrogenAdder.getInstance(BUILDER).addImplicitHydrogens(c);
        return c;
    }
}
