package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements word-wrapped text. Lines are wrapped on spaces or end-of-line
 * characters ('\n' or '\r'), words may be hyphenated between syllables, and
 * character-wrapping is used when nothing else fits.
 */
public final class WrappedText
{

    /**
     * Designates character wrapping mode. In this mode, lines are wrapped at the point
     * of overflow, and no attempt is made to find word boundaries.
     */
    private final static int WRAP_MODE_CHAR = 0;

    /**
     * Designates word wrapping mode. In this mode, wrapping occurs at spaces
     * whenever possible.
     */
    private final static int WRAP_MODE_WORD = 1;

    /**
     * Designates syllabic wrapping mode. Words that do not fit are hyphenated
     * between syllables when possible.
     */
    private final static int WRAP_MODE_SYLLABIC = 2;

    /**
     * Vowels (Latin and Cyrillic) used to find syllable boundaries.
     */
    private final static String SYLLABIC_VOWELS = "aeiouy\u0430\u0435\u0451\u0438\u043e\u0443\u044b\u044d\u044e\u044f";

    /**
     * Characters that may not start a new syllable.
     */
    private final static String SYLLABIC_BOUNDS_TRAIL = "\u044a\u044c'";
    
    /**
     * The minimum gap to be left between images floated above the text and the top or
     * bottom of the text, in pixels.
     */
    public int minGap =  5;

    /**
     * The gap to be left between the image and the nearest text, in pixels.
     */
    public int imageGap = 10;

    /**
     * Designates where to place the image: <code>Graphics.LEFT</code>,
     * <code>Graphics.RIGHT</code> or <code>Graphics.HCENTER</code> (above the text).
     */
    public int imageAlign = 0x04;

    /**
     * The width available for this text, in pixels, including the margins.
     */
    public int width;

    /**
     * The text rendering engine.
     */
    public FontWrapper renderer;

    /**
     * Indicates the height needed for rendering this text using the current layout. 
     * @see #setWidth
     */
    private int contentHeight;

    /**
     * Indicates the total line count in the current text, layed out using the
     * current wrap width.
     */
    public int lineCount;

    /**
     * Indicates the widest horizontal space taken up by a row of this text.
     */
    public int textWidth;

    /** 
     * Specifies the image to float beside or above the text.
     */
    public Image image;

    /** 
     * The text to be displayed in this view. 
     */
    public String text;

    /**
     * The color used to paint lines that have the default color.
     */
    public int highlightColor;

    /**
     * The default text color to be used in this text view.
     */
    public int defaultColor;

    /**
     * The horizontal alignment to be used for this element.
     * This can be <code>LEFT</code>, <code>HCENTER</code> or <code>RIGHT</code>.
     */
    public int textAlign = 0x04;

    /**
     * The wrapping mode for the text in this view:
     * <ul>
     * <li>0 == <code>WRAP_MODE_CHAR</code> - Character wrapping</li>
     * <li>1 == <code>WRAP_MODE_WORD</code> - Word wrapping</li>
     * <li>2 == <code>WRAP_MODE_SYLLABIC</code> - Word wrapping with hyphenation</li>
     * </ul>
     */
    public int wrapMode = WRAP_MODE_SYLLABIC;

    /**
     * The current wrapping mode.
     */
    private int activeWrapMode;

    /**
     * Edit mode: lines of spaces are kept and the cursor gap is painted.
     */
    public boolean wordWrap;

    /**
     * Top and bottom margins for the text, in pixels.
     */
    public int marginTop  = 4;
    /**
     * Margins lie inside width: the text column runs from marginLeft to width - marginRight.
     */
    public int marginBottom = 4;

    /**
     * Left and right margins for the text, in pixels.
     */
    public int marginLeft  = 6;
    public int marginRight = 6;

    /**
     * The vertical gap between two paragraphs, in pixels.
     */
    public int paragraphGap = 5;

    /**
     * The current line color used for the current line(s) during layout.
     */
    private int lineColor;

    /**
     * The current justify mode used for the current line(s) during layout.
     */
    private int justify;

    /**
     * The default justify mode.
     */
    private int defaultAlign;

