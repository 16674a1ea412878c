/*
 * Static logger that puts a level prefix on each message and writes it to every sink in a fixed
 * array; the static block fills that array with a single sink that prints to standard output.
 */
package unnamed;

public final class Logger {

    /**
     * Public switch read on every call; when false, every method returns without writing.
     */
    public static boolean enabled = true;

    private static LogSink[] sinks;

    static {
        sinks = new LogSink[] { new LogSink() {
            public final void write(String s) {
                System.out.println(s);
            }
        }
        };
    }
    private Logger() {
    }

    /**
     * Each method is synchronized on the class, so the lines written by one call are not
     * interleaved with those of another thread.
     */
    public synchronized static final void info(String msg) {
        if (enabled && sinks != null) {
            for (int i = 0; i < sinks.length; ++i) {
                sinks[i].write(new StringBuffer("INFO: ").append(msg).toString());
            }
        }
    }

    /**
     * With a throwable, each sink gets three lines: the message, the exception class name and the
     * exception message; StringBuffer.append writes a null message as "null".
     */
    public synchronized static final void error(String msg, Throwable e) {
        if (enabled && sinks != null) {
            for (int i = 0; i < sinks.length; ++i) {
                LogSink sink = sinks[i];
                sink.write(new StringBuffer("ERROR: ").append(msg).toString());

                if (e != null) {
                    sink.write(new StringBuffer("ERROR: ").append(e.getClass().getName()).toString());
                    sink.write(new StringBuffer("ERROR: ").append(e.getMessage()).toString());
                    // The stack trace goes to standard error once per sink, not once per call.
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized static final void warn(String msg, Throwable e) {
        if (enabled && sinks != null) {
            for (int i = 0; i < sinks.length; ++i) {
                LogSink sink = sinks[i];
                sink.write(new StringBuffer("WARN: ").append(msg).toString());

                if (e != null) {
                    sink.write(new StringBuffer("WARN: ").append(e.getClass().getName()).toString());
                    sink.write(new StringBuffer("WARN: ").append(e.getMessage()).toString());
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized static final void warn(String msg) {
        if (enabled && sinks != null) {
            for (int i = 0; i < sinks.length; ++i) {
                sinks[i].write(new StringBuffer("WARN: ").append(msg).toString());
            }
        }
    }

    public synchronized static final void debug(String msg) {
        if (enabled && sinks != null) {
            for (int i = 0; i < sinks.length; ++i) {
                sinks[i].write(new StringBuffer("DEBUG: ").append(msg).toString());
            }
        }
    }

}
