/*
 * Argument error for an image request that sets both a scale and a size (w, h), which cannot be
 * combined.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.common.util.ArgumentException;

public class InvalidSizeScaleArgumentException extends ArgumentException
{

	private static final long serialVersionUID = 1L;

	public InvalidSizeScaleArgumentException()
	{
		super("Please specify either the scale or the size (w, h) for the image. Both of them are not supported at the same time in JChem for Office!");
	}
}
