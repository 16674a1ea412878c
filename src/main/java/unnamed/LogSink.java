/*
 * Receives log output as one line of text per write call.
 */
package unnamed;

public interface LogSink{
	public void write(String line);
}
