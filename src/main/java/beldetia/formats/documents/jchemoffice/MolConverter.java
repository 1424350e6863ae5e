/*
 * Renders one molecule to image bytes as soon as it is built, and records the image's format and
 * size for later reads. The constructor swaps a zero width or height for the settings' default
 * cell size. It then detects the format, renders, and last measures the bytes it produced. The
 * order matters, because readImageSize reads the _image that convertMolToImage fills. Rendering
 * goes through the renderer registered in MoleculeRenderContainer. It takes one of two paths: a
 * formatting string, or a configured image writer. Any exception while rendering is replaced by a
 * small PNG that reads "Invalid molecule!". The DPI factor enlarges the rendered pixels, and
 * readImageSize divides it back out, so the bounds are given in unscaled units.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.common.util.ArgumentException;
import beldetia.formats.documents.jchemoffice.ImageFormatSerializer.ImageFormat;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.freehep.graphicsio.emf.EMFInputStream;

final class MolConverter
{
	/**
	 * Marvin's default margin.
	 */
	public final static double MARVIN_DEFAULT_MARGIN = 7.0d;

	private byte[] _image;
	private Rectangle _bounds;
	private ImageFormat _imageFormat;

	private final IMoleculeData _moleculeData;
	private final ISettings _imageSettings;

	/**
	 * Image as an array-of-bytes representation.
	 */
	public byte[] getImageData()
	{
		return _image;
	}

	/**
	 * Image width and height.
	 */
	public Rectangle getImageBounds()
	{
		return _bounds;
	}

	/**
	 * Image format information.
	 */
	public ImageFormat getImageFormat()
	{
		return _imageFormat;
	}

	/**
	 * Molecule data being converted.
	 */
	public IMoleculeData getMoleculeData()
	{
		return _moleculeData;
	}

	/**
	 * Conversion settings.
	 */
	public ISettings getSettings()
	{
		return _imageSettings;
	}

	/*
	 * Creates a molecule-converter for the specified molecule data and settings.
	 */
	MolConverter(IMoleculeData moleculeData, ISettings settings)
	{
		this(moleculeData, settings, 0, 0);
	}

	MolConverter(IMoleculeData moleculeData, ISettings settings, int width, int height)
	{
		_imageSettings = settings;
		_moleculeData = moleculeData;

		if (width == 0)
		{
			width = settings.getDefaultStructureCellWidth();
		}

		if (height == 0)
		{
			height = settings.getDefaultStructureCellHeight();
		}

		detectImageFormat();

		convertMolToImage(width, height);
		readImageSize();
	}

	private void detectImageFormat()
	{
		String s;
		// The format comes from the formatting string itself or, for writer-based output, from the
		// writer's toString text.
		if (_imageSettings.getImageGenerationMethod() == ImageGenerationType.FormattingString)
		{
			s = _imageSettings.getImageSettings();
		}
		else
		{
			s = _imageSettings.getImageWriter().toString();
		}
		_imageFormat = new ImageFormatSerializer(s).getImageType();
	}

	private void readImageSize()
	{
		// If decoding fails, the IOException is swallowed and these zero bounds are kept.
		Rectangle result = new Rectangle(0, 0);

		try (ByteArrayInputStream stream = new ByteArrayInputStream(_image))
        {
            BufferedImage img = ImageIO.read(stream);
            // ImageIO.read returns null when no registered reader recognises the bytes; EMF is
            // then tried. Resetting a ByteArrayInputStream with no mark returns to its start.
            if (img == null)
            {
// try to read as emf, from the first byte again as the decoder has read some
                stream.reset();
                EMFInputStream is = new EMFInputStream(stream);
                result = is.readHeader().getBounds();
                is.close();
            }
            else
            {
                result = new Rectangle(img.getWidth(), img.getHeight());
            }
        }
		catch (IOException ioe)
		{
		}

		// Divides out the DPI factor; abs turns a negative extent positive, e.g. 300 px at factor
		// 1.5 gives 200.
		result.width = (int) (Math.abs(result.width) / _imageSettings.getDPIFactor());
		result.height = (int) (Math.abs(result.height) / _imageSettings.getDPIFactor());

		_bounds = result;
	}

	/**
	 * Actually creates an image for a Marvin molecule.
	 */
	private void convertMolToImage(int width, int height)
	{
		byte[] molImage = null;
		try
		{
			// Any failure on either path, parsing or rendering, falls to the catch below and gives
			// the error image at the unscaled size.
			if (_imageSettings.getImageGenerationMethod() == ImageGenerationType.FormattingString)
			{
				molImage = exportBinFormat(_moleculeData, _imageSettings, width, height);
			}
			else
			{
				molImage = exportImage(_moleculeData, _imageSettings, width, height);
			}
		}
		catch (Exception exception)
		{
			molImage = generateErrorImage(width, height);
		}

		_image = molImage;
	}

	private static byte[] exportBinFormat(IMoleculeData moleculeData, ISettings settings, int width, int height) throws ArgumentException, IOException
	{
		String imageSettings = settings.getImageSettings();
		ImageRenderingSettings irSettings = ImageRenderingSettings.fromSettingsSet(imageSettings, settings.getValidateImageSettings());

		// Sides missing from the settings string take the cell size. Both then get the DPI factor,
		// e.g. settings height 120, cell width 200, factor 2 gives 400 by 240.
		if (irSettings.getScale() == 0)
		{
			if (irSettings.getWidth() == 0 && irSettings.getHeight() == 0)
			{
				imageSettings = ImageRenderingSettings.fromSettingsSet((int) (width * settings.getDPIFactor()), (int) (height * settings.getDPIFactor()), imageSettings,
						settings.getValidateImageSettings());
			}
			else if (irSettings.getWidth() == 0)
			{
				imageSettings = ImageRenderingSettings.fromSettingsSet((int) (width * settings.getDPIFactor()), (int) (irSettings.getHeight() * settings.getDPIFactor()),
						imageSettings, settings.getValidateImageSettings());
			}
			else if (irSettings.getHeight() == 0)
			{
				imageSettings = ImageRenderingSettings.fromSettingsSet((int) (irSettings.getWidth() * settings.getDPIFactor()), (int) (height * settings.getDPIFactor()),
						imageSettings, settings.getValidateImageSettings());
			}
			else
			{
				imageSettings = ImageRenderingSettings.fromSettingsSet((int) (irSettings.getWidth() * settings.getDPIFactor()), (int) (irSettings.getHeight() * settings.getDPIFactor()),
						imageSettings, settings.getValidateImageSettings());
			}
		}
		else
		{
			// A non-zero scale is passed alone, multiplied by the DPI factor, and no size is set.
			imageSettings = ImageRenderingSettings.fromSettingsSet(irSettings.getScale() * settings.getDPIFactor(), imageSettings, settings.getValidateImageSettings());
		}
		return MoleculeRenderContainer.getRenderer().Render(moleculeData, imageSettings);
	}

	private static byte[] exportImage(IMoleculeData moleculeData, ISettings settings, int width, int height) throws Exception
	{
		// The renderer gets the DPI factor itself and applies it to the writer.
		return MoleculeRenderContainer.getRenderer().Render(moleculeData, settings.getImageWriter(), width, height, settings.getDPIFactor());
	}

	public static byte[] generateErrorImage(int width, int height)
	{

		String errorMessage = "Invalid molecule!";

		// BufferedImage throws for a zero or negative side, so the caller must pass a positive
		// size; the constructor's defaults supply one.
		BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics graphics = bufferedImage.getGraphics();
		// Alpha 1 out of 255 makes the background almost fully transparent black.
		graphics.setColor(new Color(0, 0, 0, 1));
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(Color.RED);
		graphics.setFont(new Font("Arial", Font.PLAIN, 10));
		graphics.drawString(errorMessage, 10, 10);

		try
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			ImageIO.write(bufferedImage, "png", stream);
			return stream.toByteArray();
		}
		catch (Exception exception)
		{
			// Returns the raw ABGR raster bytes (4 per pixel, all zero), not an encoded image.
			BufferedImage bufferedImageEmpty = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
			return ((DataBufferByte) bufferedImageEmpty.getRaster().getDataBuffer()).getData();
		}
	}
}
