/* Stand-in for the outside chemistry toolkit: export options shared by all exporters (the margin). */
package beldetia.formats;

public abstract class GeneralExportOptions {
    protected final double marginSize;

    protected GeneralExportOptions(Builder<?> builder) {
        marginSize = builder.marginSize;
    }

    public static abstract class Builder<T extends Builder<T>> {
        private double marginSize;

        public T marginSize(double marginSize) {
            this.marginSize = marginSize;
            return self();
        }

        public abstract T self();

        public abstract GeneralExportOptions build();
    }
}
