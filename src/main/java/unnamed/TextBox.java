/*
 * Shows a message in a box that slides in, reveals characters one at a time, pages on a confirm
 * key and slides out. show counts printable characters, loads an optional face, lays out the grid
 * and starts the slide-in; tick drives sliding and typing, paint draws the frame and revealed
 * text, and onKey completes, turns or closes a page. state is static, so all boxes share it: 1 and
 * 3 slide in, 0 is open, 2 and 4 slide out, and 5 follows a slide-out. paint must run between
 * ticks and key presses, since it recomputes drawnCount for tick and readIndex for onKey.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextBox {
    private int originX;
    private int boxWidth;
    private int boxHeight;
    private boolean finished;
    public static byte state;
    /**
     * Set to 1 by show. On closing, mode 1 slides the box out through state 2 and mode 3 through
     * state 4.
     */
    private byte mode;
    private byte slideStep;
    /**
     * Pixel offset of the frame at each slideStep, from 50 at step 0 down to 0 at step 15.
     */
    private byte[] slideOffsets;
    private String text;
    public static final Font bodyFont;
    public static final Font mediumFont;
    private int lineSpacing;
    /**
     * Raw length of text, including the '$' colour codes.
     */
    private int textLength;
    /**
     * Raw index into text, counting colour codes. After paint it sits one past the last character
     * it consumed.
     */
    private int readIndex;
    /**
     * Printable characters in the whole message. typedChars counts those on earlier pages and
     * shownChars those revealed on this page, so shownChars + typedChars == totalChars means the
     * end is on screen.
     */
    private int totalChars;
    private int typedChars;
    /**
     * Cells per page, cols times rows, computed by layout.
     */
    private int capacity;
    private int shownChars;
    /**
     * Set by tick once the page is filled or the message ends. A key press then turns the page or
     * closes the box instead of filling the page.
     */
    private boolean pageFull;
    /**
     * Typing delay: in state 0, tick reveals one character every fifth call.
     */
    private byte tickCounter;
    private byte padding;
    private int textColor;
    private int defaultColor;
    /**
     * Top of the frame. show sets it to 0, and paint adds or subtracts the slide offset.
     */
    private int textOffset;
    private int faceX;
    private Sprite faceSprite;
    private int faceWidth;
    private byte slideSpeed;
    private byte slideDirection;
    private int cols;
    private int rows;
    private int lineOffset;
    /**
     * Raw index in text where the current page begins.
     */
    private int textStart;
    private int x;
    private int y;
    private Font currentFont;
    private int charWidth;
    /**
     * Characters drawn by the last state-0 paint. tick compares it with capacity and with the
     * characters left.
     */
    private int drawnCount;
    private int faceIndex;

    public TextBox() {
        this.finished = false;
        this.mode = 0;
        this.slideStep = 0;
        this.slideOffsets = new byte[]{50, 40, 31, 23, 15, 10, 8, 6, 4, 3, 2, 1, 1, 1, 0, 0};
        this.text = null;
        this.charWidth = 0;
        this.lineOffset = 0;
        this.lineSpacing = 2;
        this.textStart = 0;
        this.textLength = 0;
        this.readIndex = 0;
        this.totalChars = 0;
        this.typedChars = 0;
        this.capacity = 0;
        this.shownChars = 0;
        this.drawnCount = 0;
        this.pageFull = false;
        this.tickCounter = 0;
        this.padding = 10;
        this.textColor = 16777215;
        this.defaultColor = 16777215;
        this.faceIndex = 0;
        this.faceX = 0;
        this.faceWidth = 0;
        this.slideSpeed = 20;
        this.slideDirection = 0;
    }

    /**
     * Acts only in state 0 and only on the listed keys; other keys and states do nothing. A press
     * ends the message, turns to the next page, or fills the current page at once.
     */
    public final void onKey(final int keyCode) {
        switch (keyCode) {
            case -5:
            case -2:
            case Canvas.KEY_NUM5: {
                if (TextBox.state == 0) {
                    if (this.pageFull) {
                        if (this.shownChars + this.typedChars == this.totalChars) {
                            // whole text shown: reset and close the box
                            this.readIndex = 0;
                            this.textStart = 0;
                            this.shownChars = 0;
                            this.capacity = 0;
                            this.totalChars = 0;
                            this.typedChars = 0;
                            this.textLength = 0;
                            this.tickCounter = 0;
                            this.textColor = 16777215;
                            this.defaultColor = 16777215;
                            this.text = null;
                            this.pageFull = false;
                            this.drawnCount = 0;
                            // Closing picks the slide-out by mode. For mode 1, slideSpeed gets the
                            // sign that moves the face back off its own side.
                            switch (this.mode) {
                                case 1: {
                                    TextBox.state = 2;
                                    if (this.slideDirection < 0) {
                                        this.slideSpeed = -20;
                                        break;
                                    }
                                    this.slideSpeed = 20;
                                    break;
                                }
                                case 3: {
                                    TextBox.state = 4;
                                }
                            }
                        }
                        else {
                            // next page
                            // paint() left readIndex after the last drawn character, so the next
                            // page starts there. The current colour carries over to it.
                            this.typedChars = this.shownChars + this.typedChars;
                            // For example, with capacity 40 and a 100-character message, turning
                            // the first full page makes typedChars 40, and the second turn makes
                            // it 80.
                            this.shownChars = 0;
                            this.textStart = this.readIndex;
                            this.tickCounter = 0;
                            this.pageFull = false;
                            this.defaultColor = this.textColor;
                        }
                    }
                    else if (this.capacity < this.totalChars) {
                        // Fills the page at once. For example, capacity 40, totalChars 100 and
                        // typedChars 80 give shownChars 20, the rest of the message. tick sees the
                        // page as full after the next paint, and the following press then closes
                        // the box.
                        if (this.shownChars < this.capacity) {
                            if (this.typedChars + this.capacity < this.totalChars) {
                                this.shownChars = this.capacity;
                            }
                            else {
                                this.shownChars = this.totalChars - this.typedChars;
                            }
                        }
                    }
                    else {
                        // A message that fits on one page is revealed whole.
                        this.shownChars = this.totalChars;
                    }
                }
                break;
            }
        }
    }

    /**
     * Draws the frame for the current state. In state 0 it then draws the first shownChars
     * printable characters starting from textStart.
     */
    public final void paint(final Graphics g) {
        g.setFont(TextBox.bodyFont);
        switch (TextBox.state) {
            case 0: {
                this.drawFrame(g, this.originX, this.textOffset);
                break;
            }
            case 1:
            case 2: {
                // While sliding in or out, the frame is drawn slideOffsets[slideStep] pixels above
                // its place in states 1 and 2, and below it in states 3 and 4.
                this.drawFrame(g, this.originX, this.textOffset - this.slideOffsets[this.slideStep]);
                break;
            }
            case 3:
            case 4: {
                this.drawFrame(g, this.originX, this.textOffset + this.slideOffsets[this.slideStep]);
                break;
            }
        }
        if (TextBox.state == 0) {
            g.setColor(this.defaultColor);
            int line = 0;
            int col = 0;
            this.drawnCount = 0;
            // Colour restarts from defaultColor, the colour in force when the page began, so
            // colour codes earlier on the page are applied again on each redraw.
            this.readIndex = this.textStart;
            int idx = 0;
            while (idx < this.shownChars) {
                char ch;
                // A '$' must be followed by another character. Letters other than a to d are
                // skipped without changing the colour.
                if ((ch = this.text.charAt(this.readIndex)) == '$') {
                    // '$' followed by a letter switches the text colour
                    ++this.readIndex;
                    ch = this.text.charAt(this.readIndex);
                    switch (ch) {
                        case 'a': {
                            this.textColor = 15454720;
                            break;
                        }
                        case 'b': {
                            this.textColor = 263172;
                            break;
                        }
                        case 'c': {
                            this.textColor = -1;
                            break;
                        }
                        case 'd': {
                            this.textColor = 16710651;
                            break;
                        }
                    }
                    g.setColor(this.textColor);
                }
                else {
                    // Lines are charWidth plus lineSpacing apart.
                    // Rows are not checked here because shownChars stays within capacity.
                    g.drawChar(ch, col * this.charWidth + this.x, line * (this.charWidth + this.lineSpacing) + this.y, Graphics.TOP | Graphics.LEFT);
                    ++idx;
                    ++this.drawnCount;
                    if (col < this.cols - 1) {
                        ++col;
                    }
                    else {
                        col = 0;
                        ++line;
                    }
                }
                // This increment also steps past the colour code letter, so after the loop
                // readIndex points at the first character not yet drawn.
                ++this.readIndex;
            }
        }
    }

    /**
     * Advances one step per call: the slide index while moving in or out, or the typing while
     * open.
     */
    public final void tick(final int tickCount) {
        switch (TextBox.state) {
            case 1: {
                if (this.faceSprite != null) {
                    // The face is held at frame 0 here while sliding and in state 0 while a page
                    // is full. Since paint advances it each frame, its animation only runs on
                    // while characters are being revealed.
                    this.faceSprite.setFrame(0);
                }
                ++this.slideStep;
                // slideStep is a byte. It stops at the last entry, 15, and the box then counts as
                // shown.
                if (this.slideStep > this.slideOffsets.length - 1) {
                    this.slideStep = (byte)(this.slideOffsets.length - 1);
                    TextBox.state = 0;
                    break;
                }
                break;
            }
            case 2: {
                if (this.faceSprite != null) {
                    this.faceSprite.setFrame(0);
                }
                // Slide-out walks the same table back to step 0, so the frame ends 50 pixels off
                // its place. In state 5 it is no longer drawn, as paint has no case for that
                // state.
                --this.slideStep;
                if (this.slideStep < 0) {
                    this.slideStep = 0;
                    TextBox.state = 5;
                    break;
                }
                break;
            }
            case 3: {
                ++this.slideStep;
                if (this.slideStep > this.slideOffsets.length - 1) {
                    this.slideStep = (byte)(this.slideOffsets.length - 1);
                    TextBox.state = 0;
                    break;
                }
                break;
            }
            case 4: {
                --this.slideStep;
                if (this.slideStep < 0) {
                    this.slideStep = 0;
                    TextBox.state = 5;
                    break;
                }
                break;
            }
            case 0: {
                // tickCounter is compared before it is incremented, so calls made while it is 0 to
                // 3 only count. The fifth call goes on and resets it, giving one character per
                // five ticks.
                if (this.tickCounter++ <= 3) {
                    break;
                }
                // drawnCount comes from the last paint, so the page is marked full on the first
                // tick after the paint that drew its last character.
                if (this.drawnCount >= this.capacity) {
                    this.pageFull = true;
                }
                if (this.drawnCount + this.typedChars >= this.totalChars) {
                    this.pageFull = true;
                }
                if (this.pageFull) {
                    if (this.faceSprite != null) {
                        this.faceSprite.setFrame(0);
                    }
                    break;
                }
                // Messages longer than a page stop at the page size or at the message end; a
                // message that fits stops at totalChars.
                if (this.capacity < this.totalChars) {
                    if (this.shownChars < this.capacity && this.typedChars + this.shownChars < this.totalChars) {
                        ++this.shownChars;
                    }
                }
                else if (this.shownChars < this.totalChars) {
                    ++this.shownChars;
                }
                this.tickCounter = 0;
                break;
            }
        }
    }

    public static int getState() {
        return TextBox.state;
    }

    /**
     * Sets up a new message and starts the slide-in by setting state 1 and mode 1. The grid is
     * laid out in an 80-pixel-tall area that starts padding pixels below 0.
     */
    public final void show(final Font font, final String message, final int face, final Image image, final int left, final int top, final int width, final int height) {
        this.originX = left;
        this.textOffset = 0;
        this.boxWidth = width;
        this.boxHeight = 80;
        System.out.println(message);
        this.currentFont = font;
        // The width of the CJK character U+56FD is the cell width for columns; rows use it plus
        // lineSpacing.
        this.charWidth = this.currentFont.charWidth('\u56fd');
        this.text = message;
        int totalChars = 0;
        int index = 0;
        // message must not be empty, because index 0 is read before the length is checked.
        this.textLength = message.length();
        // '$' and the colour code letter after it are not counted as printable
        do {
            final char c = message.charAt(index);
            boolean skip;
            switch (c) {
                // This ++ and the one at the loop end together step over both '$' and its code
                // letter. For example, "ab$ac" has length 5 but counts 3 printable characters.
                case '$': {
                    ++index;
                    skip = true;
                    break;
                }
                default: {
                    skip = false;
                    break;
                }
            }
            if (!skip) {
                ++totalChars;
            }
            ++index;
        } while (index < this.textLength);
        this.totalChars = totalChars;
        System.out.println(new StringBuffer().append("txtDrawCharMax: ").append(this.totalChars).toString());
        this.faceIndex = face;
        // Any face index other than -1 must index FaceImages.faces. Its sprite definition is
        // loaded from /image/face_<index>.sprite.
        if (face != -1) {
            this.faceSprite = new Sprite(new StringBuffer().append("/image/face_").append(this.faceIndex).append(".sprite").toString(), FaceImages.faces[this.faceIndex]);
        }
        else {
            this.faceSprite = null;
        }
        if (this.faceSprite != null) {
            // Faces on both sides use the right frame's width for the face column.
            this.faceWidth = FaceImages.rightFrame.getWidth();
            FaceImages.rightFrame.getHeight();
        }
        else {
            this.faceWidth = 0;
        }
        // Faces 1 and up sit on the right and slide in leftwards from beyond the box. Face 0 and
        // below, including no face, take the left-side settings.
        if (face >= 1) {
            this.faceX = left + width + this.faceWidth;
            this.slideSpeed = -20;
            this.slideDirection = 1;
        }
        else {
            this.faceX = left - this.faceWidth;
            this.slideSpeed = 20;
            this.slideDirection = -1;
        }
        if (face < 0) {
            // With no face the text uses the full width inside the padding, face 0 shifts it right
            // past the face, and a right face only narrows it. For example, width 240, padding 10
            // and faceWidth 60 give face 0 an area at left + 70 that is 160 wide and 60 tall.
            this.layout(left + this.padding, 0 + this.padding, width - (this.padding << 1), 80 - (this.padding << 1));
        }
        else if (face < 1) {
            this.layout(left + this.padding + this.faceWidth, 0 + this.padding, width - (this.padding << 1) - this.faceWidth, 80 - (this.padding << 1));
        }
        else {
            this.layout(left + this.padding, 0 + this.padding, width - (this.padding << 1) - this.faceWidth, 80 - (this.padding << 1));
        }
        TextBox.state = 1;
        this.mode = 1;
    }

    /**
     * Fits a grid of whole cells into the area and centres the leftover space. For example, a 160
     * by 60 area with charWidth 12 gives 13 columns shifted 2 pixels right and 4 rows of 14 pixels
     * shifted 0 down, so capacity is 52.
     */
    private void layout(final int x, final int y, final int w, final int h) {
        this.x = x;
        this.y = y;
        this.cols = w / this.charWidth;
        this.x += w % this.charWidth / 2;
        this.rows = h / (this.charWidth + this.lineSpacing);
        this.y += h % this.charWidth / 2;
        this.capacity = this.cols * this.rows;
    }

    /**
     * Paints bands over the full screen width starting at left: 4-pixel edges at top and top + 93,
     * 6-pixel strips inside them, and a 77-pixel body from top + 10, 97 pixels in all. With a
     * face, it also moves faceX and draws the face frame and sprite.
     */
    private void drawFrame(final Graphics g, final int left, final int top) {
        g.setColor(989463);
        g.fillRect(left, top, ScreenConfig.screenWidth, 4);
        g.fillRect(left, top + 93, ScreenConfig.screenWidth, 4);
        g.setColor(12353);
        g.fillRect(left, top + 4, ScreenConfig.screenWidth, 6);
        g.fillRect(left, top + 87, ScreenConfig.screenWidth, 6);
        g.setColor(18785);
        g.fillRect(left, top + 10, ScreenConfig.screenWidth, 77);
        if (this.faceSprite != null) {
            // faceX moves by slideSpeed on each paint while slideSpeed shrinks by 1 toward plus or
            // minus 1. It is clamped at the open position (0 or boxWidth) while sliding in and at
            // the hidden one while sliding out, and it snaps open in state 0.
            switch (TextBox.state) {
                case 1: {
                    if (this.slideDirection < 0) {
                        this.faceX += this.slideSpeed;
                        if (this.slideSpeed > 1) {
                            --this.slideSpeed;
                        }
                        if (this.faceX > 0) {
                            this.faceX = 0;
                            this.slideSpeed = 0;
                            break;
                        }
                        break;
                    }
                    else {
                        this.faceX += this.slideSpeed;
                        if (this.slideSpeed < -1) {
                            ++this.slideSpeed;
                        }
                        if (this.faceX < this.boxWidth) {
                            this.faceX = this.boxWidth;
                            this.slideSpeed = 0;
                            break;
                        }
                        break;
                    }
                }
                case 2: {
                    if (this.slideDirection < 0) {
                        this.faceX += this.slideSpeed;
                        if (this.slideSpeed < -1) {
                            ++this.slideSpeed;
                        }
                        if (this.faceX < -this.faceWidth) {
                            this.faceX = -this.faceWidth;
                            this.slideSpeed = 0;
                            break;
                        }
                        break;
                    }
                    else {
                        this.faceX += this.slideSpeed;
                        if (this.slideSpeed > 1) {
                            --this.slideSpeed;
                        }
                        if (this.faceX > this.boxWidth + this.faceWidth) {
                            this.faceX = this.boxWidth + this.faceWidth;
                            this.slideSpeed = 0;
                            break;
                        }
                        break;
                    }
                }
                case 0: {
                    if (this.slideDirection < 0) {
                        this.faceX = 0;
                        break;
                    }
                    this.faceX = this.boxWidth;
                    break;
                }
            }
            if (this.slideDirection < 0) {
                g.drawImage(FaceImages.leftFrame, left, top, Graphics.TOP | Graphics.LEFT);
                // The face is drawn at a fixed place by its frame, 3 pixels in and 99 below top,
                // and advances one frame per paint.
                this.faceSprite.paint(g, left + 3, top + 99);
                this.faceSprite.nextFrame();
            }
            else {
                // The right frame ends at the screen edge.
                g.drawImage(FaceImages.rightFrame, ScreenConfig.screenWidth, top, Graphics.TOP | Graphics.RIGHT);
                this.faceSprite.paint(g, ScreenConfig.screenWidth - 3, top + 99);
                this.faceSprite.nextFrame();
            }
        }
    }

    static {
        // state starts at 0 when the class loads, so getState returns 0 before any show.
        TextBox.state = 0;
        bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    }
}
