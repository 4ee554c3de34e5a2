/*
 * Encodes FileAttributes as a 32-bit flag word followed by the present fields in a fixed order,
 * and decodes the same layout back. write sets one flag per field group, then emits length, uid
 * and gid, permissions, the access and modification times, and the extension pairs. read tests the
 * same flags in the same order, so the two methods must change together.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TokenIo2
{

	//~ Static fields/initializers /////////////////////////////////////////////

	private static final int FLAG_LONG = 0x01;
	private static final int FLAG_INT = 0x02;
	private static final int FLAG_INT_PAIR = 0x04;
	private static final int FLAG_INT_OPT = 0x08;
	/**
	 * This is the top bit; read casts the unsigned 32-bit value back to int, which keeps this bit
	 * set.
	 */
	private static final int FLAG_MAP = 0x80000000;

	//~ Methods ////////////////////////////////////////////////////////////////

	public static void write(FileAttributes aValue, OutputStream anOutput)
		throws IOException
	{
		Long length = aValue.getLength();
		Integer uid = aValue.getUid();
		Integer gid = aValue.getGid();
		Integer perms = aValue.getPermissions();
		Long atime = aValue.getAccessTime();
		Long mtime = aValue.getModificationTime();
		Set extensions = aValue.getExtendedKeys();

		int flags = 0;

		if(length != null)
		{
			flags |= FLAG_LONG;
		}

		if(uid != null)
		{
			flags |= FLAG_INT;
		}

		if(gid != null)
		{
			// uid and gid share FLAG_INT, so both are written when either is set. For example, uid
			// 1000 with gid null writes 1000 then 0, and read returns gid 0.
			flags |= FLAG_INT;
		}

		if(perms != null)
		{
			flags |= FLAG_INT_PAIR;
		}

		if(atime != null)
		{
			flags |= FLAG_INT_OPT;
		}

		if(mtime != null)
		{
			// The two times likewise share FLAG_INT_OPT, and a missing one is written as 0.
			flags |= FLAG_INT_OPT;
		}

		// getExtendedKeys must not return null here.
		if(extensions.size() > 0)
		{
			flags |= FLAG_MAP;
		}

		UInt32.writeUInt32(flags, anOutput);

		if((flags & FLAG_LONG) != 0)
		{
			Uint64.writeUint64(length.longValue(), anOutput);
		}

		if((flags & FLAG_INT) != 0)
		{
			UInt32.writeUInt32((uid != null) ? uid.intValue() : 0, anOutput);
			UInt32.writeUInt32((gid != null) ? gid.intValue() : 0, anOutput);
		}

		if((flags & FLAG_INT_PAIR) != 0)
		{
			UInt32.writeUInt32(perms.intValue(), anOutput);
		}

		if((flags & FLAG_INT_OPT) != 0)
		{
			// intValue keeps only the low 32 bits of each time, and read returns them as unsigned
			// values.
			UInt32.writeUInt32((atime != null) ? atime.intValue() : 0, anOutput);
			UInt32.writeUInt32((mtime != null) ? mtime.intValue() : 0, anOutput);
		}

		if((flags & FLAG_MAP) != 0)
		{
			UInt32.writeUInt32(extensions.size(), anOutput);

			for(Iterator i = extensions.iterator(); i.hasNext();)
			{
				byte[] key = (byte[])i.next();

				LengthPrefixedIO.writeBytes(key, anOutput);
				LengthPrefixedIO.writeBytes(aValue.getExtension(key), anOutput);
			}
		}
	}

	public static FileAttributes read(InputStream anInput)
		throws IOException
	{
		int flags = (int)UInt32.readUInt32(anInput);

		Long length = ((flags & FLAG_LONG) != 0)
							 ? new Long(Uint64.readUint64(anInput)) : null;
		Integer uid = ((flags & FLAG_INT) != 0)
							 ? new Integer((int)UInt32.readUInt32(anInput)) : null;
		Integer gid = ((flags & FLAG_INT) != 0)
							  ? new Integer((int)UInt32.readUInt32(anInput)) : null;
		Integer perms = ((flags & FLAG_INT_PAIR) != 0)
							  ? new Integer((int)UInt32.readUInt32(anInput)) : null;
		Long atime = ((flags & FLAG_INT_OPT) != 0)
							 ? new Long(UInt32.readUInt32(anInput)) : null;
		Long mtime = ((flags & FLAG_INT_OPT) != 0)
							 ? new Long(UInt32.readUInt32(anInput)) : null;
		// Stays null when FLAG_MAP is clear, rather than becoming an empty map.
		Map extensions = null;

		if((flags & FLAG_MAP) != 0)
		{
			extensions = new HashMap();
			int size = (int)UInt32.readUInt32(anInput);

			for(int i = 0; i < size; i++)
			{
				// Keys are byte arrays, whose equals is identity, so lookups in this map match
				// only the stored array objects.
				extensions.put(LengthPrefixedIO.readBytes(anInput),
							   LengthPrefixedIO.readBytes(anInput));
			}
		}

		return new FileAttributes(length, uid, gid, perms, atime, mtime,
			extensions);
	}

	private TokenIo2()
	{
	}
}
