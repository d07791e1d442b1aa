/*
 * Keeps a ball's exact position and velocity in doubles, while the Sprite it extends holds the
 * truncated pixel position; setPosX and setPosY update both. setAngle stores a discrete angle, and
 * setAngleVelocity turns it into a velocity scaled by speed, which GameState.baseSpeed sets on
 * creation and restoreBall resets. setBallSize swaps in the big or small image, and restoreBall
 * returns to the normal one. placeAtStart puts the ball back at the midlet's start point, or puts
 * the first ball onto the paddle, and recomputes its velocity.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Ball extends Sprite {
    /**
     * Exact coordinates; the sprite position is these truncated to int, so 10.9 draws at 10.
     */
    private double posX;
    private double posY;
    private double velX;
    private double velY;
    /**
     * The 4.0 default is replaced by GameState.baseSpeed in the constructor, and speed multiplies
     * every velocity set by setAngleVelocity.
     */
    double speed = 4.0D;
    int width;
    // 0 normal, 1 big, 2 small
    int ballType = 0;
    private int angle;
    int kind;
    int gridRow;
    int gridCol;
    boolean bounced = false;
    /**
     * Holds four sprites made at construction, all placed at the start point and appended to
     * LevelMap's item sprites so they paint with that layer.
     */
    Vector trail = new Vector();
    boolean launched = false;
    boolean stuck = false;
    /** The fireball of bonus 10, which breaks stones. */
    boolean fire = false;
    boolean ready = true;

    /**
     * Uses the normal ball image; a ball of type 0 starts hidden.
     */
    public Ball(double x, double y, int type) {
        super(ItemManager.getInstance().ballImage);

        if (type == 0) {
            setVisible(false);
        }
        posX = x;
        posY = y;
        kind = type;
        speed = GameState.baseSpeed;
        System.out.println("velocity " + GameState.baseSpeed);
        width = ItemManager.getInstance().ballImage.getWidth();
        for (int i = 0; i < 4; i++) {
            Sprite trailSprite = new Sprite(ItemManager.getInstance().ballImage);
            LevelMap.getInstance().itemSprites.append(trailSprite);
            trailSprite.setPosition((int) posX, (int) posY);
            trail.addElement(trailSprite);
        }
    }

    /**
     * Reloads the image from resources on each call; if loading fails, the ItemManager field keeps
     * what it held before. The big ball uses its width for both frame sides, while the small one
     * uses width and height. Speed is left unchanged here.
     */
    public final void setBallSize(boolean big) {
        if (big) {
            try {
                ItemManager.getInstance().bigBallImage = Image.createImage("/sprites/bigball.png");
            } catch (IOException ex) {
            }
            setImage(ItemManager.getInstance().bigBallImage, ItemManager.getInstance().bigBallImage.getWidth(), ItemManager.getInstance().bigBallImage.getWidth());

            ballType = 1;
            width = ItemManager.getInstance().bigBallImage.getWidth();
            System.out.println("ball type x: y: " + getX() + " - " + getY());
        } else {
            try {//load small ball image
                ItemManager.getInstance().smallBallImage = Image.createImage("/sprites/smallball.png");
            } catch (IOException ex) {
            }
            setImage(ItemManager.getInstance().smallBallImage, ItemManager.getInstance().smallBallImage.getWidth(), ItemManager.getInstance().smallBallImage.getHeight());
            width = ItemManager.getInstance().smallBallImage.getWidth();
            ballType = 2;
        }
    }

    /**
     * Does nothing for a normal ball. Otherwise it clears bounced, restores the normal image and
     * width, and resets speed to GameState.baseSpeed without recomputing the velocity.
     */
    public final void restoreBall() {
        if (ballType != 0) {
            bounced = false;
            ballType = 0;
            setImage(ItemManager.getInstance().ballImage, ItemManager.getInstance().ballImage.getWidth(), ItemManager.getInstance().ballImage.getWidth());
            width = ItemManager.getInstance().ballImage.getWidth();
            speed = GameState.baseSpeed;
        }
    }

    /**
     * Starts from the midlet's start point, 20 pixels higher. If the paddle exists and is not at x
     * 0 or y 0, the first ball in GameState's list moves onto the paddle centre; when this ball is
     * that first ball, posX and posY already hold the paddle point by the time setPosition runs.
     */
    public final void placeAtStart() {
        posX = Game.midlet.getStartX();
        posY = Game.midlet.getStartY() - 20;
        if (Paddle.sprite != null && Paddle.sprite.getX() != 0 && Paddle.sprite.getY() != 0) {
            ((Ball) GameState.getInstance().balls.firstElement()).setPosX(Paddle.sprite.getX() + Paddle.sprite.getWidth() / 2);
            ((Ball) GameState.getInstance().balls.firstElement()).setPosY(Paddle.sprite.getY() + 5);
        }
        System.out.println("Ball initials: " + posX + " - " + posY);
        setPosition((int) posX, (int) posY);
        // The velocity is computed before restoreBall resets speed, so a big or small ball gets a
        // velocity scaled by its previous speed.
        setAngleVelocity(angle);
        restoreBall();
    }

    public final double getPosX() {
        return posX;
    }

    public final double getPosY() {
        return posY;
    }

    public final double getVelX() {
        return velX;
    }

    public final double getVelY() {
        return velY;
    }

    /**
     * Returns the stored value, so the call can be used inside an expression.
     */
    public final double setVelX(double velocity) {
        return velX = velocity;
    }

    public final double setVelY(double velocity) {
        return velY = velocity;
    }

    public final void setPosX(double x) {
        posX = x;
        setPosition((int) x, getY());
    }

    public final void setPosY(double y) {
        posY = y;
        setPosition(getX(), (int) y);
    }

    public final int getAngle() {
        return angle;
    }

    /**
     * In Paddle mode 1, odd angles move to the next even one, so 3 becomes 4. Java's remainder of
     * a negative odd value is -1, so -3 stays -3.
     */
    public final int setAngle(int value) {
        if (Paddle.mode == 1 && value % 2 == 1) {
            value++;
        }
        return angle = value;
    }

    /**
     * Scales a direction by speed, where each magX, magY pair has squares summing close to 1.
     * Angle 0 gives negative x and y, for example (-0.68, -3.92) at speed 4. Angles ±1 to ±10 give
     * positive y and an x that takes the angle's sign; for example, angle -5 at speed 4 gives
     * (-2.0, 3.48). Any other angle leaves the velocity as it was.
     */
    public final void setAngleVelocity(int angle) {
        double magX = 0D;
        double magY = 0D;
        if (angle == 0) {
            setVelX(-0.17D * speed);
            setVelY(-0.98D * speed);
        } else if ((angle > 0 && angle <= 10) || (angle >= -10 && angle < 0)) {
            if (angle == 1 || angle == -1) {
                magX = 0.22D;
                if (angle == -1) {
                    magX = -0.22D;
                }
                magY = 0.97D;
            } else if (angle == 3 || angle == -3) {
                magX = 0.34D;
                if (angle == -3) {
                    magX = -0.34D;
                }
                magY = 0.94D;
            } else if (angle == 5 || angle == -5) {
                magX = 0.5D;
                if (angle == -5) {
                    magX = -0.5D;
                }
                magY = 0.87D;
            } else if (angle == 7 || angle == -7) {
                magX = 0.64D;
                if (angle == -7) {
                    magX = -0.64D;
                }
                magY = 0.77D;
            } else if (angle == 9 || angle == -9) {
                magX = 0.77D;
                if (angle == -9) {
                    magX = -0.77D;
                }
                magY = 0.64D;
            } else if (angle == 2 || angle == -2) {
                magX = 0.28D;
                if (angle == -2) {
                    magX = -0.28D;
                }
                magY = 0.96D;
            } else if (angle == 4 || angle == -4) {
                magX = 0.42D;
                if (angle == -4) {
                    magX = -0.42D;
                }
                magY = 0.90D;
            } else if (angle == 6 || angle == -6) {
                magX = 0.57D;
                if (angle == -6) {
                    magX = -0.57D;
                }
                magY = 0.82D;
            } else if (angle == 8 || angle == -8) {
                magX = 0.71D;
                if (angle == -8) {
                    magX = -0.71D;
                }
                magY = 0.71D;
            } else if (angle == 10 || angle == -10) {
                magX = 0.80D;
                if (angle == -10) {
                    magX = -0.80D;
                }
                magY = 0.61D;
            }
            setVelX(speed * magX);
            setVelY(speed * magY);
        }
    }
}
