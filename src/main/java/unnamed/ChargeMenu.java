/*
 * Runs a four-item SMS purchase menu. paint draws the screen chosen by the state byte, and
 * handleKey, fed directly or through handlePointer's tap regions, moves a cursor, opens a
 * confirmation page and starts a PaymentThread. processPayment sends the message through SmsSender
 * and moves state to a result screen. The code reads GameCanvas.instance.scores as two halves:
 * entry i is the amount paid so far for item i, and entry i + 4 is its price. The confirmation
 * page fetches its data lazily inside paint, and payment is allowed only once its auto-scrolling
 * text has fit on screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import main.GameCanvas;
import main.MyMIDlet;

public final class ChargeMenu {
    private InfoProvider infoProvider;
    private SmsSender smsClient = new SmsSender();
    /**
     * Screen selector read by paint and handleKey. 1 is the list or confirmation page, 0 is shown
     * while a send runs, 30 follows a completed purchase, and 29 and 27 follow send results 1 and
     * 2. In state 2 only the back key is handled.
     */
    private byte state = 1;
    private int screenWidth;
    private int screenHeight;
    /**
     * Wrapped lines of the selected item's description. Null means paint must rebuild both
     * titleLines and bodyLines, so paths that change the price text or leave the page set it back
     * to null.
     */
    private Vector titleLines;
    private Vector bodyLines;
    /**
     * Static enable flags, one per entry of itemNames. Only entries set to 1 enter the display
     * tables, so once any flag is 0 an item's table position can differ from its index here.
     */
    private static int[] itemEnabled = new int[]{1, 1, 1, 1};
    private static final String[] itemNames = new String[]{"激活正版", "原地复活", "10000能源", "无限能量"};
    private static final String[] itemDescs = new String[]{"激活正版游戏~享受更多乐趣", "使您在本小节开头复活~无需重复劳动", "获得10000能源~使您购买更加随心所欲", "获得无限能量~使您战斗更加爽快"};
    /**
     * Index into the built tables, not into itemNames. It starts at 2 and the up key will not move
     * below 2, so with all four items enabled the list only steps between positions 2 and 3.
     */
    public int selectedIndex = 2;
    /**
     * 0 while the list is shown. handleKey sets it to 1 to open the confirmation page for
     * selectedIndex, and the back key or a result screen returns it to 0.
     */
    public int confirming;
    /**
     * Maps each table position to its original item index, which selects the grant in
     * processPayment and the back-key routing in handleKey.
     */
    private static int[] itemTypes;
    private static String[] itemTitles;
    private static String[] itemDescriptions;
    public int cursorOffset;
    /**
     * Table position of the first drawn row. It starts equal to selectedIndex, with cursorOffset
     * at 0, so the highlighted row firstVisible + cursorOffset matches the selection.
     */
    private int firstVisible = 2;
    /**
     * Upper bound on rows drawn at once. buildItems lowers it to the enabled count, which is 4
     * with the flags as set.
     */
    private int visibleCount = 5;
    /**
     * Amount added to scores[selectedIndex] per successful send. Mode 0 leaves it at 2, matching
     * the unitPrice of 2 set there, while other modes set it to the whole price.
     */
    private int chargeStep = 2;
    /**
     * Set once paint has fetched pricing and reply records for the current selection. In this
     * class only processPayment clears it, after a success where canUpgrade is still true, so the
     * next paint reloads them.
     */
    public boolean dataLoaded = false;
    /**
     * Billing mode, read once from InfoProvider in the constructor. Mode 0 splits a price into
     * messages of 2 units; any other value charges the full price in one message.
     */
    private int mode;
    private int unitPrice;
    private int messageCount;
    private int serviceCode = 228;
    private String fee = "100";
    private String imsiCode;
    private String provinceCode;
    private String channelName;
    private String serviceId;
    private String extraCode;
    /**
     * Per-item codes appended to the mode-0 payload, indexed by selectedIndex like itemCodes
     * below.
     */
    private String[] priceCodes = new String[]{"01", "03", "06", "10"};
    private String[] itemCodes = new String[]{"01", "02", "03", "04"};
    /**
     * Records from fetchRecords. processPayment passes element 1 to SmsSender.sendSms and uses
     * element 0 as the message text or as the start of the payload.
     */
    private String[] replyParts;
    /**
     * Vertical pixel shift of the confirmation text. It moves from 0 into negative values and
     * back, never above 0.
     */
    private int scrollOffset = 0;
    private boolean scrollingUp;
    /**
     * Counts paint calls since the last change of scroll direction. Scrolling waits until it
     * passes 150.
     */
    private int scrollTicks;
    /**
     * Set once the whole confirmation text has fit inside the clipped area. handleKey refuses to
     * start a payment until then, and each back-key route in handleKey clears it.
     */
    private boolean scrollDone;

    /**
     * Screen size is copied from ScreenConfig here, so later changes there are not seen by this
     * menu. The billing mode is also fixed at construction.
     */
    public ChargeMenu() {
        this.screenWidth = ScreenConfig.screenWidth;
        this.screenHeight = ScreenConfig.screenHeight;
        this.buildItems();
        this.infoProvider = new InfoProvider(GameCanvas.midlet);
        this.mode = InfoProvider.getMode();
    }

    /**
     * Builds the static display tables in two passes. The first counts enabled items to size the
     * arrays and clamp visibleCount. The second copies each enabled item's index, name and
     * description in original order, so with all four flags at 1 itemTypes becomes {0, 1, 2, 3}.
     */
    private void buildItems() {
        int count = 0;
        int index = 0;
        while (index < ChargeMenu.itemEnabled.length) {
            if (ChargeMenu.itemEnabled[index] == 1) {
                ++count;
            }
            ++index;
        }

        if (this.visibleCount > count) {
            this.visibleCount = count;
        }

        ChargeMenu.itemTypes = new int[count];
        ChargeMenu.itemTitles = new String[count];
        ChargeMenu.itemDescriptions = new String[count];
        int position = 0;
        int k = 0;
        
        while (k < ChargeMenu.itemEnabled.length) {
            if (ChargeMenu.itemEnabled[k] == 1) {
                ChargeMenu.itemTypes[position] = k;
                ChargeMenu.itemTitles[position] = ChargeMenu.itemNames[k];
                ChargeMenu.itemDescriptions[position] = ChargeMenu.itemDescs[k];
                ++position;
            }

            ++k;
        }
    }

    /**
     * Clears the screen and draws the view for the current state. In state 1 it does more than
     * draw: it fetches pricing on the first display of the confirmation page, builds the wrapped
     * text and advances the auto-scroll, so scroll speed depends on how often paint runs.
     */
    public final void paint(Graphics g) {
        int row;
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setFont(Config.font);
        switch (this.state) {
            case 0: {
                g.setColor(16777215);
                g.drawString("支付中", this.screenWidth / 2, this.screenHeight / 2 - Config.fontHeight, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case 2: {
                g.setColor(16777215);
                g.drawString("获取信息错误！", this.screenWidth / 2, this.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                g.drawString("确定", this.screenWidth - 5, this.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
            case 27: {
                g.setColor(16777215);
                g.drawString("支付失败", this.screenWidth / 2, this.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                g.drawString("确定", this.screenWidth - 5, this.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
            case 29: {
                g.setColor(16777215);
                g.drawString("支付取消", this.screenWidth / 2, this.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                g.drawString("确定", this.screenWidth - 5, this.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
            // Success screen. The left label appears only while canUpgrade is true for the
            // selection, which is also the only case in which handleKey acts on -6 here.
            case 30: {
                g.setColor(0);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                g.setColor(68,69,71);
                g.fillRect(0, this.screenHeight - 30, this.screenWidth, 15);
                g.setColor(24, 25, 27);
                g.fillRect(0, this.screenHeight - 15, this.screenWidth, 15);
                g.setColor(255, 255, 255);
                if (GameCanvas.instance.canUpgrade(this.selectedIndex)) {
                    g.drawString("确定", 5, this.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
                }
                g.drawString("返回", this.screenWidth - 5, this.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
                // Clips off the bottom 40 pixels so the centered text cannot overlap the two key
                // bars in the bottom 30 pixels.
                g.setClip(0, 0, this.screenWidth, this.screenHeight - 40);
                g.setColor(255, 255, 0);
                g.drawString("购买成功!", this.screenWidth / 2, this.screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
                g.setColor(255, 0, 0);
                g.drawString("已保存", this.screenWidth / 2, this.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case 1: {
                g.setColor(0);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                g.setColor(68,69,71);
                g.fillRect(0, this.screenHeight - 30, this.screenWidth, 15);
                g.setColor(24, 25, 27);
                g.fillRect(0, this.screenHeight - 15, this.screenWidth, 15);
                g.setColor(255, 255, 255);
                g.drawString("确定", 5, this.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("返回", this.screenWidth - 5, this.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
                if (this.confirming == 0) {
                    // Draws positions from firstVisible onward, capped at visibleCount rows. Rows
                    // sit fontHeight + 5 apart starting at y 30, and the row at cursorOffset is
                    // drawn in red (0xFF0000) instead of white.
                    for (row = this.firstVisible; row < ChargeMenu.itemTitles.length; ++row) {
                        if (row - this.firstVisible < this.visibleCount) {
                            
                            if (this.cursorOffset == row - this.firstVisible) {
                                g.setColor(16711680);
                                g.drawString(ChargeMenu.itemTitles[row], this.screenWidth / 2, 30 + (row - this.firstVisible) * (Config.fontHeight + 5), Graphics.TOP | Graphics.HCENTER);
                            } else {
                                g.setColor(16777215);
                                g.drawString(ChargeMenu.itemTitles[row], this.screenWidth / 2, 30 + (row - this.firstVisible) * (Config.fontHeight + 5), Graphics.TOP | Graphics.HCENTER);
                            }
                        }
                    }

                    // Dropping the cached lines while the list shows makes the next confirmation
                    // page rebuild its text for whichever item is then selected.
                    this.titleLines = null;
                } else {
                    // Fetches price data once per confirmation. Moving the selection does not
                    // clear dataLoaded here; only processPayment does.
                    if (!this.dataLoaded) {
                        if (this.mode == 0) {
                            // Mode 0 splits the price into messages of 2 units each: a price of 6
                            // in scores[selectedIndex + 4] gives messageCount 3.
                            this.unitPrice = 2;
                            this.messageCount = GameCanvas.instance.scores[this.selectedIndex + ChargeMenu.itemEnabled.length] / this.unitPrice;
                            this.replyParts = InfoProvider.fetchRecords(2);
                            this.imsiCode = InfoProvider.getImsi();
                            this.provinceCode = InfoProvider.getProvinceCode();
                            this.channelName = InfoProvider.getChannelName();
                            this.serviceId = InfoProvider.getServiceId();
                            this.extraCode = InfoProvider.getExtraCode();
                        } else {
                            // Other modes charge the full price in one message, so chargeStep
                            // becomes the price and a single successful send adds all of it.
                            this.unitPrice = GameCanvas.instance.scores[this.selectedIndex + ChargeMenu.itemEnabled.length];
                            this.chargeStep = this.unitPrice;
                            this.messageCount = 1;
                            // Table positions 0 to 3 request records 1 to 4. Any other position
                            // leaves replyParts unchanged.
                            if (this.selectedIndex == 0) {
                                this.replyParts = this.infoProvider.fetchRecords(1, this.serviceCode);
                            } else if (this.selectedIndex == 1) {
                                this.replyParts = this.infoProvider.fetchRecords(2, this.serviceCode);
                            } else if (this.selectedIndex == 2) {
                                this.replyParts = this.infoProvider.fetchRecords(3, this.serviceCode);
                            } else if (this.selectedIndex == 3) {
                                this.replyParts = this.infoProvider.fetchRecords(4, this.serviceCode);
                            }
                        }

                        this.dataLoaded = true;
                    }

                    if (this.titleLines == null) {
                        String desc;
                        
                        // Only position 0 in mode 0 also shows how many messages were already
                        // sent, computed as the paid amount divided by unitPrice. With 4 paid and
                        // a unitPrice of 2, it shows 2.
                        if (this.mode == 0 && this.selectedIndex == 0) {
                            desc = "只需信息费" + GameCanvas.instance.scores[this.selectedIndex + ChargeMenu.itemEnabled.length] + "元~需发送" + this.messageCount + "条短信~" + this.unitPrice + "元/条(不含通信费)~已发送" + GameCanvas.instance.scores[this.selectedIndex] / this.unitPrice + "条";
                        } else {
                            desc = "只需信息费" + GameCanvas.instance.scores[this.selectedIndex + ChargeMenu.itemEnabled.length] + "元~需发送" + this.messageCount + "条短信~" + this.unitPrice + "元/条(不含通信费)";
                        }

                        String body = desc.substring(0);
                        // Both texts wrap 5 pixels in from each side, and each "~" in the strings
                        // forces a line break.
                        this.titleLines = wrapText(ChargeMenu.itemDescriptions[this.selectedIndex], Config.font, this.screenWidth - 10, "~");
                        this.bodyLines = wrapText(body, Config.font, this.screenWidth - 10, "~");
                    }

                    g.setClip(0, 0, this.screenWidth, this.screenHeight - 40);
                    g.setColor(255, 255, 0);

                    for (row = 0; row < this.titleLines.size(); ++row) {
                        // Title lines start at y 25 and step by fontHeight + 1. scrollOffset
                        // shifts them up as it goes negative.
                        g.drawString((String)this.titleLines.elementAt(row), this.screenWidth / 2, 20 + row * (Config.fontHeight + 1) + 5 + this.scrollOffset, Graphics.TOP | Graphics.HCENTER);
                    }

                    g.setColor(255, 0, 0);

                    for (row = 0; row < this.bodyLines.size(); ++row) {
                        // Body lines continue below the title lines after an extra 20-pixel gap,
                        // so both blocks scroll together.
                        g.drawString((String)this.bodyLines.elementAt(row), this.screenWidth / 2, 40 + (this.titleLines.size() + row) * (Config.fontHeight + 1) + 5 + this.scrollOffset, Graphics.TOP | Graphics.HCENTER);
                    }

                    // The text's bottom edge is the line count times fontHeight + 1, plus 45, plus
                    // the offset. With 10 lines and a fontHeight of 15 that is 205 pixels, which
                    // fits the 280 left on a 320-pixel screen, so payment is allowed without any
                    // scrolling.
                    if ((this.titleLines.size() + this.bodyLines.size()) * (Config.fontHeight + 1) + 45 + this.scrollOffset <= this.screenHeight - 40) {
                        this.scrollDone = true;
                    }

                    // After a pause of 150 paints, the text moves 1 pixel per paint until its
                    // bottom fits. After another pause it moves back up to offset 0, and the cycle
                    // repeats while the page is shown.
                    ++this.scrollTicks;
                    if (this.scrollTicks > 150) {
                        if (this.scrollingUp) {
                            if (this.scrollOffset < 0) {
                                ++this.scrollOffset;
                            } else {
                                this.scrollingUp = false;
                                this.scrollTicks = 0;
                            }
                        } else if ((this.titleLines.size() + this.bodyLines.size()) * (Config.fontHeight + 1) + 45 + this.scrollOffset > this.screenHeight - 40) {
                            --this.scrollOffset;
                        } else {
                            this.scrollDone = true;
                            this.scrollingUp = true;
                            this.scrollTicks = 0;
                        }
                    }
                }

                if (this.confirming < 1) {
                    g.setColor(255, 255, 255);
                    // Both the position and the total are reduced by 2, matching navigation that
                    // starts at position 2: position 3 of 4 items reads 2/2.
                    g.drawString(this.selectedIndex + 1 - 2 + "", this.screenWidth / 2, this.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
                    g.drawString("/", this.screenWidth / 2, this.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString(ChargeMenu.itemTitles.length-2 + "", this.screenWidth / 2 + Config.font.stringWidth("/"), this.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
        }

    }

    /**
     * Maps a tap to a key code. In the bottom 30 pixels, the right 40 pixels give -7 and the left
     * 40 give -6, where paint draws the two labels; a 60-pixel center band gives -5, which
     * handleKey has no case for. Other taps go by screen half, -1 above the middle and -2 below,
     * so bottom-bar taps between those regions act as -2. A tap exactly on the middle row does
     * nothing.
     */
    public final void handlePointer(int x, int y) {
        if (x > this.screenWidth - 40 && y > this.screenHeight - 30) {
            this.handleKey(-7);
        } else if (x < 40 && y > this.screenHeight - 30) {
            this.handleKey(-6);
        } else if (x > this.screenWidth/2 - 30 && x < this.screenWidth/2 + 30 && y > this.screenHeight - 30) {
            this.handleKey(-5);
        } else if (y < this.screenHeight / 2) {
            this.handleKey(-1);
        } else if (y > this.screenHeight / 2) {
            this.handleKey(-2);
        }
    }

    public final void handleKey(int key) {
        // All keys are ignored while GameCanvas.messageVisible is set, including after this method
        // sets it for the refused purchase below.
        if (!GameCanvas.messageVisible) {
            switch (this.state) {
                case 1: {
                   
                    switch (key) {
                        case -6:
                       
                            // On the list, -6 opens the confirmation page. On that page it starts
                            // payment only after scrollDone, so the full price text has been on
                            // screen first.
                            if (this.confirming == 0) {

                            	// Item type 3 is refused with a message once
                            	// GameCanvas.soundEnabled is set, which processPayment does when
                            	// it grants that item.
                            	switch (itemTypes[this.selectedIndex]) {
								case 3:
									if (!GameCanvas.soundEnabled) {
										 this.confirming = 1;
		                            }else{
		                            	GameCanvas.messageVisible=true;
			                            GameCanvas.message="已开启!";
		                            }
									break;

								default:
									 this.confirming = 1;
									break;
								}
                               
                            } else if (this.scrollDone) {
                                // State 0 is set before the thread starts so the payment screen
                                // shows at once; processPayment sets it again.
                                this.state = 0;
                                (new PaymentThread(this)).start();
                            }
                            break;
                        case -7:
                            // -7 drops the cached text and returns to state 1 on every path, then
                            // routes by item type.
                            this.titleLines = null;
                            this.state = 1;
                            // && binds tighter than ||, so this branch runs for type 1 always and
                            // for type 0 while GameCanvas.vibrateEnabled is false, which
                            // processPayment sets when granting that item. It leaves to screen 1
                            // and resets the game screen and Config.
                            if (ChargeMenu.itemTypes[this.selectedIndex] == 0 && !GameCanvas.vibrateEnabled || ChargeMenu.itemTypes[this.selectedIndex] == 1) {
                                GameCanvas.setScreen((byte) 1);
                                GameCanvas.gameScreen.resetAll();
                                GameCanvas.clearGameScreen();
                                Config.reset();
                                this.confirming = 0;
                                this.scrollDone = false;
                                break;
                            }

                            // Otherwise -7 first closes the confirmation page, and only a second
                            // press from the list leaves to screen 2.
                            if (this.confirming == 1) {
                                this.confirming = 0;
                                this.scrollDone = false;
                                break;
                            }

                            this.scrollDone = false;
                            GameCanvas.setScreen((byte) 2);
                            break;
                        // The cursor moves inside the visible window and scrolls it at the edge.
                        case Canvas.KEY_NUM8:
                        case -2:
                            // Moves the selection to the next table position. The cursor advances
                            // inside the window until it reaches the window's last row, after
                            // which the window itself slides by one.
                            if (this.confirming == 0 && this.selectedIndex < ChargeMenu.itemTitles.length - 1) {
                                ++this.selectedIndex;
                                if (this.cursorOffset < this.visibleCount - 1) {
                                    ++this.cursorOffset;
                                } else {
                                    ++this.firstVisible;
                                }
                            }
                            break;
                        case Canvas.KEY_NUM2:
                        case -1:
                            // The lower bound of 2 keeps positions 0 and 1 out of reach from this
                            // list. The window slides back when the cursor is already on its top
                            // row.
                            if (this.confirming == 0 && this.selectedIndex > 2) {
                                --this.selectedIndex;
                                if (this.cursorOffset > 0) {
                                    --this.cursorOffset;
                                } else {
                                    --this.firstVisible;
                                }
                            }
                    }
                    break;
                }
                // Dialog states accept only -7. It returns to state 1, leaves to screen 1 with a
                // full game reset for types 0 and 1 or to screen 2 otherwise, and closes the
                // confirmation page.
                case 2: {
                    if (key == -7) {
                        this.state = 1;
                        if (ChargeMenu.itemTypes[this.selectedIndex] == 0 || ChargeMenu.itemTypes[this.selectedIndex] == 1) {
                            this.scrollDone = false;
                            GameCanvas.setScreen((byte) 1);
                            GameCanvas.gameScreen.resetAll();
                            GameCanvas.clearGameScreen();
                            Config.reset();
                        } else {
                            this.scrollDone = false;
                            GameCanvas.setScreen((byte) 2);
                        }

                        this.confirming = 0;
                    }
                    break;
                }
                case 30: {
                    // On the success screen, -6 starts a PurchaseThread only while canUpgrade is
                    // true for the selection, the same test that decides whether paint shows the
                    // label.
                    if (key == -6) {
                        if (GameCanvas.instance.canUpgrade(this.selectedIndex)) {
                            this.state = 0;
                            (new PurchaseThread(this)).start();
                            this.titleLines = null;
                        }
                    }

                    if (key == -7) {
                        this.titleLines = null;
                        // The back key routes by item type only while canUpgrade holds; otherwise
                        // it goes to screen 2.
                        if (GameCanvas.instance.canUpgrade(this.selectedIndex)) {
                            this.state = 1;
                            if (ChargeMenu.itemTypes[this.selectedIndex] == 0 || ChargeMenu.itemTypes[this.selectedIndex] == 1) {
                                GameCanvas.setScreen((byte) 1);
                                GameCanvas.gameScreen.resetAll();
                                GameCanvas.clearGameScreen();
                                Config.reset();
                                this.scrollDone = false;
                            } else {
                                GameCanvas.setScreen((byte) 2);
                                this.scrollDone = false;
                            }

                            this.confirming = 0;
                        } else {
                            this.state = 1;
                            GameCanvas.setScreen((byte) 2);
                            this.confirming = 0;
                            this.scrollDone = false;
                        }
                    }
                    break;
                }
                // Same routing as state 2, with the type test written as a negation.
                case 27: {
                    if (key == -7) {
                        this.state = 1;
                        if (ChargeMenu.itemTypes[this.selectedIndex] != 0 && ChargeMenu.itemTypes[this.selectedIndex] != 1) {
                            GameCanvas.setScreen((byte) 2);
                            this.scrollDone = false;
                        } else {
                            GameCanvas.setScreen((byte) 1);
                            GameCanvas.gameScreen.resetAll();
                            GameCanvas.clearGameScreen();
                            Config.reset();
                            this.scrollDone = false;
                        }

                        this.confirming = 0;
                    }
                    break;
                }
                case 29: {
                    if (key == -7) {
                        this.state = 1;
                        if (ChargeMenu.itemTypes[this.selectedIndex] != 0 && ChargeMenu.itemTypes[this.selectedIndex] != 1) {
                            this.scrollDone = false;
                            GameCanvas.setScreen((byte) 2);
                        } else {
                            this.scrollDone = false;
                            GameCanvas.setScreen((byte) 1);
                            GameCanvas.gameScreen.resetAll();
                            GameCanvas.clearGameScreen();
                            Config.reset();
                        }

                        this.confirming = 0;
                    }
                }
            }

        }
    }

    // Splits text into lines that fit the width, also breaking after each tag.
    private static Vector wrapText(String text, Font font, int width, String tag) {
        // Each pass grows end from 0 while the text up to and including index end fits in width. A
        // tag character ends the line early and is consumed but not kept. Tracing "ab~cd" with a
        // wide width gives "ab" then "cd", and two tags in a row yield an empty line between them.
        Vector lines = new Vector();
        String remaining = text;
        int end = 0;
        boolean needsAutoBreak = false;

        while(!remaining.equals("")) {
            do {
                if (font.substringWidth(remaining, 0, end + 1) > width) {
                    break;
                }

                // With an empty tag only width breaks the lines, and needsAutoBreak stays false.
                if (!tag.equals("")) {
                    if (remaining.substring(end, end + 1).equals(tag)) {
                        ++end;
                        needsAutoBreak = true;
                        break;
                    }

                    needsAutoBreak = false;
                }

                ++end;
            } while(end < remaining.length());

            // When the line ended on a tag, end counts that tag, so one character less is kept.
            if (needsAutoBreak) {
                lines.addElement(remaining.substring(0, end - 1));
            } else {
                lines.addElement(remaining.substring(0, end));
            }

            // end reaching the length means the rest fit on this line; otherwise the next pass
            // starts right after the break.
            if (end >= remaining.length()) {
                remaining = "";
            } else {
                remaining = remaining.substring(end);
            }

            end = 0;
        }

        return lines;
    }

    /**
     * Sends the purchase message for menu.selectedIndex and applies the result. Result 0 adds
     * chargeStep to the paid amount. If canUpgrade is then still true, it saves and sends the page
     * back to state 1 with data reloaded; otherwise it grants the item and shows state 30. Results
     * 1 and 2 lead to states 29 and 27, and any other result leaves state 0.
     */
    static void processPayment(ChargeMenu menu) {
        int result = 0;
        menu.state = 0;
        if (menu.mode == 0) {
            // Mode 0 sends a space-separated payload made of replyParts[0], the service code, the
            // fee, the device and channel values gathered in paint, and the per-item codes. It
            // depends on paint having filled these fields while dataLoaded was false.
            String payload = menu.replyParts[0] + " " + menu.serviceCode + " " + menu.fee + " " + "Z600" + " " + menu.imsiCode + " " + menu.provinceCode + " " + menu.channelName + " " + menu.serviceId + " " + menu.extraCode + " " + menu.priceCodes[menu.selectedIndex] + " " + menu.itemCodes[menu.selectedIndex] + " " + "Z600";
            result = SmsSender.sendSms(menu.replyParts[1], payload);
        } else {
            // Other modes send replyParts[0] unchanged.
            result = SmsSender.sendSms(menu.replyParts[1], menu.replyParts[0]);
        }

        switch (result) {
            case 0: {
                // In mode 0 with a price of 6, each success adds 2, so three successful sends take
                // the paid amount from 0 to 6.
                GameCanvas.instance.scores[menu.selectedIndex] += menu.chargeStep;
                if (GameCanvas.instance.canUpgrade(menu.selectedIndex)) {
                    GameCanvas.instance.saveData();
                    menu.state = 1;
                    menu.dataLoaded = false;
                    menu.titleLines = null;
                } else {
                    menu.state = 30;
                    if (!GameCanvas.instance.canUpgrade(menu.selectedIndex)) {
                        // The grant depends on the original item index. Type 0 sets
                        // vibrateEnabled, type 1 restarts the hero, type 2 adds 10000 energy and
                        // saves, and type 3 fills rage to maxRage and sets soundEnabled; handleKey
                        // checks these flags later.
                        switch (itemTypes[menu.selectedIndex]) {
                            case 0:
                                GameCanvas.vibrateEnabled = true;
                                break;
                            case 1:
                                GameCanvas.gameScreen.field.hero.restart();
                                break;
                            case 2:
                                ShopPanel.addEnergy(10000);
                                MyMIDlet.saveStore.saveGame();
                                break;
                            case 3:
                                GameCanvas.gameScreen.field.hero.changeRage(GameCanvas.gameScreen.field.hero.maxRage);
                                GameCanvas.soundEnabled = true;
                        }
                    }

                    GameCanvas.instance.saveData();
                    menu.titleLines = null;
                }
                break;
            }
            case 1:
                menu.titleLines = null;
                menu.state = 29;
                break;
            case 2:
                menu.titleLines = null;
                menu.state = 27;
        }

    }
}
