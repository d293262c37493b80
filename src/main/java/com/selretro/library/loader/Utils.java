package com.selretro.library.loader;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the input stream to the output stream in chunks of at most 1024 bytes until read reports
 * end of stream.
 */
public class Utils {


	static public void CopyStream(InputStream is,OutputStream os)
	{
		final int buffer_size=1024;
		// Any exception stops the copy and is rethrown unchecked, so a caller can tell a partial copy
		// from a complete one.
		try
		{
			byte[] bytes=new byte[buffer_size];
			for(;;)
			{
				int count=is.read(bytes, 0, buffer_size);
				if(count==-1)
					break;
				os.write(bytes, 0, count);
			}
		}
		catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}

}
