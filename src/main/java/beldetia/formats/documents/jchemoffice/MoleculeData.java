/*
 * Holds one molecule in two forms: as source text with an optional format name, or as a parsed
 * Molecule. It fills in each form from the other on first request and caches the result.
 * getMolecule parses the text, detecting the format when none is given, and records the format it
 * found. getStructure exports the parsed molecule to the stored format, or to MRV. createMolecule
 * hands out the cached parse and then drops it when text exists, so later calls parse again. The
 * ID and substructures are plain stored values.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;

@PublicApi
public class MoleculeData implements IMoleculeData
{

	private Molecule _nativeMolecule = null;
	private String _molecule = StringUtil.Empty;
	private String _format = StringUtil.Empty;
	private String _id = StringUtil.Empty;
	/**
	 * Fallback export format, used when no format is known or exporting to the stored one yields
	 * empty text.
	 */
	private final String MRV_FORMAT = "MRV";
	private IMoleculeData[] _subStructures = null;

	/**
	 * Placeholder for an empty molecule.
	 */
	public static final MoleculeData Empty = new MoleculeData();

	private MoleculeData()
	{
	}

	public MoleculeData(String molecule)
	{
		_molecule = StringUtil.checkNullOrEmptyException(molecule);
	}

	public MoleculeData(String molecule, String format)
	{
		_molecule = StringUtil.checkNullOrEmptyException(molecule);
		_format = format;
	}

	public MoleculeData(String molecule, String format, String id)
	{
		_molecule = StringUtil.checkNullOrEmptyException(molecule);
		_format = format;
		_id = id;
	}

	/**
	 * The format is taken from the molecule's own input format; the text stays empty until
	 * getStructure exports it.
	 */
	public MoleculeData(Molecule molecule, String id)
	{
		if (molecule == null)
		{
			throw new IllegalArgumentException("Molecule object");
		}

		_nativeMolecule = molecule;
		_format = molecule.getInputFormat();
		_id = id;
	}

	public MoleculeData(Molecule molecule)
	{
		if (molecule == null)
		{
			throw new IllegalArgumentException("Molecule object");
		}

		_nativeMolecule = molecule;
		_format = molecule.getInputFormat();
	}

	@Override
	public boolean isEmpty()
	{
		// Empty only when text, format and parsed molecule are all missing; any one of them makes
		// the data non-empty.
		return StringUtil.isNullOrEmpty(_molecule) && StringUtil.isNullOrEmpty(_format) && _nativeMolecule == null;
	}

	@Override
	public Molecule getMolecule() throws MolFormatException
	{
		// Parses at most once per cache; with no format, the detected input format is stored, so
		// later calls and getFormat report it.
		if (_nativeMolecule == null)
		{
			if (StringUtil.isNullOrEmpty(_format))
			{
				_nativeMolecule = MolImporter.importMol(_molecule);
				_format = _nativeMolecule.getInputFormat();
			}
			else
			{
				_nativeMolecule = MolImporter.importMol(_molecule, _format);
			}
		}
		return _nativeMolecule;
	}

	protected void clearNativeMolecule()
	{
		_nativeMolecule = null;
	}

	@Override
	public Molecule createMolecule() throws MolFormatException
	{
		// Returns the cached molecule and drops the cache, so the next call parses a fresh copy
		// from the text; without text the molecule is the only copy and stays.
		Molecule molecule = getMolecule();
		if (!StringUtil.isNullOrEmpty(_molecule))
		{
			clearNativeMolecule();
		}
		return molecule;
	}

	@Override
	public String getStructure() throws IOException
	{
		// The exported text is cached; if the stored format exports to empty text, the format
		// switches to MRV as well.
		if (StringUtil.isNullOrEmpty(_molecule))
		{
			if (StringUtil.isNullOrEmpty(_format))
			{
				_molecule = MolExporter.exportToFormat(_nativeMolecule, MRV_FORMAT);
				_format = MRV_FORMAT;
			}
			else
			{
				_molecule = MolExporter.exportToFormat(_nativeMolecule, _format);
				if (StringUtil.isNullOrEmpty(_molecule))
				{
					_molecule = MolExporter.exportToFormat(_nativeMolecule, MRV_FORMAT);
					_format = MRV_FORMAT;
				}
			}
		}
		return _molecule;
	}

	@Override
	public String getFormat()
	{
		return _format;
	}

	@Override
	public String getId()
	{
		return _id;
	}

	@Override
	public void setId(String id)
	{

		_id = id;
	}

	/**
	 * Returned by reference; null until setSubStructures is called.
	 */
	@Override
	public IMoleculeData[] getSubStructures()
	{
		return _subStructures;
	}

	@Override
	public void setSubStructures(IMoleculeData[] subStructures)
	{
		_subStructures = subStructures;
	}
}
