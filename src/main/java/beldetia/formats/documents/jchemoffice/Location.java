/*
 * Places a molecule either by a name or by an x, y position on a page, never both at once. Setting
 * a name clears the position to -1, -1 and page -1. Setting a non-negative coordinate or page
 * number clears the name. Stored x and y are clamped to 0..maxPosition.
 */
package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public class Location
{

	private int _pageNumber;
	private int _x;
	private int _y;
	private String _name = null;

	public Location()
	{
		this(0, 0, 0);
	}

	/**
	 * Upper bound for stored x and y, used by correctX and correctY.
	 */
	final int maxPosition = 500;

	public Location(int x, int y, int pageNumber)
	{
		setPosition(x, y, pageNumber);
	}

	/**
	 * A null name leaves the default position 0, 0 on page 0.
	 */
	public Location(String name)
	{
		setName(name);
	}

	public Location(Location location)
	{
		_x = location.getX();
		_y = location.getY();
		_pageNumber = location.getPageNumber();
		_name = location.getName();
	}

	public int getPageNumber()
	{
		return _pageNumber;
	}

	/**
	 * A negative page keeps any name, which lets setNoPosition call this without clearing the name
	 * it was called for.
	 */
	public void setPageNumber(int pageNumber)
	{

		_pageNumber = pageNumber;
		if (pageNumber >= 0)
		{
			setName(null);
		}
	}

	public int getX()
	{
		return _x;
	}

	/**
	 * The clamped value is stored, but the name is cleared only for a non-negative input: setX(-5)
	 * stores 0 and keeps the name.
	 */
	public void setX(int x)
	{
		_x = correctX(x);
		if (x >= 0)
		{
			setName(null);
		}
	}

	public int getY()
	{
		return _y;
	}

	public void setY(int y)
	{
		_y = correctY(y);
		if (y >= 0)
		{
			setName(null);
		}
	}

	public boolean hasName()
	{
		return _name != null;
	}

	public String getName()
	{
		return _name;
	}

	/**
	 * Setting null only drops the name and leaves the coordinates as they are.
	 */
	public void setName(String name)
	{
		_name = name;
		if (hasName())
		{
			setNoPosition();
		}
	}

	private void setNoPosition()
	{

		setPageNumber(-1);
		_x = -1;
		_y = -1;
	}

	private void setPosition(int x, int y, int pageNumber)
	{

		_x = correctX(x);
		_y = correctY(y);

		if (pageNumber < 0)
		{
			pageNumber = 0;
		}
		_pageNumber = pageNumber;
	}

	private int correctX(int x)
	{
		return correctIntValue(x, maxPosition, 0);
	}

	private int correctY(int y)
	{
		return correctIntValue(y, maxPosition, 0);
	}

	/**
	 * Clamps the value into minValue..maxValue, e.g. 600 gives 500 and -3 gives 0.
	 */
	private int correctIntValue(int value, int maxValue, int minValue)
	{
		int correctedValue = Math.max(value, minValue);
		if (value > maxValue)
		{
			correctedValue = maxValue;
		}
		return correctedValue;
	}
}
