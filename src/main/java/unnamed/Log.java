/*
 * Static logging front that prefixes each message with its level and hands it to every sink in
 * listeners, which holds one sink printing to standard output. Nothing is written while enabled is
 * false.
 */
package unnamed;

public final class Log {
	public static boolean enabled = true;

	private Log() {
	}

	private static LogSink[] listeners = new LogSink[] {
			new LogSink() {
				public final void write(String text) {
					System.out.println(text);
				}

			} };

	public static final void info(String message) {
		if (Log.enabled && listeners != null) {
			for (int i = 0; i < listeners.length; i++) {
				listeners[i]
						.write((new StringBuffer("INFO: ")).append(message).toString());
			}
		}
	}

	public static final void error(String message, Throwable error) {
		if (Log.enabled && listeners != null) {
			for (int i = 0; i < listeners.length; i++) {
				LogSink listener = listeners[i];
				listener.write((new StringBuffer("ERROR: "))
						.append(message).toString());
				// With a throwable, each sink also gets its class name and its message (a null
				// message appends as "null"). The stack trace is printed once per sink.
				if (error != null) {
					listener.write((new StringBuffer("ERROR: "))
							.append(error.getClass().getName()).toString());
					String msg = error.getMessage();
					listener.write((new StringBuffer("ERROR: "))
							.append(msg).toString());
					error.printStackTrace();
				}
			}
		}
	}

	public static final void warn(String message, Throwable error) {
		if (Log.enabled && listeners != null) {
			for (int i = 0; i < listeners.length; i++) {
				LogSink listener = listeners[i];
				listener.write((new StringBuffer("WARN: ")).append(message)
						.toString());
				if (error != null) {
					listener.write((new StringBuffer("WARN: "))
							.append(error.getClass().getName()).toString());
					String msg = error.getMessage();
					listener.write((new StringBuffer("WARN: ")).append(msg)
							.toString());
					error.printStackTrace();
				}
			}
		}
	}

	public static final void warn(String message) {
		if (Log.enabled && listeners != null) {
			for (int i = 0; i < listeners.length; i++) {
				listeners[i]
						.write((new StringBuffer("WARN: ")).append(message).toString());
			}
		}
	}

	public static final void debug(String message) {
		if (Log.enabled && listeners != null) {
			for (int i = 0; i < listeners.length; i++) {
				listeners[i]
						.write((new StringBuffer("DEBUG: ")).append(message).toString());
			}
		}
	}

}
