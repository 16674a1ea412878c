/*
 * Breaks a string into positioned Line runs that fit a given width, optionally leaving room for a
 * PhotoItem beside or above the text, and paints them with a TextFont. layout does all the work in
 * one pass over the text: it opens a Line at the start of a row, measures characters until one
 * would cross the right edge, then picks a break by wrap mode, using findWrapPoint for syllable
 * breaks, and shifts each finished row for alignment. setPosition sets the value the right edge is
 * taken from and reruns layout when it changes; the public fields only take effect on the next
 * layout. draw and drawLines then paint the lines that fall inside the clip.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextLayout {
    private Vector lines;
    /**
     * Lines whose color equals defaultColor are painted in highlightColor by drawLines; layout
     * gives every new line the defaultColor taken at its start.
     */
    public int highlightColor;
    public int defaultColor;
    public int defaultAlign;
    public String text;
    public PhotoItem icon;
    public TextFont font;
    /**
     * Character index the caret sits before; layout turns it into caretX and caretLine, and the
     * character at it is widened by highlightGap.
     */
    public int caret;
    public int highlightGap;
    public int paddingLeft;
    public int paddingTop;
    public int paddingBottom;
    public int lineSpacing;
    public int align;
    public int gap;
    public int paragraphSpacing;
    public int paragraphIndent;
    public boolean wrapEnabled;
    /**
     * Wrap strategy 0, 1 or 2, copied into wrapKind at the start of each layout.
     */
    public int wrapMode;
    public int lineCount;
    public int maxLineWidth;
    public int caretX;
    /**
     * Index into lines of the line holding the caret, -1 during a layout until it is found.
     */
    private int caretLine;
    private int lineHeight;
    /**
     * The right edge of the text area is this value minus paddingTop.
     */
    public int position;
    /**
     * Height of the laid-out text including paddingBottom; getContentHeight raises it to the icon
     * height when needed.
     */
    private int contentHeight;
    private int baseAlign;
    private int currentAlign;
    private int baseColor;
    private int iconX;
    private int iconY;
    private Object fontRef;
    private int wrapKind;

    // One laid-out run of text.
    public static final class Line {
        public int color;
        public int x;
        public int y;
        public int width;
        public int height;
        /**
         * startIndex is inclusive and endIndex exclusive, so drawLines draws endIndex - startIndex
         * characters.
         */
        public int startIndex;
        public int endIndex;
        /**
         * Set by findWrapPoint when a word is split; drawLines then draws a '-' after the line's
         * text.
         */
        public boolean hyphenated = false;
    }

    /**
     * The defaultAlign and wrapMode defaults are overwritten by the arguments; nothing is laid out
     * here, so setPosition or layout must run before drawing.
     */
    public TextLayout(TextFont font, String text, PhotoItem icon, int defaultAlign, int wrapMode) {
        this.paddingLeft = 6;
        this.paddingTop = 6;
        this.lineSpacing = 4;
        this.paddingBottom = 4;
        this.align = 4;
        this.gap = 10;
        this.paragraphSpacing = 5;
        this.paragraphIndent = 5;
        this.defaultAlign = 4;
        this.wrapMode = 2;
        this.lines = new Vector();
        this.font = font;
        this.text = text;
        this.icon = icon;
        this.defaultAlign = defaultAlign;
        this.wrapMode = wrapMode;
    }

    /**
     * Changing only text or other fields with the same position does not relayout, so layout must
     * be called directly then.
     */
    public final void setPosition(int position) {
        if(position != this.position) {
            this.position = position;
            this.layout();
        }

    }

    public final int getContentHeight() {
        // Text shorter than the icon still reports the icon height, e.g. contentHeight 40 with a
        // 60-pixel icon gives 60.
        return this.icon != null && this.contentHeight <= this.icon.height?this.icon.height:this.contentHeight;
    }

    public final Line getLine(int index) {
        return (Line)this.lines.elementAt(index);
    }

    // Looks for a syllable break inside a word that still fits together with a hyphen;
    // returns -1 if there is none.
    public final int findWrapPoint(Line line, int start, int width, int maxWidth) {
        boolean afterVowel = false;
        boolean atEnd = false;
        boolean overflow = false;
        boolean isVowel = false;
        int hyphenWidth = this.font.charWidth2('-');
        // A split is only accepted if the hyphen still fits before maxWidth.
        int limit = maxWidth - hyphenWidth;
        int breakIndex = -1;
        int breakWidth = 0;
        int candidateIndex = -1;
        int candidateWidth = 0;
        int consonants = 0;
        int index = start;
        // fails fast on an invalid start index
        this.text.charAt(index);

        while(true) {
            char ch;
            if(index < this.text.length()) {
                ch = this.text.charAt(index);
                if(ch == ' ') {
                    atEnd = true;
                } else {
                    // Letters found in the vowel string count as vowels after case folding by
                    // toLowerRu.
                    isVowel = "aeiouy\u0430\u0435\u0451\u0438\u043e\u0443\u044b\u044d\u044e\u044f".indexOf(toLowerRu(ch)) != -1;
                }
            } else {
                ch = '\0';
                atEnd = true;
            }

            if(isVowel) {
                if(afterVowel) {
                    int splitIndex;
                    int splitWidth;
                    if(consonants > 1) {
                        splitIndex = candidateIndex;
                        splitWidth = candidateWidth;
                    } else if(consonants == 1) {
                        splitIndex = candidateIndex;
                        splitWidth = candidateWidth;
                    } else {
                        splitIndex = index;
                        splitWidth = width;
                    }

                    if(splitWidth <= limit) {
                        breakIndex = splitIndex;
                        breakWidth = splitWidth;
                    } else {
                        overflow = true;
                    }
                }

                afterVowel = true;
                candidateIndex = -1;
                consonants = 0;
            } else if(afterVowel) {
                // Characters in this list, the apostrophe among them, count as consonants but
                // never become split points, so no line starts with one.
                if("\u044a\u044c\'".indexOf(toLowerRu(ch)) < 0) {
                    candidateIndex = index;
                    candidateWidth = width;
                }

                ++consonants;
            }

            if(atEnd) {
                // A split right after the first letter would leave a one-letter fragment, so it is
                // refused.
                if(breakIndex == start + 1) {
                    return -1;
                }

                if(breakIndex != -1) {
                    line.hyphenated = true;
                    line.width = breakWidth - line.x + hyphenWidth;
                    line.endIndex = breakIndex;
                }

                return breakIndex;
            }

            // Once the width has passed the limit it stops growing, so every later candidate also
            // fails the limit check and the best earlier split is kept.
            if(!overflow) {
                width += this.font.charWidth2(ch);
            }

            overflow = width > limit;
            ++index;
        }
    }

    /**
     * Rebuilds every Line from scratch, computing contentHeight, lineCount, caretX, caretLine and
     * maxLineWidth.
     */
    public final void layout() {
        // Every call starts from an empty line list and a caret not yet found.
        this.caretLine = -1;
        this.contentHeight = 0;
        this.lines.removeAllElements();
        boolean caretFound = false;
        // With neither text nor icon nothing is laid out, contentHeight stays 0 and caretX is 0.
        if(this.text != null && this.text.length() != 0 || this.icon != null) {
            this.wrapKind = this.wrapMode;
            this.baseColor = this.defaultColor;
            this.baseAlign = this.currentAlign = this.defaultAlign;
            this.fontRef = this.font;
            this.lineHeight = this.font.getHeight3();
            this.lineCount = 0;
            this.maxLineWidth = 0;
            // lineSpacing serves as the top margin of the first row and of the icon.
            int y = this.lineSpacing;
            int right = this.position - this.paddingTop;
            int left = this.paddingLeft;
            int iconHeight = 0;
            if(this.icon != null) {
                iconHeight = this.icon.height;
                int iconWidth = this.icon.width;
                this.iconX = this.paddingLeft;
                this.iconY = this.lineSpacing;
                // Icon placement by align: 1 centers it and starts the text below it; 4 puts the
                // text to its right, e.g. paddingLeft 6, icon width 50, gap 10 start text at x 66;
                // 8 puts it at the right edge and narrows the text; other values leave it top-left
                // without moving the text.
                switch(this.align) {
                    case 1:
                        this.iconX += (right - left - iconWidth) / 2;
                        y += iconHeight;
                        break;
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                    default:
                        break;
                    case 4:
                        left += iconWidth + this.gap;
                        right = this.position - this.paddingTop;
                        break;
                    case 8:
                        right -= iconWidth + this.gap;
                        this.iconX = this.position - this.paddingTop - iconWidth;
                }
            }

            if(this.text != null && this.text.length() != 0) {
                int length = this.text.length();
                int x = left;
                int rowHeight = 0;
                Line line = null;
                boolean inWord = false;
                boolean inSpace = false;
                boolean rowDone = false;
                boolean lineDone = false;
                int spaceIndex = -1;
                int wordIndex = -1;
                int wordX = 0;
                int spaceX = 0;
                int firstRowLine = -1;
                int lastRowLine = -1;
                int caretOffset = -1;

                for(int index = 0; index < length; ++index) {
                    boolean atCaret = !caretFound && index == this.caret;
                    char ch = this.text.charAt(index);
                    if(ch != '\n' && ch != '\r') {
                        boolean isSpace = ch == ' ';
                        // A row's leading spaces are skipped unless wrapEnabled is set.
                        if(line == null && (this.wrapEnabled || !isSpace || firstRowLine != -1)) {
                            line = new Line();
                            line.startIndex = index;
                            line.x = x;
                            line.y = y;
                            line.height = this.lineHeight;
                            line.color = this.baseColor;
                            rowHeight = Math.max(rowHeight, line.height);
                            spaceIndex = -1;
                            wordIndex = -1;
                            inSpace = false;
                            inWord = false;
                        }

                        // The start index and x of the latest space run and word run are kept as
                        // candidate break points.
                        if(line != null) {
                            if(isSpace) {
                                if(!inSpace) {
                                    inSpace = true;
                                    inWord = false;
                                    spaceIndex = index;
                                    spaceX = x;
                                }
                            } else if(!inWord) {
                                inSpace = false;
                                inWord = true;
                                wordIndex = index;
                                wordX = x;
                            }

                            int charWidth = this.font.charWidth2(ch);
                            // caretOffset keeps the caret character's x, and its width grows by
                            // highlightGap so the gap drawLines leaves around the caret is counted
                            // in the layout.
                            if(atCaret) {
                                caretOffset = x;
                                charWidth += this.highlightGap;
                            }

                            // The character that would cross the right edge is not placed; the row
                            // is closed at a break chosen below.
                            if(x + charWidth > right) {
                                rowDone = true;
                                int breakIndex = -1;
                                // 0: break at any character, 1: break at spaces, 2: break at spaces or by syllables
                                switch(this.wrapKind) {
                                    case 0:
                                        breakIndex = index;
                                        line.width = x - line.x;
                                        break;
                                    case 1:
                                        if(!this.wrapEnabled) {
                                            // Breaks at the start of the last space run and drops
                                            // the spaces from this line: for "hello world"
                                            // overflowing inside "world", the line is "hello" and
                                            // the next row restarts at the space, which is
                                            // skipped.
                                            if(spaceIndex != -1) {
                                                breakIndex = spaceIndex;
                                                line.width = spaceX - line.x;
                                            } else if(firstRowLine != -1) {
                                                index = line.startIndex - 1;
                                                line = null;
                                                rowDone = true;
                                            } else {
                                                breakIndex = index;
                                                line.width = x - line.x;
                                            }
                                        } else if(spaceIndex != -1) {
                                            // With wrapEnabled the break goes at the start of the
                                            // current word when that word follows a space; widths
                                            // end at the break.
                                            if(wordIndex != -1 && wordIndex > spaceIndex) {
                                                breakIndex = wordIndex;
                                                line.width = wordX - line.x;
                                            } else {
                                                breakIndex = index;
                                                line.width = x - line.x;
                                            }
                                        } else {
                                            breakIndex = index;
                                            line.width = x - line.x;
                                        }
                                        break;
                                    case 2:
                                        // Inside a space run the break goes at its start; inside a
                                        // word findWrapPoint tries a hyphenated split and sets the
                                        // line's width and end itself.
                                        if(wordIndex != -1) {
                                            if(inSpace) {
                                                breakIndex = spaceIndex;
                                                line.width = spaceX - line.x;
                                            } else {
                                                breakIndex = this.findWrapPoint(line, wordIndex, wordX, right);
                                            }
                                        }

                                        // Without a syllable split the break falls back to the
                                        // last space after the line start, and otherwise to a hard
                                        // break at the overflowing character.
                                        if(breakIndex == -1) {
                                            if(spaceIndex > line.startIndex) {
                                                breakIndex = spaceIndex;
                                                line.width = spaceX - line.x;
                                            } else if(firstRowLine != -1) {
                                                index = line.startIndex - 1;
                                                line = null;
                                                rowDone = true;
                                            } else {
                                                breakIndex = index;
                                                line.width = x - line.x;
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }

                                if(breakIndex != -1) {
                                    // A first character wider than the whole line still gets a
                                    // line of its own.
                                    if(breakIndex == index && index == line.startIndex) {
                                        ++breakIndex;
                                        line.width = charWidth;
                                    }

                                    line.endIndex = breakIndex;
                                    lineDone = true;
                                    // Rewinds so the loop's ++index resumes at breakIndex on the
                                    // next row.
                                    index = breakIndex - 1;
                                }
                            } else if(index == length - 1) {
                                rowDone = true;
                                line.endIndex = length;
                                line.width = x - line.x + charWidth;
                                lineDone = true;
                            }

                            // After a rewind the line is gone and x must not move, because the
                            // character will be measured again on the next row.
                            if(line != null) {
                                x += charWidth;
                            }
                        }
                    } else {
                        // A '\n' or '\r' closes the open line before itself and ends the row with
                        // paragraphIndent extra height, so "\r\n" ends two rows and adds
                        // paragraphIndent twice.
                        if(line != null) {
                            line.endIndex = index;
                            line.width = x - line.x;
                            lineDone = true;
                        }

                        rowDone = true;
                        y += this.paragraphIndent;
                    }

                    if(lineDone) {
                        if(line != null) {
                            // caret == endIndex also matches, so a caret after a line's last
                            // character sits at that line's end; caretX is the caret character's x
                            // when it was measured on this line, otherwise line.x plus the line
                            // width.
                            if(!caretFound && this.caret >= line.startIndex && this.caret <= line.endIndex) {
                                this.caretX = line.x;
                                if(caretOffset < 0) {
                                    this.caretX += line.width;
                                } else {
                                    this.caretX = caretOffset;
                                }

                                this.caretLine = this.lines.size();
                                caretFound = true;
                            }

                            this.lines.addElement(line);
                            // The row's line range is recorded for the alignment shift below.
                            if(firstRowLine == -1) {
                                firstRowLine = this.lines.size() - 1;
                            }

                            if(lastRowLine == -1) {
                                lastRowLine = this.lines.size() - 1;
                            }

                            line = null;
                        }

                        lineDone = false;
                    }

                    if(rowDone) {
                        int freeSpace = 0;
                        if(firstRowLine >= 0 && lastRowLine >= 0) {
                            Line first = this.getLine(firstRowLine);
                            Line last = this.getLine(lastRowLine);
                            // rowWidth runs from the first line's left to the last line's right
                            // edge, so freeSpace is whatever is left of the text area's width.
                            int rowWidth = last.x + last.width - first.x;
                            this.maxLineWidth = Math.max(this.maxLineWidth, rowWidth);
                            freeSpace = right - left - rowWidth;
                        }

                        // Align 8 shifts the row right by all of freeSpace and 1 by half of it,
                        // e.g. 200 available and rowWidth 150 give shifts of 50 and 25; 4 leaves
                        // the row left, and the caret moves with its row.
                        if(firstRowLine != -1 && this.currentAlign != 4 && freeSpace > 0 && (this.currentAlign == 8 || this.currentAlign == 1)) {
                            int shift = this.currentAlign == 8 ? freeSpace : freeSpace / 2;

                            for(int lineIndex = firstRowLine; lineIndex <= lastRowLine; ++lineIndex) {
                                this.getLine(lineIndex).x += shift;
                            }

                            if(this.caretLine >= firstRowLine && this.caretLine <= lastRowLine) {
                                this.caretX += shift;
                            }
                        }

                        lastRowLine = -1;
                        firstRowLine = -1;
                        // Rows with no line, such as a second newline, keep rowHeight 0 and add
                        // only their paragraphIndent.
                        y += rowHeight;
                        ++this.lineCount;
                        // below the icon the text uses the full width again
                        if(y >= this.iconY + iconHeight + this.paragraphSpacing) {
                            left = this.paddingLeft;
                            right = this.position - this.paddingTop;
                        }

                        x = left;
                        rowDone = false;
                        rowHeight = 0;
                        this.currentAlign = this.baseAlign;
                    }
                }

                if(!caretFound) {
                    // A caret past every line goes at the x after the last character, on a line
                    // index one past the last line.
                    this.caretX = x;
                    this.caretLine = this.lines.size();
                }

                this.contentHeight = y + this.paddingBottom;
                return;
            }

            this.contentHeight = y + this.paddingBottom;
        } else {
            this.caretX = 0;
        }
    }

    public final void draw(Graphics g, int offsetX, int offsetY) {
        this.drawLines(g, offsetX, offsetY, 0, this.lines.size());
    }

    public final void drawLines(Graphics g, int offsetX, int offsetY, int from, int to) {
        try {
            int clipLeft = g.getClipX();
            int clipTop = g.getClipY();
            int clipRight = clipLeft + g.getClipWidth();
            int clipBottom = clipTop + g.getClipHeight();
            if(this.icon != null) {
                int iconLeft = offsetX + this.iconX;
                int iconTop = offsetY + this.iconY;
                // The icon and each line are drawn only when they overlap the clip rectangle.
                if(iconLeft + this.icon.width >= clipLeft && iconLeft < clipRight && iconTop + this.icon.height >= clipTop && iconTop < clipBottom) {
                    this.icon.setAnchor(iconLeft, iconTop);
                    this.icon.paint(g);
                }
            }

            int count = this.lines.size();
            if(from >= 0 && from < count && to > from) {
                if(to > count) {
                    to = count;
                }

                for(int index = from; index < to; ++index) {
                    Line line = this.getLine(index);
                    int lineX = offsetX + line.x;
                    int lineY = offsetY + line.y;
                    if(lineX + line.width >= clipLeft && lineX < clipRight && lineY + line.height >= clipTop && lineY < clipBottom) {
                        g.setColor(line.color == this.defaultColor?this.highlightColor:line.color);
                        int textWidth = 0;
                        // On the caret line with wrapEnabled and a positive highlightGap, the text
                        // is drawn in two parts with highlightGap pixels between them, matching
                        // the widened caret character in layout. The anchor 20 is Graphics.TOP |
                        // Graphics.LEFT.
                        if(this.wrapEnabled && this.highlightGap > 0 && index == this.caretLine) {
                            this.font.drawSubstring(g, this.text, line.startIndex, this.caret - line.startIndex, lineX, lineY, 20);
                            int afterCaretX = lineX + this.font.substringWidth2(this.text, line.startIndex, this.caret - line.startIndex);
                            afterCaretX += this.highlightGap;
                            this.font.drawSubstring(g, this.text, this.caret, line.endIndex - this.caret, afterCaretX, lineY, 20);
                            textWidth = afterCaretX - lineX + this.font.substringWidth2(this.text, this.caret, line.endIndex - this.caret);
                        } else {
                            this.font.drawSubstring(g, this.text, line.startIndex, line.endIndex - line.startIndex, lineX, lineY, 20);
                            textWidth = this.font.substringWidth2(this.text, line.startIndex, line.endIndex - line.startIndex);
                        }

                        // textWidth is the drawn text width plus any caret gap, so the hyphen
                        // lands right after the text.
                        if(line.hyphenated) {
                            this.font.drawChar(g, '-', lineX + textWidth, lineY, 20);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uppercase letters from А to Я map to lowercase by adding 0x20, e.g. 'Б' to 'б'; Ё lies
     * outside that range and is mapped on its own. Lowercase Cyrillic is returned as is, and all
     * other characters go to Character.toLowerCase.
     */
    public static final char toLowerRu(char c) {
        if ((c >= 'а' && c <= 'я') || c == 'ё') {
            return c;
        }
        if (c >= 'А' && c <= 'Я') {
            return (char) (c + 0x20);
        }
        if (c == 'Ё') {
            return 'ё';
        }
        return Character.toLowerCase(c);
    }
}
