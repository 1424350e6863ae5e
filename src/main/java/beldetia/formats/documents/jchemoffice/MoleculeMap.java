/*
 * Pairs molecule data with the place it goes in a document. It can also carry an image rendering
 * settings string and a version string, each null unless passed. Empty holds MoleculeData.Empty
 * and a null location. IsEmpty treats missing data, empty data or a missing location as empty.
 */
package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public class MoleculeMap
{

	private final IMoleculeData _moleculeData;
	private final Location _location;
	private String _imageRenderingSettings;
	private String _version;
	public static final MoleculeMap Empty = new MoleculeMap();

	private MoleculeMap()
	{
		this(MoleculeData.Empty, null, StringUtil.Empty);
	}

	public MoleculeMap(IMoleculeData moleculeData, Location location)
	{
		this._moleculeData = moleculeData;
		this._location = location;
	}

	public MoleculeMap(IMoleculeData moleculeData, Location location, String imageRenderingSettings)
	{
		this(moleculeData, location);
		this._imageRenderingSettings = imageRenderingSettings;
	}

	public MoleculeMap(IMoleculeData moleculeData, Location location, String imageRenderingSettings, String version)
	{
		this(moleculeData, location, imageRenderingSettings);
		this._version = version;
	}

	public IMoleculeData getMoleculeData()
	{
		return _moleculeData;
	}

	public Location getLocation()
	{
		return _location;
	}

	public String getImageRenderingSettings()
	{
		return _imageRenderingSettings;
	}

	public String getVersion()
	{
		return _version;
	}

	public boolean IsEmpty()
	{
		boolean returnValue = true;
		IMoleculeData data = getMoleculeData();
		if (data != null)
		{
			returnValue = data.isEmpty();
		}
		// A null location makes the map empty even when its data is not, which is why Empty
		// reports empty.
		returnValue |= getLocation() == null;
		return returnValue;
	}
}
