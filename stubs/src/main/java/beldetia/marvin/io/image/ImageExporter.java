/* Stand-in for the outside chemistry toolkit: image export options; the writer renders through MolExporter (CDK, FreeHEP). */
package beldetia.marvin.io.image;

import beldetia.formats.Format;
import beldetia.formats.GeneralExportOptions;
import beldetia.formats.MolExporter;

import java.io.OutputStream;
import java.util.StringJoiner;
import java.util.function.Function;

public abstract class ImageExporter extends GeneralExportOptions {
    // Not final: callers set these by reflection under exactly these names.
    private int width;
    private int height;
    private double scale;

    protected ImageExporter(Builder<?> builder) {
        super(builder);
        width = builder.width;
        height = builder.height;
        scale = builder.scale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public double getScale() {
        return scale;
    }

    /** The format string is taken when the writer is made, so it has the size and scale set by then. */
    public MolExporter createWriter(OutputStream out) {
        return new MolExporter(out, toString());
    }

    /** "name:w300,h200,scale1.5,marginSize7.0" from the class's @Format; zero size and scale are left out. */
    @Override
    public String toString() {
        Format f = getClass().getAnnotation(Format.class);
        StringJoiner options = new StringJoiner(f.separator(), f.name() + ":", "");
        if (width != 0) {
            options.add("w" + width);
        }
        if (height != 0) {
            options.add("h" + height);
        }
        if (scale != 0) {
            options.add("scale" + scale);
        }
        return options.add("marginSize" + marginSize).toString();
    }

    public static abstract class Builder<T extends Builder<T>> extends GeneralExportOptions.Builder<T> {
        private int width;
        private int height;
        private double scale;

        public T width(int width) {
            this.width = width;
            return self();
        }

        public T height(int height) {
            this.height = height;
            return self();
        }

        public T scale(double scale) {
            this.scale = scale;
            return self();
        }

        @Override
        public abstract ImageExporter build();
    }

    /** The builder of an exporter without options of its own, building it with the given constructor. */
    public static final class Plain<E extends ImageExporter> extends Builder<Plain<E>> {
        private final Function<Plain<E>, E> constructor;

        public Plain(Function<Plain<E>, E> constructor) {
            this.constructor = constructor;
        }

        @Override
        public Plain<E> self() {
            return this;
        }

        @Override
        public E build() {
            return constructor.apply(this);
        }
    }
}
