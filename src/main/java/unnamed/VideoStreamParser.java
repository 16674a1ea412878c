/*
 * Extracts playable stream URLs from a video player HTML page. The constructor finds the
 * flash-variables string and follows one of two paths. If the string holds
 * url_encoded_fmt_stream_map, that value is decoded and split into a URL list. Otherwise the
 * string is split into parameters, and applyParams copies the relevant ones into fields.
 * getStreams then builds labelled KeyValue entries, from the URL list or from URLs derived from
 * the fields. The parseFailed and hasStreamMap flags set in the constructor decide which path
 * getStreams takes.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class VideoStreamParser
{
	private String userId = "0";
	private String host = null;

	private String videoTag = null;
	private String vkId = "0";
	private String isVk = "0";

	private String sdLink = "";

	private String hdLink = "";

	private String hd480Link = "";
	private String hd720Link = "";

	/**
	 * The highest quality level found, stored as text from "0" to "3". applyParams can raise it
	 * when an explicit link is present.
	 */
	private String hdQuality = "0";

	private String noFlv = "0";

	private boolean parseFailed = false;
	private boolean hasStreamMap = false;

	private Hashtable params = new Hashtable();

	private Vector streamUrls = null;

	/**
	 * Splits at the first "=", so "a=b=c" gives key "a" and value "b=c". A parameter without "="
	 * makes substring throw, which yields null, and the parameter is skipped.
	 */
	private String[] splitParam(String param)
	{
		String[] kv = null;

		if (param != null)
		{
			try
			{
				kv = new String[2];
				kv[0] = param.substring(0, param.indexOf("="));
				kv[1] = param.substring(param.indexOf("=") + 1);
			}
			catch (Exception e)
			{
				kv = null;
			}
		}

		return kv;
	}

	public VideoStreamParser(String page)
	{
		if (page != null)
		{
			try
			{
				String flashVars;
				if ((flashVars = HtmlParser.extractFlashVars(page)) == null)
				{
					flashVars = HtmlParser.extractFlashVarsValue(page);
				}

				if (flashVars != null)
				{
					if (flashVars.indexOf("url_encoded_fmt_stream_map") != -1)
					{
						hasStreamMap = true;

						String streamMapKey = "url_encoded_fmt_stream_map=";

						int keyIndex = flashVars.indexOf(streamMapKey);
						// The map value must be followed by "&amp;". Without it the parser returns
						// with hasStreamMap set and streamUrls still null, so getStreams yields
						// null.
						int endIndex = flashVars.indexOf("&amp;", keyIndex);

						if (keyIndex == -1 || endIndex == -1)
						{
							return;
						}

						String streamMap = flashVars.substring(
								keyIndex + streamMapKey.length(), endIndex);
						params.put("url_encoded_fmt_stream_map", streamMap);

						parseStreamMap();

						return;
					}

					String separator = "&amp;";

					// Walks the "&amp;"-separated pairs. For example, "a=1&amp;b=2" stores a=1
					// inside the loop and b=2 from the tail after it. A repeated key keeps its
					// last value.
					int start = 0;
					int end;
					for (end = flashVars.indexOf(separator, 0); end != -1; end = flashVars
							.indexOf(separator, start))
					{
						String[] pair;
						if ((pair = this.splitParam(flashVars.substring(start,
								end))) != null)
						{
							this.params.put(pair[0], pair[1]);
						}

						start = end + separator.length();
					}

					// last param
					String[] pair;
					if ((pair = this.splitParam(flashVars.substring(start))) != null)
					{
						this.params.put(pair[0], pair[1]);
					}

					this.applyParams();
				}
				else
				{
					this.parseFailed = true;
				}
			}
			catch (Exception e)
			{
				// A null page skips this try and sets parseFailed below, leaving the fields at
				// their initial values.
				Log.error("playerPage parsing error:", e);

				this.parseFailed = true;
			}
		}
		else
		{
			this.parseFailed = true;
		}
	}

	private String getParam(String name)
	{
		return (String) this.params.get(name);
	}

	/**
	 * Any parameter that is missing sets its field to null, replacing the starting "0" or ""
	 * values. The exception is host, which defaults to "vkontakte.ru". The quality level is then
	 * raised to at least 1, 2 or 3 for each explicit HD, 480 or 720 link. For example, hd "1" with
	 * an hd720_link present ends as "3", and a missing hd with no links gives level 0.
	 */
	private void applyParams()
	{
		this.userId = this.getParam("uid");
		this.host = this.getParam("host") != null ? this.getParam("host")
				: "vkontakte.ru";

		this.videoTag = this.getParam("vtag");
		this.getParam("ltag");
		this.vkId = this.getParam("vkid");
		this.isVk = this.getParam("is_vk");
		this.getParam("is_ext");

		this.getParam("added");
		this.getParam("liked");
		this.getParam("vid");
		this.getParam("oid");
		this.getParam("autoplay");
		this.getParam("nologo");

		this.getParam("md_title");
		this.getParam("md_author");
		this.getParam("add_hash");
		this.getParam("hash");
		this.getParam("hash2");

		if (this.getParam("ads_link") != null)
		{
			this.getParam("ads_link");
		}
		this.sdLink = this.getParam("sd_link");
		this.hdLink = this.getParam("hd_link");

		this.hd480Link = this.getParam("hd480_link");
		this.hd720Link = this.getParam("hd720_link");

		this.hdQuality = this.getParam("hd");
		this.getParam("hd_def");
		this.noFlv = this.getParam("no_flv");
		this.getParam("mp4_to_flv");

		this.getParam("use_p2p");
		if (this.getParam("p2p_server") != null)
		{
			this.getParam("p2p_server");
		}
		this.getParam("p2p_group_id");

		if (this.hdLink != null && this.hdLink.length() > 0)
		{
			if (this.getQualityLevel() < 1)
			{
				this.hdQuality = "1";
			}
		}

		if (this.hd480Link != null && this.hd480Link.length() > 0)
		{
			if (this.getQualityLevel() < 2)
			{
				this.hdQuality = "2";
			}
		}

		if (this.hd720Link != null && this.hd720Link.length() > 0)
		{
			if (this.getQualityLevel() < 3)
			{
				this.hdQuality = "3";
			}
		}
	}

	/**
	 * Returns 0 when hdQuality is null or not a number.
	 */
	private int getQualityLevel()
	{
		int level = 0;

		try
		{
			level = Integer.parseInt(this.hdQuality);
		}
		catch (Exception e)
		{
		}

		return level;
	}

	/**
	 * An unparsable or missing uid returns 0, which makes getDefaultFlvUrl use the assets URL form
	 * and getMp4Url build no URL.
	 */
	private long getUid()
	{
		long uid = 0;

		try
		{
			uid = Long.parseLong(this.userId);
		}
		catch (Exception e)
		{
		}

		return uid;
	}

	private boolean isNoFlv()
	{
		boolean result = false;

		if (this.noFlv != null && this.noFlv.equals("1"))
		{
			result = true;
		}

		return result;
	}

	private String getHostDomain()
	{
		if (this.isVk != null && this.isVk.equals("1"))
		{
			return "vk.com/";
		}

		// default
		return "vkontakte.ru/";
	}

	private String getServerBase()
	{
		if (this.host == null || this.host.equals("")
				|| !this.host.startsWith("http"))
		{
			return new StringBuffer("http://cs").append(this.host).append(".")
					.append(this.getHostDomain()).toString();
		}
		return this.host;
	}

	/**
	 * Left-pads the user id with zeros to five characters, so "42" becomes "00042"; longer ids are
	 * left unchanged.
	 */
	private String getPaddedUid()
	{
		String padded = new StringBuffer().append(this.userId).toString();

		while (padded.length() < 5)
		{
			padded = new StringBuffer("0").append(padded).toString();
		}
		return padded;
	}

	private String getDefaultFlvUrl()
	{
		if (this.isNoFlv())
		{
			return this.getMp4Url(0);
		}

		if (this.sdLink != null && this.sdLink.length() > 0)
		{
			return this.sdLink;
		}

		if (this.getUid() <= 0)
		{
			return new StringBuffer("http://").append(this.host)
					.append("/assets/videos/").append(this.videoTag).append(
							this.vkId).append(".vk.flv").toString();
		}

		return new StringBuffer(this.getServerBase()).append("u").append(
				this.getPaddedUid()).append("/video/").append(this.videoTag)
				.append(".flv").toString();
	}

	/**
	 * An explicit link for levels 1 to 3 takes precedence. Otherwise the URL is built only when
	 * uid is above 0 and quality does not exceed the parsed level, using a height of 240, 360, 480
	 * or 720. For example, at level 2, qualities 0 to 2 give URLs and quality 3 gives null.
	 */
	private String getMp4Url(int quality)
	{
		if (this.hdLink != null && this.hdLink.length() > 0 && quality == 1)
		{
			return this.hdLink;
		}
		else if (this.hd480Link != null && this.hd480Link.length() > 0
				&& quality == 2)
		{
			return this.hd480Link;
		}
		else if (this.hd720Link != null && this.hd720Link.length() > 0
				&& quality == 3)
		{
			return this.hd720Link;
		}

		if (this.getUid() > 0 && quality <= this.getQualityLevel())
		{
			String height = "240";
			switch (quality)
			{
				case 1:
					height = "360";
					break;
				case 2:
					height = "480";
					break;
				case 3:
					height = "720";
					break;
			}

			return new StringBuffer(this.getServerBase()).append("u").append(
					this.getPaddedUid()).append("/video/").append(this.videoTag)
					.append(".").append(height).append(".mp4").toString();
		}

		return null;
	}

	/**
	 * Returns null when parsing failed or no entry was produced. Without a stream map, it gives a
	 * single FLV entry unless no_flv is "1", in which case it gives one MP4 entry per non-null
	 * quality URL. With a stream map, each URL is labelled with its detected type and quality.
	 */
	public final KeyValue[] getStreams()
	{
		KeyValue[] result = null;

		if (!this.parseFailed)
		{
			if (!this.hasStreamMap)
			{
				String defaultUrl = this.getDefaultFlvUrl();

				String url240 = this.getMp4Url(0);
				String url360 = this.getMp4Url(1);
				String url480 = this.getMp4Url(2);
				String url720 = this.getMp4Url(3);

				Vector result2 = new Vector();

				if (!this.isNoFlv())
				{
					if (defaultUrl != null)
					{
						result2.addElement(new KeyValue(new StringBuffer(
								Localizer.translate("type"))
								.append(": ").append("video/x-flv").append(" ")
								.append(Localizer.translate("quality"))
								.append(": ").append("n/a").toString(),
								defaultUrl, "video/x-flv"));
					}
				}
				else
				{
					if (url240 != null)
					{
						result2.addElement(new KeyValue(new StringBuffer(
								Localizer.translate("type")).append(": ")
								.append("video/mp4").append(" ").append(
										Localizer.translate("quality")).append(
										": ").append("240").toString(), url240,
								"video/mp4"));
					}

					if (url360 != null)
					{
						result2.addElement(new KeyValue(new StringBuffer(
								Localizer.translate("type")).append(": ")
								.append("video/mp4").append(" ").append(
										Localizer.translate("quality")).append(
										": ").append("360").toString(), url360,
								"video/mp4"));
					}

					if (url480 != null)
					{
						result2.addElement(new KeyValue(new StringBuffer(
								Localizer.translate("type")).append(": ")
								.append("video/mp4").append(" ").append(
										Localizer.translate("quality")).append(
										": ").append("480").toString(), url480,
								"video/mp4"));
					}

					if (url720 != null)
					{
						result2.addElement(new KeyValue(new StringBuffer(
								Localizer.translate("type")).append(": ")
								.append("video/mp4").append(" ").append(
										Localizer.translate("quality")).append(
										": ").append("720").toString(), url720,
								"video/mp4"));
					}
				}

				if (result2.size() > 0)
				{
					result = new KeyValue[result2.size()];
					result2.copyInto(result);
				}
			}
			else
			{
				Vector result2 = new Vector();

				if (this.streamUrls != null)
				{
					for (int i = 0; i < this.streamUrls.size(); ++i)
					{
						String url = (String) this.streamUrls.elementAt(i);
						result2.addElement(new KeyValue(new StringBuffer(
								Localizer.translate("type")).append(": ").append(
								this.detectMimeType(url)).append(
								" ").append(Localizer.translate("quality"))
								.append(": ").append(
										this
												.extractQuality(url)).toString(),
								url, this.detectMimeType(url)));
					}
				}

				if (result2.size() > 0)
				{
					result = new KeyValue[result2.size()];
					result2.copyInto(result);
				}
			}
		}

		return result;
	}

	/**
	 * Matches by substring, so the type only has to appear somewhere in the URL. Returns null when
	 * neither type appears.
	 */
	private String detectMimeType(String url)
	{
		if (url != null)
		{
			if (url.indexOf("video/x-flv") != -1)
			{
				return "video/x-flv";
			}
			else if (url.indexOf("video/mp4") != -1)
			{
				return "video/mp4";
			}
		}

		return null;
	}

	/**
	 * Returns the text between "quality=" and the next "&". For example,
	 * "...quality=medium&type=video/mp4" gives "medium". It returns null when "quality=" is
	 * missing or has no "&" after it.
	 */
	private String extractQuality(String url)
	{
		if (url != null)
		{
			int start = url.indexOf("quality=");
			int end = url.indexOf("&", start);

			if (start != -1 && end != -1)
			{
				return url.substring(start + "quality=".length(), end);
			}
		}

		return null;
	}

	/**
	 * Keeps only URLs that contain one of the two types, cut just after the type text, and drops
	 * all others; FLV is checked before MP4. For example, "u?quality=medium&type=video/mp4&x=1"
	 * becomes "u?quality=medium&type=video/mp4".
	 */
	private void filterStreams()
	{
		Vector filtered = new Vector();

		final String[] types = new String[]
		{ "video/x-flv", "video/mp4" };

		for (int i = 0; i < streamUrls.size(); ++i)
		{
			String url = (String) streamUrls.elementAt(i);
			for (int t = 0; t < types.length; ++t)
			{
				if (url.indexOf(types[t]) != -1)
				{
					filtered.addElement(url.substring(0, url.indexOf(types[t])
							+ types[t].length()));
					break;
				}
			}
		}

		streamUrls = filtered;
	}

	/**
	 * Decodes the map twice and takes the text between each pair of successive "url=" markers. The
	 * text after the last marker found becomes the final entry. For example, "url=A,url=B" gives
	 * "A," and "B". With a single marker the loop does not run, and everything after that marker
	 * becomes the only URL.
	 */
	private void parseStreamMap()
	{
		String streamMap = UrlCodec.urlDecode(UrlCodec.urlDecode(this
				.getParam("url_encoded_fmt_stream_map")));

		String urlKey = "url=";

		int start = streamMap.indexOf(urlKey);
		int end = streamMap.indexOf(urlKey, start + urlKey.length());

		streamUrls = new Vector();

		while (start != -1 && end != -1)
		{
			if ((start += urlKey.length()) != -1 && end != -1)
			{
				String url = streamMap.substring(start, end);

				streamUrls.addElement(url);

				start = streamMap.indexOf(urlKey, end);
				end = streamMap.indexOf(urlKey, start + urlKey.length());
			}
		}

		String last = streamMap.substring(start + urlKey.length());
		streamUrls.addElement(last);

		filterStreams();
	}
}
