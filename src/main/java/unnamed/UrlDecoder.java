package unnamed;

/**
 * Performs just-in-time minimal url decoding
 */
public final class UrlDecoder {
  
  
  /**
   * Does not handle the '&' char 
   * @param text the url text containing percent-escaped ASCII chars and 
   * unicode escaped unicode chars
   * @return the decoded String
   */
  public static final String decode(String text) {
    StringBuffer decodedString = new StringBuffer();
    //performs just-in-time URL-decoding
    int i = 0;
    char ch;
    int len = text.length();
    while (i < len) {
      ch = text.charAt(i);
      // A '%' needs two hex digits after it, otherwise it is kept literally. Each byte
      // becomes one char, so multi-byte UTF-8 sequences are not combined.
      if (ch == '%' && i + 3 <= len && Character.digit(text.charAt(i + 1), 16) >= 0
          && Character.digit(text.charAt(i + 2), 16) >= 0) {
        decodedString.append((char)Integer.parseInt(text.substring(i + 1, i + 3), 16)); //hexadecimal digit
        i += 3;
      }
      else if (ch == '\\' && i + 1 < len && text.charAt(i + 1) == 'u' && i + 6 <= len) {
        decodedString.append((char)Integer.parseInt(text.substring(i + 2, i + 6), 16)); //unicode
        i += 6;
      }
      else if (ch == '+') {
        decodedString.append((char)' ');
        ++i;
      }
      else {
        decodedString.append((char)ch);
        ++i;
      }
    }

    return decodedString.toString();
  }
  
  
}