    /**
     * The description of each of the text lines that have been wrapped.
     */
    private Vector lines = new Vector();

    /**
     * The height of the font used for rendering this text. This is only saved here
     * to prevent repeated calls to the real FontWrapper.getHeight().
     */
    private int fontHeight;

    /**
     * The location of the image, if any.
     */
    private int imageX, imageY;

    /**
     * The active font.
     */
    private Object rendererRef;

    /**
     * The horizontal spacing reserved for a cursor to blink in.
     */
    public int cursorGap;

    /**
     * If <code>cursorGap</code> > 0, this indicates the index of the blinking cursor
     * in the text.
     */
    public int cursor;

    /**
     * This is the x-location for the cursor.
     * This is the result of calling <code>layout()</code> and it is approximate.
     */
    public int cursorX;

    /**
     * This is the zero-based index of the line containing the cursor.
     */
    private int cursorLine;

    /**
     * Layout is not run here. Width stays 0 until setWidth receives a different value, so
     * setWidth(0) on a new instance lays out nothing and lines stays empty.
     */
    public WrappedText(FontWrapper renderer, String text, Image image, 
    		int textAlign, int wrapMode) {
        this.renderer  = renderer;
        this.text      = text;
        this.image     = image;
        this.textAlign = textAlign;
        this.wrapMode  = wrapMode;
    }

    /**
     * Modifies the width used to layout the contents of this text.
     * @param newWidth the width to use.
     */
    public final void setWidth(int newWidth) 
    {
        // Layout runs only when the width changes. After changing text, image, margins or modes,
        // call layout() directly.
        if (newWidth != width) {
            width = newWidth;
            layout();
        }
    }


    /**
     * Retrieves the required height for the text as layed out in its current form. 
     * @return a value greater than or equal to zero.
     */
    public final int getHeight() {
        // contentHeight already includes the top and bottom margins, but the raw image height does
        // not. So an image at least as tall as the laid-out text sets the height by itself.
        return image != null && contentHeight <= image.getHeight() ? image.getHeight() : contentHeight;
    }


    /**
     * Fetches the line at the specified index.
     * @param index the index of the line to fetch.
     * @return a line from the list.
     */
    public final Line getLine(int index) {
        // lines.size() can differ from lineCount, because lineCount also counts rows made only of
        // line terminators.
        return (Line) lines.elementAt(index);
    }
    
