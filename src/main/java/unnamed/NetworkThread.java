/*
 * Runs HTTP requests one at a time on a single background thread and hands each task's response
 * bytes or failure to its ResponseListener. Callers queue HttpTask jobs, ordered by retryDelay.
 * The run loop starts a queued job only when none is current and at least 1000 ms have passed
 * since the last job started. When the queue is empty and keep-alive is on, it reruns the
 * keep-alive task after keepAliveDelay ms instead. processJob sends stored cookies, checks the
 * status through handleResponse, then saves the body to a local file or reads it into memory,
 * unzipping gzip. The queue, currentJob and errorText are shared between the worker thread and
 * calling threads.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.file.FileConnection;

import com.jcraft.jzlib.GZIPInputStream;

public final class NetworkThread implements Runnable {
	/**
	 * Created on the first getInstance call, and again after shutdown resets it to null; each
	 * creation starts a new worker thread.
	 */
	private static NetworkThread instance = null;
	private Thread thread;
	private Vector jobs;
	
	/**
	 * Volatile so that the worker loop sees a stop set by shutdown from another thread.
	 */
	private volatile boolean stopped = false;
	/**
	 * Start time of the most recent job, used both for the one-second spacing and for the
	 * keep-alive delay.
	 */
	private long lastJobTime = 0;
	
	// cookies support
	private Vector cookies = new Vector();
	
	private boolean keepAliveEnabled = false;
	
	public HttpTask keepAliveJob = null;
	private long keepAliveDelay = Long.MAX_VALUE;
	
	private NetworkThread() {
		keepAliveEnabled = false;
		keepAliveJob = null;
		keepAliveDelay = Long.MAX_VALUE;
		stopped = false;
		jobs = new Vector();
		
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * The keep-alive task is not queued here; run picks it up only when the queue is empty and the
	 * delay has passed.
	 */
	public final void startKeepAlive(HttpTask task, long keep_alive_delay) {
		Log.info("startKeepAlive, keep_alive_delay=" + keep_alive_delay);		
		keepAliveJob = task;
		keepAliveDelay = keep_alive_delay;
		keepAliveEnabled = true;
	}
	
	public final void stopKeepAlive() {
		if (keepAliveJob != null) {
			keepAliveJob.cancel();
			keepAliveJob = null;
		}
		keepAliveDelay = Long.MAX_VALUE;
		keepAliveEnabled = false;
	}
	
	public static final NetworkThread getInstance() {
		if (instance == null)
			instance = new NetworkThread();
		return instance;
	}

	/**
	 * Keeps the queue in descending retryDelay order, inserting before the first job with a
	 * smaller retryDelay, so equal delays stay first-in-first-out; e.g. delays [5,2,0] plus a new
	 * 2 gives [5,2,2,0].
	 */
	public final void addJob(HttpTask task) {		
		try {
			boolean inserted = false;
			for (int i = 0; i < jobs.size(); i++) {
				HttpTask currentTask = ((HttpTask) jobs.elementAt(i));
				if (task.retryDelay > currentTask.retryDelay) {
					jobs.insertElementAt(task, i);
					inserted = true;
					break;
				}
			}
			
			if (inserted == false)
				jobs.addElement(task);
		} catch (Exception e) {
			// On any failure during the ordered insert, the task is still queued by appending it
			// at the end.
			Log.error("NetworkThread.add(): ", e);
			jobs.addElement(task);
		}
	}
	
	/**
	 * Job currently being processed by run; it is null between jobs.
	 */
	private HttpTask currentJob = null;
	
	public final void clearJobs() {
		if (currentJob != null) {
			currentJob.cancel();
			currentJob = null;
		}
		jobs.removeAllElements();
	}
	
	/**
	 * Matches on the task's callback or, for a RequestCache, its listener field. Matching queued
	 * tasks are collected first and removed afterwards, so the scan's indices do not shift. A
	 * matching current job is only cancelled.
	 */
	public final void cancelRequests(ResponseListener pListener) {
		Vector r = new Vector();
		HttpTask task;
		RequestCache rcache, cache = null;
				
		for (int i = 0; i < jobs.size(); i++) {
			task = (HttpTask) jobs.elementAt(i);
			if (task instanceof RequestCache)
				cache = (RequestCache) task;
			else
				cache = null;
			
			if ((task.callback != null && task.callback.equals(pListener)) || (cache != null && cache.listener.equals(pListener))) {
				task.cancel();
				r.addElement(task);
			}
		}

		for (int i = 0; i < r.size(); i++) {
			task = (HttpTask) r.elementAt(i);
			jobs.removeElement(task);
		}
		r.removeAllElements();
		
		HttpTask job = currentJob;
		if (job != null && job instanceof RequestCache)
			rcache = (RequestCache) job;
		else
			rcache = null;
		
		if ((job != null && job.callback != null && job.callback.equals(pListener)) || (rcache != null && rcache.listener.equals(pListener)))
			job.cancel();
	}
	
	/**
	 * Checks queued tasks only; the job being processed is not considered.
	 */
	public final boolean hasJob(String taskId) {
		HttpTask task;
		for (int i = 0; i < jobs.size(); i++) {
			task = (HttpTask) jobs.elementAt(i);
			if (task.taskId.equals(taskId)) 
				return true;
		}
		
		return false;
	}
	
	public final boolean isIdle() {
		if (jobs.size() == 0 && currentJob == null)
			return true;
		else
			return false;
	}

	public final void run() {
		while (!stopped) {
			try {
				// A new job starts only after 1000 ms since the last start; combined with the
				// one-second sleep below, jobs run at most once per loop pass.
				if (currentJob == null && jobs.size() > 0 && (System.currentTimeMillis() - lastJobTime) >= 1000L) {				
					currentJob = (HttpTask)jobs.elementAt(0);
					jobs.removeElementAt(0);
				} else if (jobs.size() == 0 && keepAliveEnabled && (System.currentTimeMillis() - lastJobTime) >= keepAliveDelay) {
					keepAliveJob.resume();
					currentJob = keepAliveJob;
				}
				
				if (currentJob != null) {		
					// Set when a job starts, so both the spacing and the keep-alive delay count
					// from job start, not job end.
					lastJobTime = System.currentTimeMillis();
					try {
						processJob(currentJob);
					} catch (Throwable e) {
						ResponseListener listener;
						if ((listener = currentJob.callback) != null) {
							listener.onFailure(currentJob, new NamedValue(Localizer.translate("Error") + ": " + e.toString()));
						}
						currentJob.cancel();
						currentJob = null;
						Log.error("NetworkThread.processJob: ", e);
					}
				}
				
				// Cleared after every pass, so keep-alive and queued jobs never carry over to the
				// next iteration.
				currentJob = null;
				
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			} catch (Throwable t) {
				Log.error("NetworkThread.run exception: ", t);
			}
		}
	}

	/**
	 * Cancels the current job and empties the queue. The loop ends after its current sleep, and
	 * the next getInstance builds a fresh thread.
	 */
	public final void shutdown() {
		clearJobs();
		stopped = true;
		thread = null;
		instance = null;
		System.gc();
	}
	
	/**
	 * Translates internal codes from processJob and handleResponse. 300 schedules a retry without
	 * notifying the listener, and 700 is reported with code 400. Any other code uses errorText if
	 * handleResponse set it, else "Connection error", reported as 500.
	 */
	private void handleError(HttpTask task, int result) {
		ResponseListener listener = task.callback;
		if (result == 400) {
			if (listener != null)
				listener.onFailure(task, new NamedValue(Localizer.translate("Request is cancelled"), 400));
			Log.error("Request is cancelled", null);
		} else if (result == 300) {
			task.scheduleRetry();
		} else if (result == 301) {
			if (listener != null) 
				listener.onFailure(task, new NamedValue(Localizer.translate("Request redirected too many times"), 301));
			Log.error("NetworkThread.processJob.JobRedirectedTooManyTimesException:", null);
		} else if (result == 700) {
			if (listener != null)
				listener.onFailure(task, new NamedValue(Localizer.translate("Not Enough Disk Space"), 400));
			Log.error("Not Enough Disk Space", null);
		} else {
			if (errorText == null)
				errorText = Localizer.translate("Connection error");
			if (listener != null)
				listener.onFailure(task, new NamedValue(errorText, 500));
		}
	}
	/**
	 * Set by handleResponse for unexpected status codes and cleared in processJob's finally block,
	 * so a message never leaks into a later job.
	 */
	private String errorText;
	
	private void processJob(HttpTask task) {		
		HttpConnection       conn    = null;
		OutputStream         os      = null;
		DataInputStream      dis     = null;
		ByteArrayOutputStream baos    = null;
		GZIPInputStream      gzin    = null;
		FileConnection       fc      = null;
		OutputStream         fos     = null;
		HttpRequest          request = task.request;
		ResponseListener     listener = task.callback;

		// Tasks with no request return silently, without any listener call.
		if (request == null) {
			return;
		}
		
		try {

			// A task cancelled before connecting is reported as a 400 failure and never opens a
			// connection.
			if (task.cancelled) {
				handleError(task, 400);
				return;
			}

			String strUrl = request.url;
			
			Log.info("url: " + strUrl);
			conn = (HttpConnection) Connector.open(strUrl, Connector.READ_WRITE, true);

			// The connection's file path is used for cookie path matching; an empty result means
			// no Cookie header is sent.
			String cookieHeader = buildCookieHeader(conn, conn.getFile());
			if (cookieHeader.length() > 0) {
				conn.setRequestProperty("Cookie", cookieHeader);
			}
			
			conn.setRequestProperty("Accept-Encoding", "gzip");
			Hashtable headers;
			if (null != (headers = request.headers)) {
				for (Enumeration e = headers.keys(); e.hasMoreElements();) {
					String key = (String) e.nextElement();
					String val = (String) headers.get(key);
					conn.setRequestProperty(key, val);
					Log.info(key + " : " + val);
				}
			}
			
			Log.info("request method: " + request.method);
			
			// POST sets Content-Length from request.contentLength(), but the body is written only
			// when request.body is non-null.
			if (request.method.equals("POST")) {
				conn.setRequestProperty("Content-Length", request.contentLength() + "");
				conn.setRequestMethod(HttpConnection.POST);
			}
			else
				conn.setRequestMethod(HttpConnection.GET);
			
			byte[] postData;
			
			if (request.method.equals("POST") && (postData = request.body) != null) {
				Log.info("POST data: " + new String(postData));
				os = ((OutputConnection) conn).openOutputStream();
				os.write(postData);
			}

			int result;
			// Any nonzero code ends the job through handleError before the response body is
			// opened.
			if ((result = handleResponse(task, conn)) > 0) {
				handleError(task, result);
				return;
			}

			dis = new DataInputStream(((InputConnection) conn).openInputStream());

			byte[] responseData = null;

			// getLength returns -1 when the server gives no length, which selects the
			// read-until-end branches below.
			long contentLength = ((ContentConnection) conn).getLength();

			// A GET with a target file streams the body into a local file, deleting and recreating
			// any existing file first.
			if ("GET".equals(request.method) && request.file != null) {
				String filename = "file://localhost/" + request.file.photoUrl;
				Log.info("filepath: " + filename);

				fc = (FileConnection) Connector.open(filename, Connector.READ_WRITE);

				if (fc.exists()) {
					fc.delete();
				}
				
				fc.create();
				// Free space is checked only when the length is known; the empty file already
				// created is left in place on failure.
				if (contentLength > 0 && fc.availableSize() < contentLength) {
					handleError(task, 700);
					return;
				}
				fos = fc.openOutputStream();

				byte[] buf = new byte[512];
				int bytesRead;
				int total = 0;
				
				// The loading indicator is shown only for a known length, but it is always hidden
				// in the finally below.
				if (contentLength > 0) {
					GameScreen.getInstance().showLoading();
					GameScreen.getInstance().setLoadingProgress(0);
				} else {
					contentLength = -1; //unknown size of resource
				}
				
				try {
					while ((bytesRead = dis.read(buf)) >= 0) {
						fos.write(buf, 0, bytesRead);
						total += bytesRead;
						GameScreen.getInstance().setLoadingProgress(((float) total)
								/ contentLength);
					}
					
					// The listener receives these marker bytes rather than the downloaded content.
					responseData = "file_saved".getBytes();
				} finally {
					GameScreen.getInstance().hideLoading();
				}
				
			} else {	
				baos = new ByteArrayOutputStream();
			        
				String encoding = ((ContentConnection) conn).getEncoding();
				// Treated as gzip only when the Content-Encoding starts with GZIP, in any case.
				boolean gzipped = ((null != encoding) && (0 == encoding.toUpperCase().indexOf("GZIP")));

				if (gzipped) {
					byte[] buffer;
					int avail;
					// The compressed bytes are gathered whole, by exact length or until end of
					// stream, before being inflated in memory.
					if (contentLength <= 0) {
						buffer = new byte[512];
						avail = 0;
						while ((avail = dis.read(buffer)) >= 0) {
							baos.write(buffer, 0, avail);
						}
						buffer = baos.toByteArray();
						baos.close();
					} else {
						buffer = new byte[(int) contentLength];
						dis.readFully(buffer);
					}
					
					gzin = new GZIPInputStream(new ByteArrayInputStream(buffer));
					baos = new ByteArrayOutputStream();
									
					int n;
					buffer = new byte[512];				
					
					while ((n = gzin.read(buffer)) >= 0) {
						baos.write(buffer, 0, n);
					}
					responseData = baos.toByteArray();
				} else {
					if (contentLength <= 0) {
						byte[] bufferData = new byte[512];
						int totalRead = 0;
						while ((totalRead = dis.read(bufferData)) >= 0) {
							baos.write(bufferData, 0, totalRead);
						}
						responseData = baos.toByteArray();
					} else {
						responseData = new byte[(int) contentLength];
						dis.readFully(responseData);
					}
				}
			}

			if (listener != null) {
				listener.onData(task, responseData);	
			}

		} catch (Exception e) {
			if (listener != null) {
				listener.onFailure(task, new NamedValue(Localizer.translate("Connection error") + ": " + e.getMessage(), 600));
			}
			Log.error("NetworkThread.processJob:", e);	
		} finally {
			// Always runs, clearing errorText and closing every opened stream and connection,
			// ignoring close errors.
			errorText = null;
			if (baos != null)
				try { baos.close(); } catch (Exception ignored) {}
			if (gzin != null)
				try { gzin.close(); } catch (Exception ignored) {}
			if (dis != null)
				try { dis.close(); } catch (Exception ignored) {}
			if (os != null)
				try { os.close(); } catch (Exception ignored) {}
			if (fos != null)
				try { fos.close(); } catch (Exception ignored) {}
			if (fc != null)
				try { fc.close(); } catch (Exception ignored) {}
			if (conn != null)
				try { conn.close(); } catch (Exception ignored) {}
		}
	}

	/**
	 * Removes any stored equal cookie first and then skips adding an already expired one, so an
	 * expired Set-Cookie deletes the stored cookie. Parse errors are ignored.
	 */
	private void addCookie(String value, String domain) {
		// extract the cookie attributes
		try {
			Cookie c = new Cookie(value, domain);

			// remove any existing version of the cookie
			int ind = cookies.indexOf(c);
			Date exp = c.expires;
			if (ind > -1) {
				cookies.removeElementAt(ind);
			}

			if (exp != null) {
				long now = System.currentTimeMillis();
 				if (now >= exp.getTime())
					return;
			}

			cookies.addElement(c);
		} catch (Exception e) {
		}
	}

	/**
	 * Joins every matching cookie with a trailing "; ", e.g. two matches give "c1; c2; ". The
	 * result is empty when nothing matches.
	 */
	private String buildCookieHeader(HttpConnection conn, String reqPath) {
		String reqHost = conn.getHost();
		String cookieStr = "";
		if (reqPath == null)
			reqPath = "/";
		Cookie c;
		// Cookies marked secure are added only when the connection is an HttpsConnection.
		boolean isSSL = conn instanceof HttpsConnection;
		for (int i = 0; i < cookies.size(); i++) {
			c = (Cookie) cookies.elementAt(i);
			// secure cookies are only sent over HTTPS
			if (c.matches(reqHost, reqPath) && (isSSL || !c.secure)) {
				cookieStr += c.toString() + "; ";
				Log.debug("Sending Cookie: " + c.name);
			}
		}
		return cookieStr;
	}

	public final void clearCookies() {
		cookies.removeAllElements();
	}

	/**
	 * @return 0:  success <br>
	 * @return 300: redirection <br>
	 * @return 400: request is cancelled <br>
	 * @return 301: Job Redirected Too Many Times Exception <br>
	 * @return 500: unknown responce code <br>
	 */
	private int handleResponse(HttpTask task, HttpConnection conn) throws Exception {

		int responceCode = conn.getResponseCode();
		Log.info("responce code: " + responceCode);

		if (responceCode == HttpConnection.HTTP_OK) {
			// Get Cookies...
			String hdrName;
			
			// Scans at most 100 header fields and stops at the first null key.
			for (int i = 0; i < 100; i++) {
				hdrName = conn.getHeaderFieldKey(i);
				if (hdrName == null)
					break;
				if (hdrName.toLowerCase().equals("set-cookie")) {

					Vector sCookies = Cookie.parseSetCookie(conn.getHeaderField(i));
					for (int j = 0; j < sCookies.size(); j++)
						addCookie((String) sCookies.elementAt(j), conn.getHost());
				}
			}
			return 0;
		} else if (responceCode == HttpConnection.HTTP_MOVED_TEMP || responceCode == HttpConnection.HTTP_MOVED_PERM || responceCode == HttpConnection.HTTP_SEE_OTHER) {
			ResponseListener listener  =  task.callback;
			if (listener != null && !listener.shouldRetry(task, conn))
				return 400;

			String location = null;
			// Get Cookies...
			String hdrName;
			String method = task.request.method;
			
			for (int i = 0; i < 100; i++) {
				hdrName = conn.getHeaderFieldKey(i);
				if (hdrName == null) { break; }
				if (hdrName.toLowerCase().equals("set-cookie")) {
					Vector sCookies = Cookie.parseSetCookie(conn.getHeaderField(i));
					
					for (int j = 0; j < sCookies.size(); j++)
						addCookie((String) sCookies.elementAt(j), conn.getHost());
					
				} else if (hdrName.toLowerCase().equals("location")) {
					location = conn.getHeaderField(i);
					// A Location starting with "/" is made absolute with the connection's protocol
					// and host; other values are used as given.
					if (location.startsWith("/")) {
						location = conn.getProtocol() + "://" + conn.getHost() + location;
					}
				}
			}
			// Only 303 switches the method to GET; 301 and 302 keep the original method.
			if (responceCode != HttpConnection.HTTP_MOVED_PERM && responceCode != HttpConnection.HTTP_MOVED_TEMP)
				method = "GET";
				
			// When task.redirect accepts, 300 makes handleError schedule a retry; otherwise 301
			// reports too many redirects.
			if (task.redirect(location, method)) {
				return 300;
			} else
				return 301;
		} else {		
			// Any other status stores a translated message with the code in errorText and returns
			// 500.
			errorText = Localizer.translate("Unknown responce code") + ": " + responceCode;
			return 500;					
		}
	}
}
