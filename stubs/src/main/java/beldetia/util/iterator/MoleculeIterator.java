/* Stand-in for the outside chemistry toolkit: iterates the molecules a CDK reader yields. */
package beldetia.util.iterator;

import beldetia.struc.Molecule;

import java.util.Iterator;

import org.openscience.cdk.interfaces.IAtomContainer;

public class MoleculeIterator {
    private final Iterator<IAtomContainer> it;
    private final String format;

    public MoleculeIterator(Iterator<IAtomContainer> it, String format) {
        this.it = it;
        this.format = format;
    }

    public boolean hasNext() {
        return it.hasNext();
    }

    public Molecule next() {
        return new Molecule(it.next(), format);
    }
}
