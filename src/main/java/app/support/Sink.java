/*
 * Output target that takes data from a Buffer2 with a length and can be flushed and closed; close
 * declares no IOException.
 */
package app.support;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public interface Sink extends Closeable, Flushable
{

	void write(Buffer2 source, long contentLength);

	@Override
	void close();

	@Override
	void flush() throws IOException;

}
