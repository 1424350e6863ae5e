package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

/**
 * Options used to define multiple DPIFactor at once.
 */
@PublicApi
public interface IGenericOptions {
    /**
     * Setter method for DPIFactor property.
     *
     * @param value Value of DPIFactor
     */
    void setDPIFactor(double value);

    /**
     * Getter method for DPIFactor property
     *
     * @return Value of DPIFactor
     */
    double getDPIFactor();
}
