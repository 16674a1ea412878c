/*
 * Provides string helpers for pulling a quoted value out of text and for turning simple HTML into
 * plain text. stripHtml maps the known tags to newlines or nothing through replaceTagSpan, then
 * drops any other tags, then decodes a few entities with replaceAll.
 */
package unnamed;

public final class TextFormatter{

	
	/**
	 * Returns the text between the first two single quotes after prefix, e.g. prefix "id=" in "x
	 * id='42'" gives "42". A missing prefix or quote gives null, and an exception is printed and
	 * also gives null.
	 */
	public static final String extractQuoted(String prefix, String text){
		String s = null;
				
		try{
			int start = -1, end = -1;
			int i = 0;
			
			if((i=text.indexOf(prefix,0))!=-1)
				start = text.indexOf("'", i+prefix.length());
			
			if(start!=-1)
				end = text.indexOf("'",start+1);
			
			if(start==-1 || end==-1)
				return null;
	
			s = text.substring(start+1,end);
		}
		catch(Exception e){
			e.printStackTrace();
		}
			
		return s;
	}
	
	// replaces every span from the tag start up to the next '>' with the filler
	private static String replaceTagSpan(String src, String tag, String filler){
		String dest = src;
		
		try{
			int i = 0;
			int tagIndex = 0, closeIndex = 0;
			String tmpA , tmpB;
			
			while(true){
				tagIndex = dest.indexOf(tag, i);
				closeIndex = dest.indexOf(">", tagIndex);
				
				if(tagIndex !=-1 && closeIndex != -1){
					i = 0;
					
					tmpA = "";
					tmpB = "";
					
					if(tagIndex !=0)
						tmpA = dest.substring(0, tagIndex);
						
					if(closeIndex + 1 < dest.length())
						tmpB = dest.substring(closeIndex + 1, dest.length());
						
					dest = tmpA+filler+tmpB;
				}
				else{
					break;
				}
			}
		}catch(Exception e){
			// On any exception the input is returned unchanged.
			dest = src;
		}
		return dest;
	}
	
	/**
	 * Replaces literal, non-overlapping matches from left to right, e.g. "aa" in "aaa" with
	 * replacement "b" gives "ba".
	 */
	public static final String replaceAll(String source, String find, String replacement){
		int i;
		StringBuffer sb = new StringBuffer();
		i = source.indexOf(find);
		int offset=0;
		final int length = find.length();
		
		while(i!=-1){
			sb.append( source.substring(offset,i) ).append(replacement);
			offset=i+length;
			i = source.indexOf(find,offset);
		}
		sb.append( source.substring(offset,source.length()) );
		
		return sb.toString();
	}
	
	public static final String stripHtml(String text){
		String dest = text;
		String[] tags = {"</b>","<b>","<div", "</div", "<br", "<p>", "</p>", "<strong>", "</strong>"};
		// "<br" and "<p>" become line breaks and the other listed tags vanish; open prefixes such
		// as "<div" also take any attributes up to '>'.
		String[] filler = {"", "", "", "", "\n","\n", "", "", ""};
		
		String[] tokens = 		{"&quot;","&#39;","&lt;","&gt;","&amp;"};
		String[] replacements = {"\"","'","<",">","&"};
		
		
		try{
			// Known tags are handled before entities are decoded. If this pass fails, tag
			// handling is dropped and the input is used.
			for(int i=0; i<tags.length; i++){
				dest = replaceTagSpan(dest, tags[i], filler[i]);
			}
		}catch(Exception e){
			dest = text;
		}

		// remove any remaining tags
		String backDest = dest;
		try{
			String tagStart = "<";
			String tagEnd = ">";
			int a = dest.indexOf(tagStart);
			int b = dest.indexOf(tagEnd, a);
		
			while(true){
				if(a!=-1 && b!=-1){
					// Removes everything from '<' through the next '>', so "a<i>b</i>" becomes
					// "ab"; a '<' with no closing '>' after it ends the loop and stays in the
					// text.
					dest = dest.substring(0,a)+dest.substring(b + tagEnd.length(),dest.length());
					a = dest.indexOf(tagStart);
					b = dest.indexOf(tagEnd, a);
				}
				else{
					break;
				}
			}
		}catch(Exception e){
			dest = backDest;
		}
		// entities are decoded last, so escaped brackets stay as text
		for(int i=0; i<tokens.length; i++){
			// "&amp;" is decoded last, so "&amp;lt;" ends as the text "&lt;" rather than "<".
			dest = replaceAll(dest, tokens[i], replacements[i]);
		}
		
		return dest;
	}
}
