/*
 * Draws scrolling ticker messages for a bulletin board into a frame buffer, one bitmap per
 * message, moving them right to left across a fixed band. Each instance holds its own bitmap and
 * position, while the band bounds, the combined width of all messages, the speed, the timing stamp
 * and the draw and scroll flags are static and shared. setMsg renders the text and recomputes the
 * shared speed, and start turns drawing on. drawMarqueeMsg, called per frame, paints the band and
 * advances messages while scrollFlag is set. It starts the next message once the current one's
 * right edge is inside the view width, and stops the board after the last message leaves.
 */
package net.galrinia.gp.androidsdk.controller;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

import net.galrinia.gp.androidsdk.graphic.GPFrameBuffer;
import net.galrinia.gp.androidsdk.material.GPDatapanelView;
import net.galrinia.gp.androidsdk.storage.GPInfoStorage;
import net.galrinia.gp.androidsdk.storage.GPPlayStorage;
import net.galrinia.gp.androidsdk.util.GPViewUtil;

/**
 * 掲示板のテロップメッセージを扱う
 */
public class GPMarqueeMessage {
    // 描画位置
    public static final int MARQUE_DRAW_POS_TOP = 188;
    /**
     * Messages are clipped so they never draw left of this edge, and a message counts as gone once
     * its right edge reaches it.
     */
    public static final int MARQUE_DRAW_POS_LEFT = 5;
    // bottom、rightはsetMsgで設定
    // ソフトビットマップの描画サイズ
    public static final int MARQUE_DRAW_POS_HEIGHT = 24;
    public static final int MARQUE_DRAW_RIGHT_SPACE = 15;
    // フォントサイズ
    public static final int MARQUE_DRAW_FONT_SIZE = 22;

    /**
     * The speed is chosen so the distance, band width plus all message widths, is covered in this
     * many milliseconds.
     */
    public static final int MARWUEE_TIME = 7000;           // 流し始めからぬける時間( ms )

    private boolean start = false;
    private Bitmap  msgImg = null;

    private int x;
    private int y;
    private int w;
    private int h;
    /**
     * The band bounds are static, so every message shares one band; setMsg sets them.
     */
    private static int top;
    private static int left;
    private static int bottom;
    private static int right;

    private float xf;               // メッセージ座標の疑似実数
    private static int   allSize;   // 全文字の合計ドット幅
    /**
     * Shared speed in pixels per millisecond, recomputed on each setMsg.
     */
    private static float move;
    public static long RefreshTime;         // 再描画の時間

    /**
     * 描画フラグ
     */
    public static boolean drawFlag = false;
    public static boolean scrollFlag = false;
    /**
     * 描画中フラグ
     */
    public static boolean isBitmapDrawFlag;

    /**
     * 静的変数のリセット
     */
    public static void resetStaticVar(){
        // Clears only static state; each instance's bitmap is released through end.
        drawFlag = false;
        scrollFlag = false;

        // 再描画の時間
        RefreshTime = 0;

        allSize = 0;
        move = 0;
        top	= 0;
        left = 0;
        bottom = 0;
        right = 0;
    }

    public GPMarqueeMessage() {
        // end clears position and bitmap before the first setMsg.
        end();
        w = 0;
        h = 0;
        scrollFlag = false;
    }

    public static void setAllSize(int allsize)
    {
        allSize = allsize;
    }

    public void start() {
        // stop clears drawFlag and refreshes the panel first, then drawing is switched on again
        // with this message started.
        stop();
        start = true;
        drawFlag = true;
    }

    public static void stop(){
        GPDatapanelView view = GPDatapanelView.getInstance();
        drawFlag = false;

        if (null != view) {
            view.panelUpDate();
        }
    }

    public void nextStart() {
        // Only a message that already has a bitmap can be started, and only once until end clears
        // start.
        if (null != msgImg) {
            if (!start) {
                start = true;  // 次をはじめからスクロールさせたい
            }
        }
    }

    public synchronized void end() {
        start = false;  // 描画を終了

        // ビットマップを開放する
        if (msgImg != null) {
            // recycle frees the bitmap's pixel memory, and the reference is nulled so drawing
            // skips this message.
            msgImg.recycle();
            msgImg = null;
        }
        x = 0;
        y = 0;
        xf = 0;
    }

    public void setMsg(String message, int x, int y) {
        // 上から設定
        end();

        top = MARQUE_DRAW_POS_TOP;
        left = MARQUE_DRAW_POS_LEFT;
        bottom = top + MARQUE_DRAW_POS_HEIGHT;
        // right is fixed; with left at 5 the band is 730 pixels wide.
        right = 735;

        // ソフトビットマップ作成
        msgImg = GPViewUtil.setTxtImg(message, MARQUE_DRAW_FONT_SIZE);

        if (null != msgImg) {
            w = msgImg.getWidth();
            h = msgImg.getHeight();
        }

        // y comes from the caller and is then shifted to centre the bitmap in the 24-pixel band,
        // e.g. a bitmap height of 20 moves it down by (24 - 20) / 2 = 2.
        this.x = x;
        this.y = y;
        this.start = false;
        this.xf = 0;

        // Clearing the shared stamp makes the next scrollImg start timing afresh.
        RefreshTime = 0;

        // allSize adds up across calls, so the speed covers every message set so far unless
        // resetStaticVar or setAllSize resets it; e.g. band 730 and allSize 500 give (730 + 500) /
        // 7000 ≈ 0.176 pixels per ms.
        allSize += w;

        // 移動量をとる
        move = (float)(right - left + allSize) / (float)MARWUEE_TIME;

        // ソフトビットマップの描画サイズと表示エリアの差分をとって、その半分だけ後方にずらす
        this.y += (MARQUE_DRAW_POS_HEIGHT - h) / 2;
    }

