/* Stand-in for the outside chemistry toolkit: coordinate cleaning; hands the work to CDK's structure diagram generator. */
package beldetia.calculations.clean;

import beldetia.struc.Molecule;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.layout.StructureDiagramGenerator;

public final class Cleaner {
    private Cleaner() {
    }

    public static void clean(Molecule mol, int dim) {
        if (dim != 2) {
            return;
        }
        try {
            new StructureDiagramGenerator().generateCoordinates(mol.getContainer());
        } catch (CDKException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