    /**
     * Looks for a syllable boundary in the word starting at <code>startIndex</code>
     * at which the word can be hyphenated within the available width.
     * On success the line is ended there and marked as hyphenated.
     * @return the index to break at, or -1 if none was found.
     */
    public final int findWordBreak(Line line, int startIndex, int startX, int availableWidth) {
        // startX and availableWidth are absolute x positions on the same axis, not widths relative
        // to the line. Layout passes the word's left x and lineRight.
        boolean foundVowel = false;
        boolean foundSpace = false;
        boolean stopMeasuringWidth = false;
        boolean isVowel = false;
        
        int hyphenWidth = renderer.charWidth2('-');
        // The hyphen's width is reserved up front, so every candidate break leaves room for the
        // '-' that paintLines draws after the line.
        availableWidth = availableWidth - hyphenWidth;
        
        // Holds the furthest syllable boundary found so far that still fits. A later fitting
        // boundary replaces an earlier one.
        int lastBreakIndex = -1;
        int lastBreakDisplayX = 0;
        int consonantIndex = -1;
        int consonantDisplayX = 0;
        int charCount = 0;
        int i = startIndex;
        char lastChar = text.charAt(startIndex);
        
        // The loop ends only at the first space or at the end of the text, which both set
        // foundSpace. Other characters keep the scan going even after the width has run out.
        while (true) {
            if (i < text.length()) {
                lastChar = text.charAt(i);
                if (lastChar == ' ') {
                    foundSpace = true;
                }
                else {
                    // Case is folded first because SYLLABIC_VOWELS holds lowercase letters only. A
                    // space leaves isVowel at its previous value.
                    isVowel = (SYLLABIC_VOWELS.indexOf(toLowerCyrillic(lastChar)) != -1);
                }
            }
            else {
                lastChar = '\0';
                foundSpace = true;
            }

            // A boundary is only considered from the second vowel of the word on, so every piece
            // keeps at least one vowel.
            if (isVowel) {
                if (foundVowel) {
                    int breakIndex;
                    int breakDisplayX;
                    // With consonants between the two vowels, the break goes before the last one
                    // that is not in SYLLABIC_BOUNDS_TRAIL. For example, "banana" gives "ba-nana"
                    // and "sister" gives "sis-ter".
                    if (charCount > 1) {
                        breakIndex = consonantIndex;
                        breakDisplayX = consonantDisplayX;
                    } 
                    else if (charCount == 1) {
                        breakIndex = consonantIndex;
                        breakDisplayX = consonantDisplayX;
                    } 
                    else {
                        // Two vowels in a row: the break goes directly before the second one, at
                        // the current x.
                        breakIndex = i;
                        breakDisplayX = startX;
                    }

                    // A boundary past the limit is dropped and ends width measuring, so the result
                    // is the last boundary that fits.
                    if (breakDisplayX <= availableWidth) {
                        lastBreakIndex = breakIndex;
                        lastBreakDisplayX = breakDisplayX;
                    } 
                    else {
                        stopMeasuringWidth = true;
                    }
                }

                foundVowel = true;
                consonantIndex = -1;
                charCount = 0;
            }
            else if (foundVowel) {
                char lowerChar = toLowerCyrillic(lastChar);
                // Characters from SYLLABIC_BOUNDS_TRAIL never become consonantIndex, so a new line
                // never starts with one of them.
                if (SYLLABIC_BOUNDS_TRAIL.indexOf(lowerChar) < 0) {
                    consonantIndex = i;
                    consonantDisplayX = startX;
                }

                charCount++;
            }

            // A break right after the first letter would leave a single character before the
            // hyphen. It is refused with -1.
            if (foundSpace) {
                // end of the word reached
                if (lastBreakIndex == startIndex+1)
                {
                    return -1;
                }
                // On success the line's end and width are set here. Width runs from line.left to
                // the break plus the hyphen: with left 6, break x 80 and hyphen 4, width is 78.
                if (lastBreakIndex != -1) {
                    line.hyphenated = true;
                    line.width = lastBreakDisplayX - line.left + hyphenWidth;
                    line.endIndex = lastBreakIndex;
                }
                return lastBreakIndex;
            }

            if (! stopMeasuringWidth) {
                startX += renderer.charWidth2(lastChar);
            }

            // Once startX passes availableWidth, it stays past it because it stops growing. The
            // rest of the word is only scanned for its end, with no more charWidth2 calls.
            stopMeasuringWidth = startX > availableWidth;
            i++;
        }
    }

