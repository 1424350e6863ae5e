/*
 * Pulls a molecule out of a binary OLE payload by trying one strategy per enabled format until one
 * yields a result. Each strategy scans the raw bytes for its own start and end markers with the
 * shared indexOf search, cuts out a candidate range, and passes it to MolImporter through
 * returnMolecule. Parse failures become null rather than exceptions, which is how the strategies,
 * and the outer convert, decide to keep searching or move on.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A Strategy pattern implemetation that tries to parse known binary ole
 * content.
 */
final class OLEMolConverter implements IOLEMolConverter {

    private static abstract class ConverterStrategyBase implements IOLEMolConverter {

        /**
         * Naive byte-by-byte search; a negative offset is treated as 0, and -1 means not found.
         * For a 10-byte array and a 3-byte pattern, the last start tried is 7, so the inner loop
         * never reads past the end.
         */
        int indexOf(byte[] outerArray, byte[] smallerArray, int offset) {
            if (offset <= 0) {
                offset = 0;
            }
            for (int i = offset; i < outerArray.length - smallerArray.length + 1; ++i) {
                boolean found = true;
                for (int j = 0; j < smallerArray.length; ++j) {
                    if (outerArray[i + j] != smallerArray[j]) {
                        found = false;
                        break;
                    }
                }
                if (found) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Any import failure is swallowed and reported as null, so callers treat null as "not this
         * range" and keep scanning.
         */
        Molecule returnMolecule(String clearData) {
            try {
                return MolImporter.importMol(clearData);
            } catch (Exception e) {
                return null;
            }
        }

        Molecule returnMolecule(byte[] clearData) {
            try {
                return MolImporter.importMol(clearData);
            } catch (Exception e) {
                return null;
            }
        }
    }

    private static class MRVConverterStrategy extends ConverterStrategyBase {

        private static final byte[] CONTENTS = new byte[]{'C', 0, 'o', 0, 'n', 0, 't', 0, 'e', 0, 'n', 0, 't', 0, 's', 0};
        private static final byte[] SEPARATION = new byte[]{(byte) 0xFF, (byte) 0xFE, (byte) 0xFF, (byte) 0xFF};
        private static final byte[] MRV_END = new byte[]{'<', 0, '/', 0, 'c', 0, 'm', 0, 'l', 0, '>', 0};

        @Override
        public Molecule convert(byte[] oleData) {
            // The text is taken to start a fixed distance past the first marker. If that marker is
            // absent, indexOf gives -1 and the start still comes out as -1 + 512 + 4 + 2 = 517.
            int MRVStart = indexOf(oleData, CONTENTS, 0) + 0x200 + SEPARATION.length + 2;
            // The end is just past the closing marker, searched from the computed start so an
            // earlier occurrence is ignored.
            int MRVEnd = indexOf(oleData, MRV_END, MRVStart) + MRV_END.length;

            StringBuilder mrvData = new StringBuilder();
            for (int index = MRVStart; index < MRVEnd; ++index) {
                int val = oleData[index];
                // Zero bytes, such as those interleaved in the markers, are dropped; each other
                // byte becomes one char.
                if (val != 0) {
                    mrvData.append((char) val);
                }
            }
            return returnMolecule(mrvData.toString());
        }
    }

    /**
     * Looks for SKC blocks in the OLE data and keeps the heaviest molecule
     * that could be parsed.
     */
    private static class SKCConverterStrategy extends ConverterStrategyBase {

        private static final byte[] SKC_START = new byte[]{0x01, 0x03, 0x00, 0x04};
        private static final byte[] SKC_END = new byte[]{0x14, 0x02, 0x00};
        private static final byte SKC_CONTINUE_READING = 0x03;

        private static class MoleculeAndSize {

            private final Molecule _mol;
            private final int _start;

            private MoleculeAndSize(Molecule mol, int start, int end) {
                this._mol = mol;
                this._start = start;
            }

            private int getStart() {
                return _start;
            }

            private Molecule getMolecule() {
                return _mol;
            }
        }

        @Override
        public Molecule convert(byte[] oleData) {
            List<MoleculeAndSize> molAndSizeList = new ArrayList<>();
            // The first search begins at index 1, and each later one begins one past the previous
            // block's start. The loop ends after getSKC returns its not-found entry, whose start
            // is -1; that entry carries a null molecule, which the selection step skips.
            int start = 0;
            do {
                molAndSizeList.add(getSKC(oleData, start + 1));
                start = molAndSizeList.get(molAndSizeList.size() - 1).getStart();
            } while (start != -1);
            int returnIndex = getTheRealMolecule(molAndSizeList);
            return returnIndex >= 0 ? molAndSizeList.get(returnIndex).getMolecule() : null;
        }

        /**
         * As SKC may contain more than one structures, we use the one with
         * the largest mass.
         *
         * @param molAndSizeList a List that contains all valid SKCs
         */
        private static int getTheRealMolecule(List<MoleculeAndSize> molAndSizeList) {
            // The result is -1 when no entry holds a parsed molecule. Ties keep the earlier entry
            // because only a strictly larger mass replaces it.
            int returnIndex = -1;
            long maxMass = -1L;
            for (int index = 0; index < molAndSizeList.size(); ++index) {
                MoleculeAndSize molAndSize = molAndSizeList.get(index);
                if (molAndSize.getMolecule() != null) {
                    // The mass is truncated to int before comparison, so 180.9 and 180.2 count as
                    // equal.
                    int mass = (int) molAndSize.getMolecule().getMass();
                    if (mass > maxMass) {
                        maxMass = mass;
                        returnIndex = index;
                    }
                }
            }
            return returnIndex;
        }

        private MoleculeAndSize getSKC(byte[] oleData, int start) {
            int SKCStart = indexOf(oleData, SKC_START, start);
            if (SKCStart == -1) {
                return new MoleculeAndSize(null, SKCStart, oleData.length);
            }
            int SKCEnd = getSKCEnd(oleData, SKCStart);
            // An end marker followed by a continuation sign does not close the block; reading
            // resumes after that marker until an end marker that isn't continued, or the end of
            // the data.
            while (isToContinueSKCReading(oleData, SKCEnd)) {
                SKCEnd = getSKCEnd(oleData, SKCEnd + SKC_END.length);
            }
            byte[] skc = Arrays.copyOfRange(oleData, SKCStart, SKCEnd);
            Molecule mol = returnMolecule(skc);
            return new MoleculeAndSize(mol, SKCStart, SKCEnd);
        }

        /**
         * The index just past the next end marker from start; without a further end marker the
         * block runs to the end of the data.
         */
        private int getSKCEnd(byte[] oleData, int start) {
            int end = indexOf(oleData, SKC_END, start);
            return end == -1 ? oleData.length : end + SKC_END.length;
        }

        /**
         * The end marker may occur multiple times within one SKC block, thus
         * we check whether the block is continued after the given index.
         *
         * @param oleData the whole byte[] content
         * @param SKCEnd our index
         */
        private boolean isToContinueSKCReading(byte[] oleData, int SKCEnd) {
            // not to undergo an IndexOutOfBounds exception
            if (SKCEnd >= oleData.length) {
                return false;
            }

            // settle one case
            if (oleData[SKCEnd] == SKC_CONTINUE_READING) {
                // A continuation byte right after the end marker extends the block.
                return true;
            }
            // can proceed testing further only if there is index space for another blank
            if (SKCEnd + 2 * SKC_END.length >= oleData.length) {
                return false;
            }
            byte[] doubleEnd = Arrays.copyOfRange(oleData, SKCEnd + SKC_END.length, SKCEnd + 2 * SKC_END.length);
            if (Arrays.equals(doubleEnd, SKC_END)) {
                return true;
            }
            return false;
        }
    }

    private static class CDXConverterStrategy extends ConverterStrategyBase {

        private static final byte[] CDX_START = new byte[]{'V', 'j', 'C', 'D', '0', '1', '0', '0', 0x04, 0x03, 0x02, 0x01};
        private static final byte[] CDX_END = new byte[]{0x00, 0x00};

        @Override
        public Molecule convert(byte[] oleData) {
            Molecule molecule = null;
            // Each header found is tried in turn. If no prefix after a header parses, the search
            // resumes after that header, and the loop stops at the first molecule or when no
            // header remains.
            int CDXStart = indexOf(oleData, CDX_START, 0);
            while (hasToCheckMoreCDX(molecule, CDXStart)) {
                int afterCDXHeader = CDXStart + CDX_START.length;
                // The first attempt covers only the header itself; later attempts widen the range.
                int CDXEnd = afterCDXHeader;
                molecule = tryToParseVjcd00(oleData, CDXStart, CDXEnd);
                if (molecule == null) {
                    CDXStart = indexOf(oleData, CDX_START, afterCDXHeader);
                }
            }
            return molecule;
        }

        private boolean hasToCheckMoreCDX(Molecule molecule, int CDXStart) {
            return CDXStart != -1 && molecule == null;
        }

        private Molecule tryToParseVjcd00(byte[] oleData, int CDXStart, int CDXEnd) {
            int tempCDXEnd = -1;
            Molecule molecule = null;
            // The candidate grows from the header to just past each following end-marker pair, and
            // parsing is retried on every growth. The loop stops on success, at the end of the
            // data, or when no further pair exists, so bytes after the last pair are never tried
            // on their own.
            do {
                byte[] cdx = Arrays.copyOfRange(oleData, CDXStart, CDXEnd);
                molecule = returnMolecule(cdx);
                tempCDXEnd = indexOf(oleData, CDX_END, CDXEnd);
                if (tempCDXEnd != -1) {
                    CDXEnd = tempCDXEnd + CDX_END.length;
                }
            } while (molecule == null && CDXEnd < oleData.length && tempCDXEnd != -1);
            return molecule;
        }
    }
    /**
     * Strategies in the order the constructor enables them; convert asks them in this order.
     */
    ArrayList<IOLEMolConverter> _converters = new ArrayList<>();

    OLEMolConverter(SupportedOLETypes types) {
        // The types value is treated as a bit set: each format whose bit is set adds its strategy,
        // always in the order MRV, SKC, CDX.
        if ((types.getNum() & SupportedOLETypes.MRV.getNum()) != 0) {
            _converters.add(new MRVConverterStrategy());
        }
        if ((types.getNum() & SupportedOLETypes.SKC.getNum()) != 0) {
            _converters.add(new SKCConverterStrategy());
        }
        if ((types.getNum() & SupportedOLETypes.CDX.getNum()) != 0) {
            _converters.add(new CDXConverterStrategy());
        }
    }

    @Override
    public Molecule convert(byte[] oleData) {
        Molecule returnValue = null;
        // The first non-null molecule wins. When no strategy is enabled or none succeeds, the
        // result is null.
        for (IOLEMolConverter strategy : _converters) {
            returnValue = strategy.convert(oleData);
            if (returnValue != null) {
                return returnValue;
            }
        }
        return returnValue;
    }
}
