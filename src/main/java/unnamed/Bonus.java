/*
 * Runs one falling bonus capsule from drop to effect. The constructor draws a bonus id with
 * chooseBonus, which writes it into GameState.currentBonus and shows the matching frame of the 11
 * by 10 bonus sheet. fallBonus then moves it down on each call, and checkCatch tests it against
 * the paddle. On a catch, the previous active bonus is saved in erasedBonus, and applyBonus turns
 * the new id into paddle, ball or timer changes and records it as GameState.activeBonus.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.jarbull.jbf.b;

public final class Bonus
{
    Sprite sprite = null;
    static int previousBonus = -1;
    private boolean bonusOn = true;
    /**
     * Band limits for chooseBonus: baseRate with bandWidth fixes the list used when bonusOn holds,
     * and baseRate with bandStep fixes the other list.
     */
    private int baseRate = 4;
    private int bandWidth = 12;
    private int bandStep = 16;
    /**
     * A first draw takes the bonusOn list when its roll, 1 to 100, is at most this value, so rolls
     * 1 to 67 pick it.
     */
    static int bonusSeed = 67;
    
    /**
     * The draw runs before setPosition and writes GameState.currentBonus, so constructing a Bonus
     * changes shared state even if it is never caught.
     */
    public Bonus(final int px, final int py) {
        this.sprite = new Sprite(LevelMap.getInstance().bonusImage, 11, 10);
        GameState.current().redraw = true;
        this.chooseBonus(false);
        this.sprite.setPosition(px, py);
    }
    
    public final boolean isBonusOn() {
        return this.bonusOn;
    }
    
    /**
     * Draws a bonus id into GameState.currentBonus and sets the matching sprite frame. Only its
     * own repeat check calls it with reroll true. Every call, nested ones included, adds one to
     * bonusDraws.
     */
    private void chooseBonus(final boolean reroll) {
        // On the very first pick (bonusDraws 0), lastBonus is left as it was.
        if (GameState.current().bonusDraws > 0) {
            GameState.current().lastBonus = GameState.current().currentBonus;
        }
        // nextInt() % 100 lies in -99 to 99, and adding 100 to -99 through 0 maps them to 1
        // through 100. roll therefore ends in 1 to 100; each of 1 to 99 comes from two remainders
        // and 100 only from 0.
        int roll = new Random(System.currentTimeMillis()).nextInt() % 100;
        if (roll <= 0 && roll >= -99) {
            roll += 100;
        }
        // A reroll draws 1 to 100 from nextInt(101), with 0 moved to 1, and flips bonusOn, so the
        // next pick comes from the other list.
        if (reroll) {
            System.out.println("bonus degistir!!!");
            roll = new Random(roll + Game.midlet.bonusTimer.value() + System.currentTimeMillis()).nextInt(101);
            if (roll == 0) {
                ++roll;
            }
            this.bonusOn = !this.bonusOn;
        }
        else {
            System.out.println("bonus type selector  " + roll);
            // Example: roll 67 gives 67 - 67 = 0 and picks the bonusOn list; roll 68 gives -1 and
            // the other list.
            if (bonusSeed - roll >= 0) {
                this.bonusOn = true;
            }
            else {
                this.bonusOn = false;
            }
        }
        // Both generators are seeded from the clock. Adding roll (at least 1) keeps this seed from
        // equalling the first one within the same millisecond.
        int pick = new Random(roll + System.currentTimeMillis()).nextInt() % 100;
        if (pick <= 0 && pick >= -99) {
            pick += 100;
        }
        System.out.println("bonus selector  " + pick);
        // With baseRate 4 and bandWidth 12 the limits split 1 to 100 without gaps: 1-8 gives 12,
        // 9-18 gives 5, 19-26 gives 6, 27-36 gives 7, 37-48 gives 8, 49-62 gives 9, 63-74 gives
        // 10, 75-88 gives 11 and 89-100 gives 13.
        if (this.bonusOn) {
            if (pick > 0 && pick <= this.baseRate + 4) {
                this.sprite.setFrame(12);
                GameState.current().currentBonus = 12;
            }
            else if (pick <= this.baseRate + 2 + this.bandWidth && pick > this.baseRate + 4) {
                this.sprite.setFrame(5);
                GameState.current().currentBonus = 5;
            }
            else if (pick <= this.baseRate - 2 + 2 * this.bandWidth && pick > this.baseRate + 2 + this.bandWidth) {
                this.sprite.setFrame(6);
                GameState.current().currentBonus = 6;
            }
            else if (pick <= this.baseRate - 4 + 3 * this.bandWidth && pick > this.baseRate - 2 + 2 * this.bandWidth) {
                this.sprite.setFrame(7);
                GameState.current().currentBonus = 7;
            }
            else if (pick <= this.baseRate - 4 + 4 * this.bandWidth && pick > this.baseRate - 4 + 3 * this.bandWidth) {
                this.sprite.setFrame(8);
                GameState.current().currentBonus = 8;
            }
            else if (pick <= this.baseRate - 2 + 5 * this.bandWidth && pick > this.baseRate - 4 + 4 * this.bandWidth) {
                this.sprite.setFrame(9);
                GameState.current().currentBonus = 9;
            }
            else if (pick <= this.baseRate - 2 + 6 * this.bandWidth && pick > this.baseRate - 2 + 5 * this.bandWidth) {
                this.sprite.setFrame(10);
                GameState.current().currentBonus = 10;
            }
            else if (pick <= this.baseRate + 7 * this.bandWidth && pick > this.baseRate - 2 + 6 * this.bandWidth) {
                this.sprite.setFrame(11);
                GameState.current().currentBonus = 11;
            }
            else if (pick <= this.baseRate + 8 * this.bandWidth && pick > this.baseRate + 7 * this.bandWidth) {
                this.sprite.setFrame(13);
                GameState.current().currentBonus = 13;
            }
        }
        else if (pick > 0 && pick <= this.baseRate) {
            this.sprite.setFrame(4);
            GameState.current().currentBonus = 4;
        }
        else if (pick <= this.baseRate + this.bandStep && pick > this.baseRate) {
            this.sprite.setFrame(0);
            GameState.current().currentBonus = 0;
        }
        else if (pick <= this.baseRate + 2 * this.bandStep && pick > this.baseRate + this.bandStep) {
            this.sprite.setFrame(1);
            GameState.current().currentBonus = 1;
        }
        else if (pick <= this.baseRate + 3 * this.bandStep && pick > this.baseRate + 2 * this.bandStep) {
            this.sprite.setFrame(2);
            GameState.current().currentBonus = 2;
        }
        else if (pick <= this.baseRate + 4 * this.bandStep && pick > this.baseRate + 3 * this.bandStep) {
            this.sprite.setFrame(3);
            GameState.current().currentBonus = 3;
        }
        // pick again when the same bonus (or the 5/9 pair) would follow the previous one
        if (GameState.current().lastBonus == GameState.current().currentBonus || (GameState.current().lastBonus == 5 && GameState.current().currentBonus == 9) || (GameState.current().lastBonus == 9 && GameState.current().currentBonus == 5)) {
            this.chooseBonus(true);
        }
        // The count rises only after any reroll returns, so a reroll during the very first draw
        // also sees 0 and leaves lastBonus untouched.
        GameState.current().bonusDraws++;
    }
    
    /**
     * Turns GameState.currentBonus into its effect, starts bonusTimer with that bonus's length and
     * stores the id in activeBonus. Image loads fill a cache slot only when it is empty, and a
     * failed load is swallowed, leaving the slot null.
     */
    private void applyBonus() {
        if (GameState.current().currentBonus == 0) {
            try {
                if (Game.midlet.imageCache.cuculmeImage == null) {
                    Game.midlet.imageCache.cuculmeImage = Image.createImage("/sprites/borukuculme.png");
                }
            }
            catch (IOException ex) {}
            // Ids 0 and 5 undo each other. From state 0 or 3, id 0 moves the paddle to state 1;
            // from state 2, which id 5 sets, it returns to 0 and raises shrinkRequested. State 1
            // is left as it is.
            if (Paddle.state() == 0 || Paddle.state() == 3) {
                Paddle.setState(1);
                System.out.println("NORMALDEN KUCUGE");
            }
            else if (Paddle.state() == 2) {
                Paddle.setState(0);
                BonusState.shrinkRequested = true;
            }
            Game.midlet.bonusTimer.activate(20);
            GameState.current().activeBonus = 0;
        }
        else if (GameState.current().currentBonus == 5) {
            try {
                if (Game.midlet.imageCache.buyumeImage == null) {
                    Game.midlet.imageCache.buyumeImage = Image.createImage("/sprites/borubuyume.png");
                }
            }
            catch (IOException ex) {}
            // Mirror of id 0: state 0 or 3 goes to 2, state 1 goes back to 0 with growRequested,
            // and state 2 stays.
            if (Paddle.state() == 0 || Paddle.state() == 3) {
                Paddle.setState(2);
                System.out.println("normal buyume");
            }
            else if (Paddle.state() == 1) {
                Paddle.setState(0);
                BonusState.growRequested = true;
            }
            Game.midlet.bonusTimer.activate(15);
            GameState.current().activeBonus = 5;
        }
        else if (GameState.current().currentBonus == 1) {
            for (int i = 0; i < GameState.current().balls.size(); ++i) {
                ((Ball)GameState.current().balls.elementAt(i)).setBallSize(false);
            }
            // Ids 1 and 6 change size and speed together: 1 adds 0.5 to every ball's speed and 6
            // takes 0.5 away. Ids 3 and 7 below change speed by 1.0 with no size change.
            shiftBalls(false, 0.5);
            Game.midlet.bonusTimer.activate(20);
            GameState.current().activeBonus = 1;
            System.out.println("Bonus 2 : small ball ");
        }
        else if (GameState.current().currentBonus == 6) {
            for (int j = 0; j <= GameState.current().balls.size() - 1; ++j) {
                ((Ball)GameState.current().balls.elementAt(j)).setBallSize(true);
            }
            shiftBalls(true, 0.5);
            Game.midlet.bonusTimer.activate(15);
            GameState.current().activeBonus = 6;
            System.out.println("Bonus 3: large ball");
        }
        else if (GameState.current().currentBonus == 7) {
            shiftBalls(true, 1.0);
            Game.midlet.bonusTimer.activate(15);
            GameState.current().activeBonus = 7;
            System.out.println("Bonus 4: slow ball ");
        }
        else if (GameState.current().currentBonus == 8) {
            System.out.println("Bonus 5: STICKY");
            GameState.current().sticky = true;
            Game.midlet.bonusTimer.activate(20);
            GameState.current().activeBonus = 8;
        }
        else if (GameState.current().currentBonus == 2) {
            System.out.println("Bonus 6: Tile Down");
            Game.midlet.bonusTimer.activate(20);
            GameState.current().activeBonus = 2;
        }
        else if (GameState.current().currentBonus == 3) {
            shiftBalls(false, 1.0);
            Game.midlet.bonusTimer.activate(20);
            GameState.current().activeBonus = 3;
            System.out.println("Bonus 7: fast ball");
        }
        else if (GameState.current().currentBonus == 4) {
            System.out.println("Bonus 8: ");
            Game.midlet.bonusTimer.activate(0);
            GameState.current().activeBonus = 4;
        }
        else if (GameState.current().currentBonus == 9) {
            System.out.println("Bonus 9: FIRE");
            try {
                if (Game.midlet.imageCache.fireImage == null) {
                    Game.midlet.imageCache.fireImage = Image.createImage("/sprites/fire.png");
                }
                if (Game.midlet.imageCache.ateseImage == null) {
                    Game.midlet.imageCache.ateseImage = Image.createImage("/sprites/boruateseden.png");
                }
            }
            catch (IOException ex) {}
            // State 3 is set whatever the current state, and ids 0 and 5 later treat it like state
            // 0.
            Paddle.setState(3);
            Game.midlet.bonusTimer.activate(10);
            GameState.current().activeBonus = 9;
        }
        else if (GameState.current().currentBonus == 10) {
            System.out.println("Bonus FireBall: ");
            try {
                ItemManager.getInstance().fireballImage = Image.createImage("/sprites/fireball.png");
            }
            catch (IOException ex) {}
            for (int i = 0; i < GameState.current().balls.size(); ++i) {
                ((Ball)GameState.current().balls.elementAt(i)).fire = true;
            }
            Game.midlet.bonusTimer.activate(12);
            GameState.current().activeBonus = 10;
        }
        else if (GameState.current().currentBonus == 11) {
            // Outside phase 1, catching id 11 leaves activeBonus and the timer untouched.
            if (GameState.current().phase == 1) {
                Game.midlet.bonusTimer.activate(20);
                GameState.current().activeBonus = 11;
                GameState.current().freezeBonus = true;
            }
        }
        else if (GameState.current().currentBonus == 12) {
            Game.midlet.bonusTimer.activate(0);
            GameState.current().activeBonus = 12;
        }
        else if (GameState.current().currentBonus == 13) {
            Game.midlet.bonusTimer.activate(30);
            GameState.current().activeBonus = 13;
            Game.midlet.imageCache.reset();
        }
        GameState.current().redraw = true;
    }
    
    public final int getSpriteY() {
        return this.sprite.getY();
    }
    
    // changes the speed of every ball by amount (negated when slower is set), keeping its direction
    public static void shiftBalls(final boolean slower, double amount) {
        if (slower) {
            amount = -amount;
        }
        for (int i = 0; i < GameState.current().balls.size(); ++i) {
            // The direction must be taken before speed changes: velocity divided by the old speed,
            // then multiplied by the new one, keeps the heading while the velocity's size follows
            // speed. speed must be non-zero here.
            final double dirX = ((Ball)GameState.current().balls.elementAt(i)).getVelX() / ((Ball)GameState.current().balls.elementAt(i)).speed;
            final double dirY = ((Ball)GameState.current().balls.elementAt(i)).getVelY() / ((Ball)GameState.current().balls.elementAt(i)).speed;
            ((Ball)GameState.current().balls.elementAt(i)).speed += amount;
            ((Ball)GameState.current().balls.elementAt(i)).setVelX(dirX * ((Ball)GameState.current().balls.elementAt(i)).speed);
            ((Ball)GameState.current().balls.elementAt(i)).setVelY(dirY * ((Ball)GameState.current().balls.elementAt(i)).speed);
        }
    }
    
    /**
     * Each call moves the capsule 4 px down while its y is at most Game.groundY, and the call that
     * takes y past groundY also hides it and clears redraw. With groundY 100, a capsule at 98 goes
     * to 102 and is hidden at once.
     */
    public final void fallBonus() {
        if (this.sprite != null && this.sprite.getY() <= Game.groundY) {
            this.sprite.setPosition(this.sprite.getX(), this.sprite.getY() + 4);
        }
        if (this.sprite.getY() > Game.groundY) {
            this.sprite.setVisible(false);
            GameState.current().redraw = false;
        }
    }
    
    /**
     * Tests whether two rectangles overlap, each given as left, top, right, bottom. The comparisons are strict, so a right edge at 10 against a left
     * edge at 10 is no hit.
     */
    public static boolean rectsOverlap(final int left1, final int top1, final int right1, final int bottom1, final int left2, final int top2, final int right2, final int bottom2) {
        return left2 < right1 && top2 < bottom1 && right2 > left1 && bottom2 > top1;
    }
    
    /**
     * Before the overlap test, the paddle box is trimmed by 5 px at top and bottom, and the
     * capsule box is stretched 10 px up and 5 px down. On a hit, the bonus active so far is copied
     * to erasedBonus before applyBonus replaces activeBonus, and if that was id 11 its freeze ends
     * at once.
     */
    public final void checkCatch() {
        final Sprite paddle = Paddle.sprite;
        if (rectsOverlap(paddle.getX(), paddle.getY() + 5, paddle.getX() + paddle.getWidth(), paddle.getY() + paddle.getHeight() - 5, this.sprite.getX(), this.sprite.getY() - 10, this.sprite.getX() + this.sprite.getWidth(), this.sprite.getY() + this.sprite.getHeight() + 5)) {
            if (GameState.current().activeBonus != -1) {
                GameState.current().erasedBonus = GameState.current().activeBonus;
                System.out.println("Bonus to be erased : " + GameState.current().erasedBonus);
                if (GameState.current().erasedBonus == 11) {
                    GameState.current().freezeBonus = false;
                }
            }
            System.out.println("BONUSSSSSSSSSSS");
            this.applyBonus();
            // Vibrates for 150 ms only when the stored M2-vibration setting equals ON.
            if (b.a().settings.get("M2-vibration").equals("ON")) {
                Game.midlet.display.vibrate(150);
            }
            this.sprite.setVisible(false);
            GameState.current().redraw = true;
        }
        if (!this.sprite.isVisible()) {
            GameState.current().redraw = false;
        }
    }
}