    /**
     * Initializes everything. Works by splitting the text into lines and creating 
     * <code>Line</code> objects accordingly.
     * This takes into consideration the area which was set aside for the currently
     * set image and tries to wrap around it.
     * @see #lines
     */
    public final void layout() {
        cursorLine = -1;

        // clear the internal Vector 
        contentHeight = 0;
        lines.removeAllElements();
        boolean cursorFound = false;

        // With neither text nor image, contentHeight stays 0 and lines stays empty. lineCount and
        // textWidth keep their previous values.
        if ((text == null || text.length() == 0) && image == null) {
            cursorX = 0;
            return;
        }

        activeWrapMode         = wrapMode;
        lineColor              = defaultColor;
        defaultAlign = justify = textAlign;
        rendererRef            = renderer;
        // Every line uses this single height.
        fontHeight             = renderer.getHeight2();
        lineCount              = 0;
        textWidth              = 0;
        int yPos               = marginTop;
        int lineRight          = this.width - marginRight;
        int lineLeft           = marginLeft;
        int imageHeight        = 0;

        if (image != null) {
            imageHeight = image.getHeight();
            int imageWidth = image.getWidth();
            imageX = marginLeft;
            imageY = marginTop;
            
            // HCENTER puts the image above the first line. LEFT and RIGHT narrow the text column
            // by the image width plus imageGap; for example, width 240, margins 6, image 50 and
            // gap 10 leave x 66..234 for LEFT. Any other value leaves the column as is, with the
            // image at the top-left margin where the first line also starts.
            switch (imageAlign) {
                case Graphics.HCENTER:
                    // image centered above the text
                    imageX += (lineRight - lineLeft - imageWidth) / 2;
                    yPos += imageHeight;
                    break;

                case Graphics.LEFT:
                    lineLeft += imageWidth + imageGap;
                    lineRight = this.width - marginRight;
                    break;

                case Graphics.RIGHT:
                    lineRight -= imageWidth  + imageGap;
                    imageX = this.width - marginRight - imageWidth;
                    break;

                default:
                    break;
            }
        }

        if (text != null && text.length() != 0) {
            int textLen = text.length();
            int xPos = lineLeft;
            int lineHeight = 0;
            Line line = null;
            boolean justAddedWord = false;
            boolean justChecked = false;
            boolean lineBreak = false;
            boolean flushLine = false;
            // These record where the last space run and the last word on the open line start, in
            // index and x. The break choices below use them.
            int lastSpaceStartIndex = -1;
            int lastWordStartIndex = -1;
            int lastWordEndsAtDisplayX = 0;
            int lastSpaceEndsAtDisplayX = 0;
            int firstLineIndex = -1;
            int lastLineIndex = -1;
            int firstCursorX = -1;

            for (int i = 0; i < textLen; i++) {
                boolean cursorBeforeChar = !cursorFound && i == cursor;
                char ch = text.charAt(i);

                if ((ch != '\n') && (ch != '\r')) {
                    // Measurable char, i.e. not a line terminator
                    boolean isWhiteSpace = (ch == ' ');

                    // No line? Then create one
                    // (leading spaces only start a line in edit mode or after
                    // another line on the same row)
                    if (line == null && (wordWrap || !isWhiteSpace || firstLineIndex != -1)) {
                        line = new Line();
                        line.startIndex = i;
                        line.left = xPos;
                        line.top = yPos;
                        line.height = fontHeight;
                        line.color = lineColor;
                        lineHeight = Math.max(lineHeight, line.height);
                        lastSpaceStartIndex = -1;
                        lastWordStartIndex = -1;
                        justChecked = false;
                        justAddedWord = false;
                    }

                    if (line != null) {
                        if (isWhiteSpace) {
                            // We reached a space. Note it and keep going
                            if (!justChecked) {
                                justChecked = true;
                                justAddedWord = false;
                                lastSpaceStartIndex = i;
                                lastSpaceEndsAtDisplayX = xPos;
                            }
                        }
                        else if (!justAddedWord) {
                            // a new word!
                            justChecked = false;
                            justAddedWord = true;
                            lastWordStartIndex = i;
                            lastWordEndsAtDisplayX = xPos;
                        }

                        int chWidth = renderer.charWidth2(ch);

                        // Add enough room for the cursor, if necessary.
                        if (cursorBeforeChar) {
                            firstCursorX = xPos;
                            // The cursor gap widens the character after the cursor, so it also
                            // counts toward overflow.
                            chWidth += cursorGap;
                        }

                        // This character would pass the right edge. Each mode picks breakIndex,
                        // the exclusive end of the current line, and usually line.width.
                        if ((xPos + chWidth) > lineRight) {
                            lineBreak = true;
                            int breakIndex = -1;

                            switch (activeWrapMode) {
                                case WRAP_MODE_CHAR:
                                    // The overflowing character starts the next line.
                                    breakIndex = i;
                                    line.width = xPos - line.left;
                                    break;

                                case WRAP_MODE_WORD:
                                    // In edit mode the break goes at the start of the last word if
                                    // it follows the last space, otherwise at the current
                                    // character. Spaces stay in the text of the lines.
                                    if (wordWrap) {
                                        if (lastSpaceStartIndex != -1) {
                                            if (lastWordStartIndex != -1 && lastWordStartIndex > lastSpaceStartIndex) {
                                                breakIndex = lastWordStartIndex;
                                                line.width = lastWordEndsAtDisplayX - line.left;
                                                break;
                                            }
                                            breakIndex = i;
                                            line.width = xPos - line.left;
                                            break;
                                        }
                                        breakIndex = i;
                                        line.width = xPos - line.left;
                                        break;
                                    }
                                    // we have a space, so break there
                                    if (lastSpaceStartIndex != -1) {
                                        // The next line resumes at this space, which is skipped
                                        // because outside edit mode spaces do not start a line.
                                        breakIndex = lastSpaceStartIndex;
                                        line.width = lastSpaceEndsAtDisplayX - line.left;
                                        break;
                                    }
                                    // no space, but the row already has a line: move this one to the next row
                                    if (firstLineIndex != -1) {
                                        i = line.startIndex - 1;
                                        line = null;
                                        lineBreak = true;
                                        break;
                                    }
                                    // A word longer than the whole column falls back to breaking
                                    // at the character.
                                    breakIndex = i;
                                    line.width = xPos - line.left;
                                    break;

                                case WRAP_MODE_SYLLABIC:
                                    if (lastWordStartIndex != -1) {
                                        // If the last thing seen was a space, break there.
                                        // Otherwise try to hyphenate the current word from its
                                        // start x, with lineRight as the absolute limit.
                                        if (justChecked) {
                                            breakIndex = lastSpaceStartIndex;
                                            line.width = lastSpaceEndsAtDisplayX - line.left;
                                        }
                                        else {
                                            // On success findWordBreak has already set endIndex,
                                            // width and hyphenated.
                                            breakIndex = findWordBreak(line, lastWordStartIndex, lastWordEndsAtDisplayX, lineRight);
                                        }
                                    }
                                    if (breakIndex == -1) {
                                        if (lastSpaceStartIndex > line.startIndex) {
                                            breakIndex = lastSpaceStartIndex;
                                            line.width = lastSpaceEndsAtDisplayX - line.left;
                                            break;
                                        }
                                        if (firstLineIndex != -1) {
                                            i = line.startIndex - 1;
                                            line = null;
                                            lineBreak = true;
                                            break;
                                        }
                                        // With neither a syllable break nor a space, cut at the
                                        // overflowing character as in char mode.
                                        breakIndex = i;
                                        line.width = xPos - line.left;
                                    }
                                    break;

                                default:
                                    break;
                            }

                            if (breakIndex != -1) {
                                // A first character wider than the whole line still gets a line
                                // of its own.
                                if (breakIndex == i && i == line.startIndex) {
                                    breakIndex++;
                                    line.width = chWidth;
                                }
                                line.endIndex = breakIndex;
                                flushLine = true;
                                // The loop's i++ resumes at breakIndex, so the characters after
                                // the break are measured again on the next row.
                                i = breakIndex - 1;
                            }
                        }
                        else if (i == textLen - 1) {
                            // Reached only when the last character fits. endIndex is textLen and
                            // the width includes this character.
                            lineBreak = true;
                            line.endIndex = textLen;
                            line.width = xPos - line.left + chWidth;
                            flushLine = true;
                        }

                        // keep track of where we're hanging
                        if (line != null) {
                            // xPos grows only while a line is open, so skipped leading spaces take
                            // no width.
                            xPos += chWidth;
                        }
                    }
                }
                else {
                    // If new line, flush the current one (if any) and switch to a new one. 
                    if (line != null) {
                        // Each '\n' or '\r' ends a row and adds paragraphGap. After a text line,
                        // "\r\n" adds fontHeight + 2 * paragraphGap; each further terminator adds
                        // only paragraphGap, since lineHeight is 0 then.
                        line.endIndex = i;
                        line.width = xPos - line.left;
                        flushLine = true;
                    }
                    lineBreak = true;
                    yPos += paragraphGap;
                }

                if (flushLine) {
                    if (line != null) {
                        // The range check includes endIndex, so a cursor at a break index belongs
                        // to the line ending there. Justification below shifts cursorX with
                        // line.left.
                        if (!cursorFound && cursor >= line.startIndex && cursor <= line.endIndex) {
                            cursorX = line.left;
                            if (firstCursorX < 0) {
                                cursorX += line.width;
                            }
                            else {
                                cursorX = firstCursorX;
                            }
                            cursorLine = lines.size();
                            cursorFound = true;
                        }
                        lines.addElement(line);
                        if (firstLineIndex == -1) {
                            firstLineIndex = lines.size() - 1;
                        }
                        if (lastLineIndex == -1) {
                            lastLineIndex = lines.size() - 1;
                        }
                        line = null;
                    }
                    flushLine = false;
                }

                if (lineBreak) {
                    int availableWidth = 0;
                    if (firstLineIndex >= 0 && lastLineIndex >= 0) {
                        Line firstLine = getLine(firstLineIndex);
                        Line lastLine = getLine(lastLineIndex);
                        int rowWidth = (lastLine.left + lastLine.width) - firstLine.left;
                        textWidth = Math.max(textWidth, rowWidth);
                        // Free space left in the row. For example, a 228-pixel column and a
                        // 150-pixel row shift RIGHT by 78 and HCENTER by 39.
                        availableWidth = lineRight - lineLeft - rowWidth;
                    }

                    // Justify the finished row
                    if (firstLineIndex != -1 && justify != Graphics.LEFT && availableWidth > 0
                            && (justify == Graphics.RIGHT || justify == Graphics.HCENTER)) {
                        int xDiff = (justify == Graphics.RIGHT) ? availableWidth : availableWidth / 2;
                        for (int j = firstLineIndex; j <= lastLineIndex; j++) {
                            getLine(j).left += xDiff;
                        }
                        if (cursorLine >= firstLineIndex && cursorLine <= lastLineIndex) {
                            cursorX += xDiff;
                        }
                    }

                    lastLineIndex = -1;
                    firstLineIndex = -1;

                    // Move on to next line
                    yPos += lineHeight;
                    lineCount++;

                    // Once below the image, the full width is available again
                    if (yPos >= imageY + imageHeight + minGap) {
                        lineLeft = marginLeft;
                        lineRight = this.width - marginRight;
                    }
                    xPos = lineLeft;
                    lineBreak = false;
                    lineHeight = 0;
                    justify = defaultAlign;
                }
            }

            // The cursor is in no stored line, for example after a trailing terminator. cursorX is
            // then where the next character would go, and cursorLine is one past the last line.
            if (!cursorFound) {
                cursorX = xPos;
                cursorLine = lines.size();
            }

            // Return needed height
            contentHeight = yPos + marginBottom;
            return;
        }

        contentHeight = yPos + marginBottom;
    }
    
