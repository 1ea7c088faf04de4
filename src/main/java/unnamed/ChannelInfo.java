package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * ChannelInfo holds a date as the string that is written to and read back from OPML. A date set
 * here is kept as its milliseconds; any other string, such as a date from a feed, is kept as it is.
 */
public final class ChannelInfo
{
	private String value;

	public ChannelInfo()
	{
		value = "";
	}

	/**
	 * Returns the current date and time.
	 */
	public static Date now()
	{
		return new Date();
	}

	public final void setValue(String value)
	{
		this.value = value;
	}

	public final String getValue()
	{
		return value;
	}

	public final void setDate(Date date)
	{
		value = String.valueOf(date.getTime());
	}

	/**
	 * A value in milliseconds is shown as "yyyy-mm-dd hh:mm" in local time, e.g. "2026-12-17
	 * 09:05"; any other value is shown as it is.
	 */
	public final String getDisplayValue()
	{
		long millis;
		try
		{
			millis = Long.parseLong(value);
		}
		catch (NumberFormatException e)
		{
			return value;
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(millis));

		StringBuffer buffer = new StringBuffer();
		buffer.append(calendar.get(Calendar.YEAR));
		appendTwoDigits(buffer.append('-'), calendar.get(Calendar.MONTH) + 1);
		appendTwoDigits(buffer.append('-'), calendar.get(Calendar.DAY_OF_MONTH));
		appendTwoDigits(buffer.append(' '), calendar.get(Calendar.HOUR_OF_DAY));
		appendTwoDigits(buffer.append(':'), calendar.get(Calendar.MINUTE));
		return buffer.toString();
	}

	private static void appendTwoDigits(StringBuffer buffer, int number)
	{
		if (number < 10)
		{
			buffer.append('0');
		}
		buffer.append(number);
	}
}
