/*
 * Holds the one renderer that MolConverter uses, starting with DefaultMoleculeRenderer. Register
 * replaces it for all later callers and ignores null; both accessors synchronize on the class.
 */
package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public class MoleculeRenderContainer
{

	private static IMoleculeRenderer _actualRenderer = new DefaultMoleculeRenderer();

	public static synchronized IMoleculeRenderer getRenderer()
	{
		return _actualRenderer;
	}

	public static synchronized void register(IMoleculeRenderer renderer)
	{
		if (renderer != null)
		{
			_actualRenderer = renderer;
		}
	}
}
