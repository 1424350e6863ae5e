package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

/**
 * The purpose of this class is to store the default setting values of IGenericOptions.
 */
@PublicApi
public class GenericOptions implements IGenericOptions {

    /**
     * Lower bound for the factor; the default is 4.
     */
    private static final double MIN_DPI_FACTOR = 1d;

    private double _dpiFactor = 4;

    /**
     * Setter method for DPIFactor property.
     *
     * @param value Value of DPIFactor
     */
    @Override
    public void setDPIFactor(double value) {
        // Values at or below 1 become exactly 1, so the stored factor is never below 1.
        if (value <= MIN_DPI_FACTOR) {
            value = MIN_DPI_FACTOR;
        }

        _dpiFactor = value;
    }

    /**
     * Getter method for DPIFactor property
     *
     * @return Value of DPIFactor
     */
    @Override
    public double getDPIFactor() {
        return _dpiFactor;
    }
}