    public boolean chkNextStatrt(int now, int numMessages) {
        boolean nextStart = false;

        if (this.start) {
            // The next message starts once this one's right edge has moved inside simViewWidth,
            // and only if a later index exists.
            if (this.x + this.w < GPInfoStorage.simViewWidth) {
                if (numMessages > now + 1) {
                    nextStart = true;
                }
            }
        }

        // The end check runs on every call, whether or not the next message started.
        this.chkEndStatus(now, numMessages);

        return nextStart;
    }

    public void chkEndStatus(int now, int numMessages) {
        if (this.start) {
            // Once a message has scrolled fully past the band's left edge it is released, and
            // after the last message the whole board stops.
            if (this.x + this.w <= left) {
                this.end();

                // 掲示板のstop処理
                if (numMessages == now + 1) {
                    stop();
                }
            }
        }
    }

    public synchronized boolean scrollImg() {
        if (this.start) {
            // The first scroll stamps the shared time; RefreshTime is cleared only by setMsg and
            // resetStaticVar, so Refresh is the time since that stamp.
            if (0 == RefreshTime) {
                RefreshTime = SystemClock.uptimeMillis();
            }
            long nowTime = SystemClock.uptimeMillis();
            long Refresh = nowTime - RefreshTime;

            // xf carries the fractional pixels between calls: e.g. xf 0.5 plus 0.176 × 100 ms
            // gives 18.1, so x moves left by 18 and 0.1 is kept.
            float move = this.xf + GPMarqueeMessage.move * (float)Refresh;
            this.xf = move;

            int x = (int)move;
            this.x -= x;

            this.xf = this.xf - x;
        }

        return false;
    }


    public static synchronized void drawMarqueeMsg(GPFrameBuffer fBuffer, Paint mainPaint) {
        // 描画処理がされていないときに
        GPMarqueeMessage[] marqueeMsg = GPPlayStorage.getIns().getMarqueeMsg();

        if (null != marqueeMsg) {
            // isBitmapDrawFlag stops a second call from drawing while one is already in progress.
            if (drawFlag && !isBitmapDrawFlag) {
                isBitmapDrawFlag = true;

                Rect back = new Rect(left, top, right, bottom);
                // 0xB3000000 is black with alpha 0xB3 out of 0xFF, about 70 % opaque, painted
                // behind the text.
                mainPaint.setColor(0xB3000000);
                fBuffer.canvas().drawRect(back, mainPaint);

                for (int i = 0; i < marqueeMsg.length; i++) {
                    if (null != marqueeMsg[i]) {
                        if (marqueeMsg[i].start) {
                            if (null != marqueeMsg[i].msgImg) {
                                int sht = 0; // ソフトビットマップの表示開始位置のズレ
                                int bgx = 0; // 表示エリア左端との差
                                int dsx = 0; // 描画位置「x」
                                int dsw = 0; // 描画位置「幅」
                                int dsy = 0; // 描画位置「y」
                                int dsh = 0; // 描画位置「高さ」

                                bgx = marqueeMsg[i].x - left;

                                dsw = marqueeMsg[i].w;
                                dsh = marqueeMsg[i].h;

                                // 始まり
                                if (bgx > 0) {
                                    sht = 0;
                                } else if (bgx < 0) {
                                    // sht is how many bitmap pixels lie hidden left of the band;
                                    // e.g. left 5 and x -45 give bgx -50 and sht 50, so drawing
                                    // starts at dsx 5.
                                    sht = bgx * -1;
                                }

                                dsx = marqueeMsg[i].x + sht;
                                dsy = marqueeMsg[i].y;

                                // 終わり
                                // 表示エリアより大きい場合は省略
                                if (marqueeMsg[i].x + marqueeMsg[i].w > GPInfoStorage.simViewWidth) {
                                    dsw = GPInfoStorage.simViewWidth;
                                } else {
                                    dsw = marqueeMsg[i].x + marqueeMsg[i].w;
                                }

                                // 幅を出す
                                dsw = right - dsx;
                                if (dsw < 0) {
                                    dsw = 0;
                                }

                                // src takes the visible slice starting sht pixels into the bitmap,
                                // and dst places it at dsx at the same size, so nothing is scaled;
                                // dsw is right minus dsx, clamped at 0, e.g. dsx 5 and right 735
                                // give 730.
                                Rect src = new Rect(sht, 0, sht + dsw, dsh);
                                Rect dst = new Rect(dsx, dsy, dsx + dsw, dsy + dsh);

                                mainPaint.setColor(Color.WHITE);
                                if (marqueeMsg[i].msgImg != null) {
                                    fBuffer.canvas().drawBitmap(marqueeMsg[i].msgImg, src, dst, mainPaint);
                                }

                                // Positions advance only on frames where scrollFlag was set; it is
                                // cleared after the loop, so each setting allows one step.
                                if(scrollFlag) {
                                    // スクロール
                                    marqueeMsg[i].scrollImg();

                                    if (marqueeMsg[i].chkNextStatrt(i, marqueeMsg.length)) {
                                        // Index i + 1 exists here because chkNextStatrt returns
                                        // true only when numMessages > i + 1.
                                        marqueeMsg[i + 1].nextStart();
                                    }
                                }
                            }
                        }
                    }
                }
                scrollFlag = false;
                isBitmapDrawFlag = false;
            }
        }
        // mainPaint is left white on every return, including calls that drew nothing.
        mainPaint.setColor(Color.WHITE);
    }
}
