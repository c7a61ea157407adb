/*
 * Lays text out in one of two modes. setTextArea and paginate split a string into pages that draw
 * and drawPage show and nextPage and prevPage step through. wrapScrollText splits it into
 * pixel-wrapped lines that drawScroll moves upward and fades until isFinished turns true. Both
 * modes use charWidth, the width of one CJK glyph, with charWidth+2 as the row pitch. Both write
 * the shared visibleRows, so the mode set last decides it. The static instance is the one object
 * shared by callers such as LoadingScreen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 滚动文本工具类，支持分页滚动显示（用于对话框、剧情等）
public final class ScrollText {
    // 当前页索引和总页数
    public int pageIndex;
    public int pageCount;
    private Vector pageTexts = new Vector();
    private Font font;
    // 单个汉字宽度
    public int charWidth;
    private char newlineChar = '\n';
    // 可见行数
    private int visibleRows;
    // 每行最大字符数
    private int charsPerLine;
    // 左右边距
    private int leftPad;
    private int topPad;
    /**
     * Cursor into text used only while paginate runs; pageStart and pageEnd bound the page being
     * cut.
     */
    private int textPos = 0;
    private int pageStart = 0;
    private int pageEnd = 0;
    private String text;
    private String currentPage;
    private int textColor = 0xffffff;
    private int drawX;
    private int drawY;
    public static ScrollText instance = new ScrollText();
    /**
     * Scroll-mode state: set by wrapScrollText and advanced by drawScroll.
     */
    private String[] scrollLines;
    private int firstRow = 0;
    private int scrollY = 0;
    /**
     * Extra downward pixel offset that is counted down before scrolling starts.
     */
    private int pauseTicks = 0;
    /**
     * Gray level of each scroll line, kept within 0 to 250 by drawScroll.
     */
    private int[] lineGray;
    private boolean finished = false;
    private int areaX;
    private int areaY;
    private int areaWidth;
    private int areaHeight;
    // 首页实际占用的行数
    public int currentRow = 0;

    public ScrollText() {
		// The width of one CJK glyph is used as the column width, and
		// that width plus 2 as the row pitch.
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        charWidth = font.charWidth('国');
	}

    public final void setTextArea(String s, int x, int y, int w, int h) {
        drawX = x;
        drawY = y;
        paginate(s, w, h);
    }

    // 自动换行并设置滚动区域
    public final void wrapScrollText(String s, int x, int y, int w, int h) {
        finished = false;
        // The scroll area is fixed at (20,129) and 140 px high; only w comes from the caller.
        areaX = 20;
        areaY = 129;
        areaWidth = w;
        areaHeight = 140;
        Vector tempLines = new Vector();
        StringBuffer lineBuffer = new StringBuffer();
        int lineStart = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == newlineChar) {
                tempLines.addElement(lineBuffer.toString());
                lineStart = i + 1;
                lineBuffer.delete(0, lineBuffer.length());
            } else {
                // Breaks the line before character i when the line so far plus one full charWidth
                // would be wider than areaWidth.
                if (font.substringWidth(s, lineStart, i - lineStart) + charWidth > areaWidth) {
                    tempLines.addElement(lineBuffer.toString());
                    lineStart = i;
                    lineBuffer.delete(0, lineBuffer.length());
                }
                lineBuffer.append(s.charAt(i));
            }
        }
        if (lineBuffer.length() != 0) {
            tempLines.addElement(lineBuffer.toString());
        }
        scrollLines = new String[tempLines.size()];
        for (int i = 0; i < tempLines.size(); i++) {
            scrollLines[i] = (String)tempLines.elementAt(i);
        }
        // One row more than fits in 140 px, so a row that has scrolled partly in is still drawn;
        // with charWidth 12 this gives 140/14+1 = 11.
        visibleRows = 140 / (charWidth + 2) + 1;
        firstRow = 0;
        scrollY = 0;
        // Lines start 140 px lower, below the area, and rise into view as drawScroll counts this
        // down.
        pauseTicks = 140;
        lineGray = new int[scrollLines.length];
        for (int i = 0; i < lineGray.length; i++) {
            lineGray[i] = 150;
        }
    }

    // 分页算法：将长文本切割为多页显示
    public final void paginate(String text, int width, int height) {
        pageTexts.removeAllElements();
        pageIndex = 0;
        pageCount = 0;
        this.text = text;
        textPos = 0;
        pageStart = 0;
        pageEnd = 0;
        // Example: width 208 and charWidth 12 give 17 columns and leftPad (208-204)/2 = 2; height
        // 200 gives 200/14 = 14 rows and topPad (200-196)/2 = 2.
        charsPerLine = width / charWidth;
        leftPad = (width - charsPerLine * charWidth) / 2;
        visibleRows = height / (charWidth + 2);
        topPad = (height - (charWidth + 2) * visibleRows) / 2;
        // Ends only when textPos reaches the text length, so width and height must allow at least
        // one row and one column; empty text yields one empty page.
        while (true) {
            pageStart = textPos;
            for (int row = 0; row < visibleRows; row++) {
                for (int col = 0; col < charsPerLine; col++) {
                    if (textPos >= this.text.length()) {
                        break;
                    }
                    // A newline is consumed and ends its row early; a full row without one runs
                    // straight on into the next row.
                    if (this.text.charAt(textPos) == newlineChar) {
                        textPos++;
                        break;
                    }
                    textPos++;
                }
            }
            pageEnd = textPos;
            // textPos is where the next page starts, so the page ends just before it.
            pageTexts.addElement(new String(this.text.substring(pageStart, pageEnd)));
            // pageCount counts only the pages before the final one, so it is the last valid index
            // into pageTexts.
            if (textPos == this.text.length()) {
                currentPage = (String)pageTexts.elementAt(0);
                computeRow();
                return;
            }
            pageCount++;
        }
    }

    // 计算当前行数
    private void computeRow() {
        // currentRow ends as one more than the last row of page 0 that holds a drawn character;
        // rows with only a newline don't raise it.
        int idx = 0;
        for (int row = 0; row < visibleRows; row++) {
            for (int col = 0; col < charsPerLine; col++) {
                if (idx < currentPage.length()) {
                    if (currentPage.charAt(idx) == newlineChar) {
                        idx++;
                        break;
                    }
                    currentRow = row + 1;
                    idx++;
                }
            }
        }
    }

    public final void draw(Graphics g) {
        drawPage(g, drawX, drawY);
    }

    public final void drawPage(Graphics g, int x, int y) {
        g.setColor(textColor);
        g.setFont(font);
        int idx = 0;
        // Walks the page the same way paginate does, so each character lands on the row paginate
        // counted for it.
        for (int row = 0; row < visibleRows; row++) {
            for (int col = 0; col < charsPerLine; col++) {
                if (idx < currentPage.length()) {
                    if (currentPage.charAt(idx) == newlineChar) {
                        idx++;
                        break;
                    }
                    g.drawChar(currentPage.charAt(idx), x + leftPad + col * charWidth, y + topPad + row * (charWidth + 2), Graphics.TOP | Graphics.LEFT);
                    idx++;
                }
            }
        }
    }

    // 滚动渲染
    public final void drawScroll(Graphics g) {
        int clipX = areaX;
        int clipY = areaY;
        g.setFont(font);
        g.setClip(clipX, clipY, areaWidth, areaHeight);
        for (int row = 0; row < visibleRows; row++) {
            if (row + firstRow < scrollLines.length) {
                // The RGB values are equal, so lineGray is a gray level.
                g.setColor(lineGray[row + firstRow], lineGray[row + firstRow], lineGray[row + firstRow]);
                g.drawString(scrollLines[row + firstRow], clipX, clipY + (2 + charWidth) * row + scrollY + pauseTicks, Graphics.TOP | Graphics.LEFT);
                // 2 + charWidth << 1 is (2+charWidth)*2 because + binds tighter than <<. With
                // charWidth 12, lines in the top 28 px fade by 10 per call down to 0, lines above
                // the bottom row brighten by 25 up to 250, and the bottom row keeps its gray.
                if (clipY + (2 + charWidth) * row + scrollY + pauseTicks < clipY + (2 + charWidth << 1)) {
                    lineGray[row + firstRow] -= 10;
                    if (lineGray[row + firstRow] < 0) {
                        lineGray[row + firstRow] = 0;
                    }
                } else if (clipY + (2 + charWidth) * row + scrollY + pauseTicks < clipY + areaHeight - (2 + charWidth)) {
                    lineGray[row + firstRow] += 25;
                    if (lineGray[row + firstRow] > 250) {
                        lineGray[row + firstRow] = 250;
                    }
                }
            }
        }
        // On even frames, pauseTicks first drains to 0. Then scrollY moves up 1 px at a time until
        // one row pitch has passed, when it resets and firstRow advances. Once firstRow passes the
        // last line, finished is set.
        if (MathUtil.frameCounter % 2 == 0) {
            if (pauseTicks > 0) {
                pauseTicks--;
            } else if (firstRow < scrollLines.length) {
                if (scrollY > -(2 + charWidth)) {
                    scrollY--;
                } else {
                    scrollY = 0;
                    firstRow++;
                }
            } else {
                finished = true;
            }
        }
        // Restores the full-screen clip for later drawing.
        g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
    }

    public final void nextPage() {
        // Keeps pageIndex within 0..pageCount, the last valid index into pageTexts.
        if (pageIndex < pageCount) {
            pageIndex++;
            currentPage = (String)pageTexts.elementAt(pageIndex);
        }
    }

    public final void prevPage() {
        if (pageIndex > 0) {
            pageIndex--;
            currentPage = (String)pageTexts.elementAt(pageIndex);
        }
    }

    public final boolean isFinished() {
        return finished;
    }
}
