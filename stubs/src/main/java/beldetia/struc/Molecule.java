/* Stand-in for the outside chemistry toolkit: a molecule wrapping a CDK IAtomContainer. */
package beldetia.struc;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

public class Molecule {
    private final IAtomContainer container;
    private final String inputFormat;
    private final MPropertyContainer properties = new MPropertyContainer();

    /** Takes over the container's data items (CDK's own "cdk:" keys left out) as properties. */
    public Molecule(IAtomContainer container, String inputFormat) {
        this.container = container;
        this.inputFormat = inputFormat;
        container.getProperties().forEach((k, v) -> {
            if (!String.valueOf(k).startsWith("cdk:")) {
                properties.set(String.valueOf(k), v);
            }
        });
    }

    public IAtomContainer getContainer() {
        return container;
    }

    public String getInputFormat() {
        return inputFormat;
    }

    public MPropertyContainer properties() {
        return properties;
    }

    public void setProperty(String key, String value) {
        properties.set(key, value);
    }

    public void setPropertyObject(String key, Object value) {
        properties.set(key, value);
    }

    public double getMass() {
        return AtomContainerManipulator.getMass(container, AtomContainerManipulator.MolWeight);
    }
}