    public final void paint(Graphics g, int originX, int originY) {
        paintLines(g, originX, originY, 0, lines.size());
    }
    
    /**
     * Draws the image (if any) and the lines in the specified range that are
     * visible within the clip area.
     * @param g the graphics object to render on.
     * @param originX the horizontal offset at which to render.
     * @param originY the vertical offset at which to render.
     * @param startLine the line at which to begin drawing.
     * @param endLine the line at which to stop drawing.
     */
    public final void paintLines(Graphics g, int originX, int originY, int startLine, int endLine) {
	    Line line;
	    int  lineX, lineY;
	    int  maxVisibleX, minVisibleX, minVisibleY, maxVisibleY;
	    
	    
	    // Any exception below silently stops painting the remaining lines.
	    try {
    	    // Compute the visible region for clipping -- it is constant so 
    	    // compute once.
    	    minVisibleX = g.getClipX();
    	    minVisibleY = g.getClipY();   
    	    maxVisibleX = minVisibleX + g.getClipWidth();
    	    maxVisibleY = minVisibleY + g.getClipHeight();
    
    	    // Draw image first -- if present
    	    if (image != null) {  
                // The image is drawn whenever it meets the clip, whatever startLine and endLine
                // are.
                int iImageX = originX + imageX;
                int iImageY = originY + imageY;
                
        		if ((iImageX + image.getWidth() >= minVisibleX) && (iImageX < maxVisibleX) &&
       			    (iImageY + image.getHeight() >= minVisibleY) && (iImageY < maxVisibleY))
    	    		{
        			g.drawImage(image, iImageX, iImageY, Graphics.TOP | Graphics.LEFT);
    	    	    }
    	    }
    
            // Enforce sanity on row counts
            int total = lines.size();
            // An invalid start or empty range returns after the image is drawn. endLine is
            // exclusive and clamped to the stored line count.
            if ((startLine < 0) || (startLine >= total) || (endLine <= startLine))   return;
            if (endLine > total)  endLine = total;
            
    	    // Now process all the lines that should be drawn within the set.
    	    for (int i = startLine; i < endLine; i++) {
        		line = getLine(i);
        		lineX = originX + line.left;
        		lineY = originY + line.top;
        		
                // Draw only if visible.
        		if (((lineX + line.width) < minVisibleX) || (lineX >= maxVisibleX) ||
        		    ((lineY + line.height) < minVisibleY) || (lineY >= maxVisibleY)) 
        		{
        			continue;
        		}
        		
        		// Layout gives every line defaultColor, and such lines are painted in
        		// highlightColor.
        		g.setColor(line.color == defaultColor ? highlightColor : line.color);
        		
        		int displayLineWidth;
        		// The cursor line is drawn in two parts with cursorGap pixels between them. This
        		// relies on cursor lying inside the line, as it did when layout set cursorLine.
        		if (wordWrap && cursorGap > 0 && i == cursorLine) 
        		{
	        			// leave room for the cursor
	        			renderer.drawSubstring(g, text, line.startIndex, (cursor - line.startIndex), lineX, lineY, Graphics.TOP | Graphics.LEFT);
	        			int textLeft = renderer.substringWidth2(text, line.startIndex, cursor - line.startIndex) + cursorGap;
	        			renderer.drawSubstring(g, text, cursor, (line.endIndex - cursor), lineX + textLeft, lineY, Graphics.TOP | Graphics.LEFT);
	        			displayLineWidth = textLeft + renderer.substringWidth2(text, cursor, line.endIndex - cursor);
        		}
        		else {
        			renderer.drawSubstring(g, text, line.startIndex, (line.endIndex - line.startIndex), lineX, lineY, Graphics.TOP | Graphics.LEFT);
        			displayLineWidth = renderer.substringWidth2(text, line.startIndex, (line.endIndex - line.startIndex));
        		}
            		
            	if (line.hyphenated) {
            	    // The hyphen goes after the measured text width, not after line.width, because
            	    // line.width already includes the hyphen.
            	    renderer.drawChar(g, '-', lineX + displayLineWidth, lineY, Graphics.TOP | Graphics.LEFT);
            	}
    	    }
	    } 
	    catch (Exception e) {}
    }
    
