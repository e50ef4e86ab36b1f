/*
 * Lays out one paragraph of book text into lines that fit the layout width, then draws it, its
 * highlight underlines and its selection, and maps a touch point or char index back to a place on
 * screen. splitLines must run first: it builds the Paint that every other method measures and
 * draws with, fills the line list, and updates the shared LayoutInfo with a byte offset and the
 * height left. drawHighlight, drawSelection, findCharAt and findCharAtIndex walk the lines in the
 * same order. Each starts at rect.top plus one scaled content line height and steps by scaled line
 * height plus line gap. Highlights are matched in bytes of charset, counted from the inherited
 * charOffset. Selection and hit tests count chars, including the two U+3000 indent chars.
 */
package com.talsavia.book.reader.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.talsavia.book.reader.selector.Selection;
import com.talsavia.book.util.DimenUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParagraphLayout extends Element {
    
    /**
     * These are the three results of compareRange. drawHighlight tests them with ==, so the values
     * must stay distinct.
     */
    public static int OUT_OF_RANGE;
    public static int IN_RANGE = 1;
    public static int PARTIAL_RANGE = 2;
    
    protected static Pattern INDENT_PATTERN = Pattern.compile("^([\\s|　]+)");
    private boolean fakeBold;
    /**
     * Created only in splitLines, so draw, measuring and hit tests need splitLines to have run
     * first.
     */
    private Paint paint;
    /**
     * Multiplies every line metric and is passed to createPaint, so it must be set before
     * splitLines to reach the paint.
     */
    private float scale = 1f;
    /**
     * One entry per laid-out line, in reading order. splitLines only appends and nothing here
     * clears it.
     */
    private ArrayList<LineItem> lines = new ArrayList<>();
    
    /**
     * OUT_OF_RANGE has no initializer, so it is 0. [a, b] is the line's byte span and [c, d] the
     * highlight span. Disjoint spans give OUT_OF_RANGE. A line lying wholly inside [c, d] gives
     * IN_RANGE. Anything else gives PARTIAL_RANGE. For example a=10, b=20, c=0, d=30 gives
     * IN_RANGE, and a=10, b=20, c=15, d=30 gives PARTIAL_RANGE.
     */
    private static int compareRange(int a, int b, int c, int d) {
        //[a, b]: internal range, [c, d]: external range
        if(a > d || b < c) {
            return OUT_OF_RANGE;
        }
        else if(a >= c && b <= d) {
            return IN_RANGE;
        }
        else {
            return PARTIAL_RANGE;
        }
    }

    @Override
    public float getHeight() {
        // Uses getLineHeight, not content height plus line space. The fit checks in splitLines go
        // through this value, so it decides how many lines fit, whatever spacing draw uses.
        return lines.size() * scale * style.getLineHeight();
    }
    
    public HighlightRects drawHighlight(int highlightStart, int highlightEnd, Canvas canvas, Position pos, RectF rect) {
        
        HighlightRects highlightRects = new HighlightRects();
        
        int lineStart = 0;
        
        float lineHeight = style.getContentLineHeight() * scale;
        float lineGap = style.getLineSpace() * scale;
                
        float offsetX = rect.left;
        float offsetY = rect.top + lineHeight;
        
        // The local copy shadows the field and becomes the running byte position as lines are
        // visited.
        int charOffset = this.charOffset;
        int halfUnderlineHeight = DimenUtil.dpToPx(1.5f);
        Paint underlinePaint = new Paint(paint);
        underlinePaint.setColor(style.getUnderlineColor());
        
        for(int i=0; i<this.getLines().size(); i++) {
            LineItem line = this.getLines().get(i);
            String lineText = line.getText();
            // Moves the line's start back by its indent value. A line whose indent is 0 starts
            // right where the previous one ended.
            lineStart = charOffset - line.getIndent();
            
            int len = 0;
            try {
                len = lineText.getBytes(charset).length;
            } catch (UnsupportedEncodingException e1) {
                len = lineText.length()*2;
            }
            charOffset = lineStart + len;
            
            
            // The line's byte span is compared with the highlight as closed intervals, so a line
            // that only touches highlightEnd still counts as overlapping.
            int range = ParagraphLayout.compareRange(lineStart, charOffset, highlightStart, highlightEnd);
            
            if(range == OUT_OF_RANGE) {
                //do nothing;
            }
            else if(range == IN_RANGE) {
                float indentWidth = 0;
                // The indent is dropped from the text and its width added to the left edge, so the
                // underline starts at the first real char.
                if(lineText.startsWith("\u3000\u3000")) {
                    lineText = lineText.substring(2);
                    indentWidth += paint.measureText("\u3000\u3000");
                }
                float lineLeft = offsetX + indentWidth;

                float textWidth = paint.measureText(lineText);
                
                // The drawn underline is a 1.5 dp band ending at the line's bottom, while the
                // rectangle handed back covers the full line height.
                canvas.drawRect(lineLeft, offsetY-halfUnderlineHeight, lineLeft + textWidth, offsetY, underlinePaint);
                highlightRects.addRect(offsetY - lineHeight, lineLeft, lineLeft + textWidth, offsetY);
            }
            else {
                // For a partial overlap, bytes walks char by char from lineStart. Each char is
                // tested at the byte where it starts.
                int bytes = lineStart;
                char[] lineChars = lineText.toCharArray();
                float w = 0;
                for(int j=0; j<lineChars.length; j++) {
                    float charWidth = paint.measureText(lineChars, j, 1);
                    String str = String.valueOf(lineChars[j]);

                    // Half-open test: a char starting at highlightEnd is not underlined. For
                    // example, highlightStart=15 and highlightEnd=18 over ASCII chars at bytes
                    // 14..19 marks bytes 15, 16 and 17.
                    if(bytes >= highlightStart && bytes < highlightEnd) {
                        // The indent chars are never underlined, but they still advance w and
                        // bytes below.
                        if(!(lineText.startsWith("\u3000\u3000") && "\u3000".equals(str) && j < 2)) {
                            // Each char's band is widened by 2 px on each side, so neighbouring
                            // chars overlap and read as one line.
                            float highlightLeft = offsetX + w - 2;
                            float highlightRight = offsetX + w + charWidth + 2;
                            canvas.drawRect(highlightLeft, offsetY-halfUnderlineHeight, highlightRight, offsetY, underlinePaint);
                            highlightRects.addRect(offsetY - lineHeight, highlightLeft, highlightRight, offsetY);
                        }
                    }

                    w += charWidth;
                    try {
                        bytes += str.getBytes(charset).length;
                    } catch (UnsupportedEncodingException e) {
                        bytes += 2;
                        e.printStackTrace();
                    }

                    
                }
                // Carries the per-char byte total to the next line. With the same charset it
                // equals lineStart + len.
                charOffset = bytes;
            }
            // This step matches findCharAt and drawSelection, so the rectangles line up with hit
            // testing.
            offsetY += lineGap + lineHeight;
        }
        highlightRects.lineHeight = lineHeight;
        return highlightRects;
    }
    
    public Position.SelectionInfo drawSelection(Selection start, Selection end, Canvas canvas, RectF rect) {
        
        // indentBytes sums the indent values of lines begun before the selection's first char.
        // indentAdjust sums those of lines begun while selection runs on through a line break.
        int indentBytes = 0;
        int indentAdjust = 0;
        
        Position.SelectionInfo selectionInfo = new Position.SelectionInfo();
        
        float lineHeight = style.getContentLineHeight() * scale;
        float lineGap = style.getLineSpace() * scale;
                
        float offsetX = rect.left;
        float offsetY = rect.top + lineHeight;

        int startChar = start.getSelection();
        int endChar = end.getSelection();
        
        StringBuilder selectionText = new StringBuilder();
        StringBuilder textBeforeSelection = new StringBuilder();
        
        Paint selectionPaint = new Paint(paint);
        selectionPaint.setColor(style.getSelectorBgColor());
        
        boolean paraFirstLine = true;
        boolean paraBetweenLine = false;
        
        // The char index runs across all lines and includes indent chars, the same count that
        // findCharAt returns.
        int index = 0;
        for(LineItem line : lines) {
            String lineString = line.getText();
            char[] lineChars = lineString.toCharArray();
            float w = 0;
            
            // paraFirstLine stays true until a selected char appears, so every line up to and
            // including the first selected one adds its indent.
            if(paraFirstLine) {
                indentBytes = indentBytes + line.getIndent();
            }
            
            // Set only when the last char of the previous line was selected and was not an indent
            // char.
            if(paraBetweenLine) {
                indentAdjust = indentAdjust + line.getIndent();
            }
            
            for(int j=0; j<lineChars.length; j++) {
                float charWidth = paint.measureText(lineChars, j, 1);
                
                String str = String.valueOf(lineChars[j]);
                
                // Both ends are inclusive, so startChar == endChar selects one char.
                if(index >= startChar && index <= endChar) {
                    
                    selectionText.append(lineChars[j]);
                    paraBetweenLine = true;
                    
                    // An indent char inside the range is added to the text but not painted. It
                    // also ends paraBetweenLine, so that line's indent is not added to
                    // indentAdjust.
                    if(lineString.startsWith("\u3000\u3000") && "\u3000".equals(str) && j < 2) {
                        paraFirstLine = false;
                        paraBetweenLine = false;
                    }
                    else {
                        float highlightLeft = offsetX + w - 2;
                        float highlightRight = offsetX + w + charWidth + 2;
                        // Unlike the highlight underline, the selection fills the full content
                        // line height.
                        canvas.drawRect(highlightLeft, offsetY-lineHeight, highlightRight, offsetY, selectionPaint);
                        paraFirstLine = false;
                    }
                }
                else if(index < startChar) {
                    // Text before the selection is collected only to measure its byte length for
                    // the start offset.
                    textBeforeSelection.append(lineChars[j]);
                    paraFirstLine = true;
                    paraBetweenLine = false;
                }
                else {
                    paraBetweenLine = false;
                }
                w += charWidth;
                index ++;
            }
            offsetY += lineGap + lineHeight;
        }
         
        try {
            // Start byte = paragraph offset + bytes of the unselected prefix − summed indents.
            // Length = bytes of the selected text − indents inside it.
            selectionInfo.start = charOffset;
            selectionInfo.start = selectionInfo.start + textBeforeSelection.toString().getBytes(charset).length;
            selectionInfo.start = selectionInfo.start - indentBytes;
            
            selectionInfo.length = selectionText.toString().getBytes(charset).length;
            selectionInfo.length = selectionInfo.length - indentAdjust;
            selectionInfo.text = selectionText.toString();
        } catch (UnsupportedEncodingException e) {
            // On an unsupported charset the fields set so far keep their values and text is left
            // unset.
            e.printStackTrace();
        }

        return selectionInfo;
    }
    
    @Override
    public Selection findCharAt(RectF rect, float x, float y) {
        
        float lineHeight = style.getContentLineHeight() * scale;
        
        float offsetX = rect.left;
        float offsetY = rect.top + lineHeight;

        // lineGap is scaled like lineHeight, both for the hit rect height and for the line
        // advance, so the hit lines stay on the drawn ones.
        float lineGap = style.getLineSpace() * scale;
        
        Selection selection = new Selection();
        
        int index = 0;
        
        for(LineItem line : lines) {
          String lineText = line.getText();
            char[] lineChars = lineText.toCharArray();
            float w = 0;
            
            for(int j=0; j<lineChars.length; j++) {
                float charWidth = paint.measureText(lineChars, j, 1);
                
                float highlightLeft = offsetX + w;
                
                // The hit rect reaches down through the line gap, so a tap between two lines lands
                // on the line above.
                RectF charRect = new RectF(highlightLeft, offsetY - lineHeight, highlightLeft + charWidth, offsetY + lineGap);
                
                String str = String.valueOf(lineChars[j]);
                
                // Indent chars can't be hit, but they still advance w and index, so the returned
                // index counts them.
                if(lineText.startsWith("\u3000\u3000") && "\u3000".equals(str) && j < 2) {
                }
                else if(charRect.contains(x, y)) {
                    selection.setSelection(index);
                    selection.setSelectionX(charRect.left);
                    selection.setSelectionY(charRect.top);
                    selection.setCharWidth(charWidth);

                    selection.setCharHeight(lineGap + lineHeight);
                    return selection;
                }
                w += charWidth;
                index ++;
            }
            offsetY += lineGap + lineHeight;
        }
        // When no char contains the point, a fresh Selection with nothing set is returned.
        return selection;
    }
    
    /**
     * Worked example with lines "abcde" and "fghij". charIndex=7 skips line one (index 5), then in
     * line two lineStart=5 and the column is 2: from=true gives 'h', from=false gives 'g'. For
     * charIndex=5, from=false returns 'e' at the end of line one, while from=true finds no column
     * 5 there and returns 'f' at the start of line two.
     */
    public Selection findCharAtIndex(RectF rect, int charIndex, boolean from) {
        
        float lineHeight = style.getContentLineHeight() * scale;
        float offsetX = rect.left;
        float offsetY = rect.top + lineHeight;
        float lineGap = style.getLineSpace() * scale;
        
        Selection selection = new Selection();
        int index = 0;
        
        for(LineItem line : lines) {
            String lineText = line.getText();
            // index becomes the cumulative char count through the end of this line. Lines ending
            // before charIndex are skipped; every line moves offsetY down.
            index = index + lineText.length();
            if(index >= charIndex) {
                int lineStart = index - lineText.length();
                char[] lineChars = lineText.toCharArray();
                float w = 0;
                
                for(int j=0; j<lineChars.length; j++) {
                    float charWidth = paint.measureText(lineChars, j, 1);
                    float highlightLeft = offsetX + w;
                    RectF charRect = new RectF(highlightLeft, offsetY - lineHeight, highlightLeft + charWidth, offsetY + lineGap);
                    String str = String.valueOf(lineChars[j]);
                    
                    boolean found = false;
                    
                    if(lineText.startsWith("\u3000\u3000") && "\u3000".equals(str) && j < 2) {
                    }
                    else {
                      // With from set, the match is at column j; otherwise it is at j + 1, the
                      // position just after the char. Columns count from the line's start.
                      if(index >= charIndex && charIndex - lineStart == (from ? j : j + 1)) {
                        found = true;
                      }
                      else if(charIndex == lineStart+j) {
                        found = true;
                      }
                      
                      if(found) {
                        selection.setSelection(charIndex);
                        selection.setSelectionX(charRect.left);
                        selection.setSelectionY(charRect.top);
                        selection.setCharWidth(charWidth);
                        selection.setCharHeight(lineGap + lineHeight);
                        return selection;
                      }
                    }
                    w += charWidth;
                }
            }
            offsetY += lineGap + lineHeight;
        }
        // A charIndex that falls on an indent char, or lies past the last line, returns an empty
        // Selection.
        return selection;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
    
    @Override
    public void draw(float offsetX, float offsetY, Canvas canvas) {
        float lineHeight = style.getContentLineHeight();
        float lineGap = style.getLineSpace();

        // This changes the shared paint's colour, which the highlight and selection paints then
        // copy.
        style.applyContentColor(paint);
        int baseLine = style.getBaselineOffset();

        // Content height plus line space, scaled, the same step the hit-test methods use.
        float spacing = (lineGap + lineHeight) * scale;
            
        for(LineItem line : lines) {
            // offsetY is treated as the line's bottom. The baseline offset lifts the text from it.
            canvas.drawText(line.getText(), offsetX, offsetY - baseLine, paint);
            offsetY += spacing;
        }
    }
    
    public void splitLines(String text, LayoutInfo info, int startOffset, int byteLength) {
        
        paint = style.createPaint(scale, fakeBold);
        
        // The end byte of the paragraph. The branches below pull it back when text does not fit.
        info.remaining = startOffset + byteLength;
        
        int lineBreakLen = 0;
        try {
            // Only one kind of break is stripped: CRLF if present, otherwise LF. lineBreakLen
            // keeps its byte size for the remaining-offset math.
            if(text.lastIndexOf("\r\n") != -1) {
                lineBreakLen = "\r\n".getBytes(charset).length;
                text = text.replaceAll("\r\n", "");
            }
            else if(text.lastIndexOf("\n") != -1) {
                lineBreakLen = "\n".getBytes(charset).length;
                text = text.replaceAll("\n", "");
            }
        } catch (UnsupportedEncodingException e) {
            lineBreakLen = 0;
        }
        
        int indentAdjust = 0;
        
        // indentAdjust = source indent bytes − bytes of the two U+3000. For example, under UTF-8
        // four ASCII spaces give 4 − 6 = −2. With no indent, two U+3000 are added and it becomes
        // −6.
        if(info.indent) {
            Matcher matcher = INDENT_PATTERN.matcher(text);
            if (matcher.find()) {
                String indentStr = matcher.group(0);
                text = text.replaceFirst(indentStr, "\u3000\u3000");
                
                try {
                    indentAdjust = indentStr.getBytes(charset).length - "\u3000\u3000".getBytes(charset).length;
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            }
            else {
                text = "\u3000\u3000" + text;
                
                try {
                    indentAdjust = 0 - "\u3000\u3000".getBytes(charset).length;
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                
            }
        }
        
        char[] chars = text.toCharArray();
        int length = chars.length;
        // This is the minimum room one more line needs.
        int minLineHeight = (int) (scale * style.getContentLineHeight());
        
        // true when the paragraph did not fit completely into the available height
        boolean hasMoreLine = false;
        
        if(info.wrap) {
            
            for(int i=0; i<length; ) {
                
                // Lines are added while the height left, after the lines so far, still holds one
                // content line.
                if(info.availableHeight - getHeight() >= minLineHeight) {
                    // breakText returns how many chars from i fit in the layout width, and that
                    // many become the next line.
                    int charCount = paint.breakText(chars, i, length - i, style.getLayoutWidth(), null);
                    String str = new String(chars, i, charCount);
                    
                    LineItem line = new LineItem();
                    line.setText(str);
                    
                    if(i == 0) {
                        // Only the first line carries an indent. Its value is -indentAdjust -
                        // byteLength, which lets drawHighlight recover the original start byte.
                        line.setIndent(0 - indentAdjust - byteLength);
                    }
                    lines.add(line);
                    i += charCount;
                }
                else {
                    // If not even the first line fits, remaining becomes 0.
                    if(i == 0) {
                        info.remaining = 0;
                    }
                    else {
                        // Otherwise the unplaced text and the line break are subtracted. For
                        // example, 1000 + 200 = 1200, minus 50 + 1, gives 1149.
                        String remainingStr = new String(chars, i, length - i);
                        
                        try {
                            info.remaining -= (remainingStr.getBytes(charset).length + lineBreakLen);
                            
                        } catch (UnsupportedEncodingException e) {
                            
                        }
                    }
                    hasMoreLine = true;
                    break;
                }
            }
        }
        else {
            for(int i=0; i<length; ) {
                int charCount = paint.breakText(chars, i, length - i, style.getLayoutWidth(), null);
                String str = new String(chars, i, charCount);
                LineItem line = new LineItem();
                line.setText(str);
                lines.add(line);
                i += charCount;
            }
        
            // The last line only needs its content height. For example, with availableHeight=100,
            // line height 30, content 24 and scale 1: 3 lines need 84 and fit, 4 need 114 and
            // don't.
            if((lines.size() - 1) * scale * style.getLineHeight() + minLineHeight > info.availableHeight) {
                // When lines are dropped, remaining first falls back to startOffset, then drops
                // further by each removed line's bytes.
                info.remaining -= byteLength;
            }
            
            // drop leading lines until the rest fits
            while((lines.size() - 1) * scale * style.getLineHeight() + minLineHeight > info.availableHeight) {
                
                try {
                    LineItem remove = lines.get(0);
                    // On the first removal only, indentAdjust converts the line's bytes back to
                    // the source indent's width. It is then zeroed so later lines are counted as
                    // they are.
                    info.remaining-=(remove.getText().getBytes(charset).length + indentAdjust);
                    lines.remove(0);
                    indentAdjust = 0;
                    
                } catch (UnsupportedEncodingException e) {
                    
                }
                hasMoreLine = true;
                
                // With every line removed, remaining is reset to 0 and the loop stops.
                if(lines.size() == 0) {
                    info.remaining = 0;
                    break;
                }
            }
            
        }
        // When text was left out, the height is spent in full, so this paragraph uses up the
        // remaining space.
        info.availableHeight = hasMoreLine ? 0 : info.availableHeight - getHeight();
    }
    
    public void setFakeBold(boolean fakeBold) {
        this.fakeBold = fakeBold;
    }
    
    public ArrayList<LineItem> getLines() {
        return lines;
    }

    /**
     * Counts chars, indent chars included, the unit used by findCharAt and findCharAtIndex.
     */
    public int getCharCount() {
        
        int charCount = 0;
        
        for(LineItem line : lines) {
            String lineText = line.getText();
            charCount += lineText.length();
        }
        
        return charCount;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if(lines != null) {
            builder.append("[lines]:{");
            
            for(LineItem line:lines) {
                builder.append("\n");
                builder.append("content:");
                builder.append(line.getText());
            }
            
            builder.append("}");
        }
        return builder.toString();
    }
}
