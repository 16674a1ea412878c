/*
 * Decodes byte arrays into strings. When the bytes pass a structural UTF-8 check, it uses
 * DataInputStream.readUTF, which reads Java's modified UTF-8; otherwise it uses the platform
 * default charset. toModifiedUtf8 encodes a string with the default charset, checks the bytes with
 * isValidUtf8 and passes the result to readModifiedUtf8. That method uses writeShortBigEndian to
 * build the two-byte length prefix that readUTF expects in front of the data.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ModifiedUtf8
{
	/**
	 * Stores only the low 16 bits of value in buffer[offset] and buffer[offset + 1]; any higher
	 * bits are dropped. For example, 0x1234 becomes 0x12, 0x34 in big-endian order and 0x34, 0x12
	 * in little-endian order.
	 */
	public static final void writeShort(byte[] buffer, int offset, int value, boolean inBigEndian)
	{
		if (inBigEndian)
		{
			buffer[offset] = (byte) ((value >> 8) & 0xFF);
			++offset;
			buffer[offset] = (byte) (value & 0xFF);
		}
		else // LittleEndian
		{
			buffer[offset] = (byte) (value & 0xFF);
			++offset;
			buffer[offset] = (byte) ((value >> 8) & 0xFF);
		}
	}

	public static final void writeShortBigEndian(byte[] buffer, int offset, int value)
	{
		writeShort(buffer, offset, value, true);
	}

	public static final String toModifiedUtf8(String source)
	{
		String result = null;
		if (source != null)
		{
			byte[] arr = source.getBytes();
			result = readModifiedUtf8(arr, 0, arr.length, ModifiedUtf8
					.isValidUtf8(arr, 0, arr.length));
		}
		return result;
	}

	/**
	 * Returns null when offset + length runs past the buffer. Trailing zero bytes are trimmed
	 * first, so a 5-byte range ending in two zeros decodes as 3 bytes. If readUTF throws, the
	 * method falls back to a default-charset String over the same trimmed range.
	 */
	public static final String readModifiedUtf8(byte[] buffer, int offset, int length, boolean isCheckUtf8)
	{
		if (buffer.length < offset + length)
		{
			return null;
		}

		while (length > 0 && buffer[offset + length - 1] == 0)
		{
			--length;
		}

		// 0xFFFF is the largest length an unsigned two-byte prefix can carry, so longer input goes
		// straight to the fallback.
		if (isCheckUtf8 && length <= 0xFFFF)
		{
			try
			{
				// prefix the bytes with their length so DataInputStream can decode them
				byte[] strBuf = new byte[length + 2];
				writeShortBigEndian(strBuf, 0, length);
				System.arraycopy(buffer, offset, strBuf, 2, length);
				ByteArrayInputStream bais = new ByteArrayInputStream(strBuf);
				DataInputStream dis = new DataInputStream(bais);
				return dis.readUTF();
			}
			catch (Exception e)
			{
			}
		}

		return new String(buffer, offset, length);
	}

	/**
	 * Checks only the lead and continuation byte pattern; it returns false for a zero length or a
	 * window that overruns the buffer. For example, C3 A9 passes: the lead byte 110xxxxx announces
	 * one continuation byte and A9 matches 10xxxxxx. E3 81 fails because its lead byte announces
	 * two continuation bytes but only one remains.
	 */
	public static final boolean isValidUtf8(byte[] buffer, int start, int length)
	{
		if (length == 0)
		{
			return false;
		}

		if (buffer.length < start + length)
		{
			return false;
		}

		int cp = start;
		int i = length;

		while (i > 0)
		{
			int len = 0;
			byte B = buffer[cp++];
			--i;

			// number of continuation bytes announced by the lead byte
			if ((B & 0xE0) == 0xC0)
			{
				len = 1;
			} //
			else if ((B & 0xF0) == 0xE0)
			{
				len = 2;
			} //
			else if ((B & 0xF8) == 0xF0)
			{
				len = 3;
			} //
			else if ((B & 0xFC) == 0xF8)
			{
				len = 4;
			} //
			else if ((B & 0xFE) == 0xFC)
			{
				len = 5;
			}

			// A byte that announces no continuation bytes passes only if its high bit is clear, as
			// in ASCII. A stray 10xxxxxx byte, or 0xFE or 0xFF, returns false here.
			if (len == 0)
			{
				if ((B & 0x80) == 0x80)
				{
					return false;
				}
			} //
			else
			{
				// trail bytes
				for (int q = 0; q < len; ++q)
				{
					if (i == 0)
					{
						return false;
					}

					if (((B = buffer[cp++]) & 0xC0) != 0x80)
					{
						return false;
					}

					--i;
				}

				if (i == 0)
				{
					return true;
				}
			}
		}

		return true;
	}
}