    /**
     * Converts the specified 16-bit Unicode character to lower case, handling
     * Cyrillic letters explicitly.
     * @param ch the character to convert.
     * @return the 16-bit Unicode character in lower case.
     */
    public final static char toLowerCyrillic(char ch) {
        // Lowercase а..я and ё are returned unchanged. А..Я map by the fixed offset 'а' - 'А'. Ё
        // lies outside А..Я and is mapped on its own, and anything else goes to
        // Character.toLowerCase.
        if ( ((ch >= 'а') && (ch <= 'я')) || (ch == 'ё') ) return ch;
        if ( (ch >= 'А') && (ch <= 'Я') ) return (char) (ch + 'а' - 'А');
        if ( ch == 'Ё' ) return 'ё';
        return Character.toLowerCase(ch);
    }
    
    /**
     * Wrapped text line fragments.
     */
    static final class Line
    {
		/**
		 * The color this line was laid out with. paintLines replaces defaultColor with
		 * highlightColor.
		 */
		public int color;

		/**
		 * Leftmost point.
		 */
		public int left;
		
		/**
		 * Topmost point.
		 */
		public int top;
		
		/**
		 * Line width, in pixels.
		 */
		public int width;
		
		/**
		 * The line height in pixels.
		 */
		public int height;
		
		/**
		 * Starting index in the string.
		 */
		public int startIndex;
		
		/**
		 * End index in the string (exclusive).
		 */
		public int endIndex;
		
		/**
		 * When true, paintLines draws a '-' after the text. width already counts it.
		 */
		public boolean hyphenated = false;
	}

}
