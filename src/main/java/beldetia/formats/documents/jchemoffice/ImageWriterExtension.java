/*
 * Scales an image exporter's output by a DPI factor for a while, then puts it back. It does this
 * by writing the exporter's private width, height or scale fields through reflection. The
 * constructor changes the shared exporter at once, and write renders molecules with those changed
 * values. Close restores the values that were saved. Until close runs, every other user of the
 * same exporter also sees the scaled values.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolExporter;
import beldetia.marvin.io.image.ImageExporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

class ImageWriterExtension
{
	/**
	 * The value -1 means "nothing saved", so close leaves that field alone; a saved width or
	 * height of 0 is still restored.
	 */
	private int _originalWidth = -1;
	private int _originalHeight = -1;
	private double _originalScale = -1;
	private final ImageExporter _imageWriter;

	ImageWriterExtension(ImageExporter iw, int w, int h, double dpiFactor)
			throws NoSuchFieldException, SecurityException,
			IllegalArgumentException, IllegalAccessException
	{
		_imageWriter = iw;
		// With scale zero, the size is scaled; a zero side falls back to the caller's value, e.g.
		// width 0, w 200, dpiFactor 1.5 gives width 300. Otherwise only the scale is multiplied,
		// e.g. 2 at 1.5 gives 3.
		if (iw.getScale() == 0)
		{
			_originalWidth = iw.getWidth();
			_originalHeight = iw.getHeight();
			if (iw.getWidth() == 0)
			{
				setWidth((int) (w * dpiFactor));
			}
			else
			{
				setWidth((int) (iw.getWidth() * dpiFactor));
			}
			if (iw.getHeight() == 0)
			{
				setHeight((int) (h * dpiFactor));
			}
			else
			{
				setHeight((int) (iw.getHeight() * dpiFactor));
			}
		}
		else
		{
			_originalScale = iw.getScale();
			setScale(iw.getScale() * dpiFactor);
		}
	}

	private void setHeight(int v)
			throws NoSuchFieldException, IllegalAccessException
	{
		// Each setter looks the field up again by name, so a renamed field in ImageExporter only
		// fails at run time with NoSuchFieldException.
		Field f = ImageExporter.class.getDeclaredField("height");
		f.setAccessible(true);
		f.setInt(_imageWriter, v);
	}

	private void setWidth(int v)
			throws NoSuchFieldException, IllegalAccessException
	{
		Field f = ImageExporter.class.getDeclaredField("width");
		f.setAccessible(true);
		f.setInt(_imageWriter, v);
	}

	private void setScale(double v)
			throws NoSuchFieldException, IllegalAccessException
	{
		Field f = ImageExporter.class.getDeclaredField("scale");
		f.setAccessible(true);
		f.setDouble(_imageWriter, v);
	}

	/**
	 * Each call opens a new writer on a fresh buffer and returns the whole encoded image once the
	 * write completes.
	 */
	public byte[] write(IMoleculeData moleculeData) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (MolExporter wr = _imageWriter.createWriter(b))
		{
			wr.write(moleculeData.getMolecule());
			b.flush();
			return b.toByteArray();
		}
	}

	public void close() throws NoSuchFieldException, IllegalAccessException
	{
		if (_originalWidth != -1)
		{
			setWidth(_originalWidth);
		}
		if (_originalHeight != -1)
		{
			setHeight(_originalHeight);
		}
		if (_originalScale != -1)
		{
			setScale(_originalScale);
		}
	}
}
