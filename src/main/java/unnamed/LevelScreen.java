/*
 * Builds and draws the screen shown between play sessions: with mode 0 a help page of control and
 * rule texts, with mode 1 or 2 a score summary, and mode 2 also shows a game-over picture. The
 * constructor creates every Image that the chosen mode draws. In modes 1 and 2 it also adds the
 * level's points to the running total and resets the level score. paint then places those images
 * relative to PlayScreen.offsetX, using a tighter layout below 240 px of width. A key or pointer
 * press hands control on: mode 0 starts play, mode 1 reloads resources through resumeGame and
 * restarts the timer, and mode 2 opens score submission.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelScreen extends com.jarbull.jbf.c {
	/**
	 * These two fields are reused: in mode 0 they hold help lines, and in modes 1 and 2 they hold
	 * the level-score and total-score numbers.
	 */
	private Image leftHelpText;
	private Image fireAgainText;
	/**
	 * The two score labels are built only in modes 1 and 2, and clearImages never nulls them.
	 */
	private Image levelScoreLabel;
	private Image totalScoreLabel;

	private Image levelCountText;
	private Image launchText;
	private Image resultsText;
	private Image levelDoneText;
	private Image fireHelpText;
	private Image rightHelpText;
	private Image pressKeyText;
	private Image metalHintText;
	private Image powerupHintText;
	private Image gameOverImage;

	/**
	 * Starts at 0 for each new screen, so in modes 1 and 2 the subtraction leaves it holding the
	 * timer's current reading.
	 */
	private int levelTime;
	/**
	 * Milliseconds spent in the constructor, measured from its first statement to its last, image
	 * creation included.
	 */
	long loadTimeMs;

	// screenMode == 0 points to the launch screen
	// screenMode == 1 points to new level
	// screenMode == 2 points to game over
	private int screenMode;
	/**
	 * Set by the first accepted press in modes 0 and 1 so later presses on the same screen do
	 * nothing; mode 2 never sets it, so every press there repeats the submit-screen setup.
	 */
	private boolean inputHandled;

	/**
	 * A screenMode outside 0 to 2 builds no images; the constructor then only clears images and
	 * makes the surrounding framework calls.
	 */
	public LevelScreen(int screenMode) {

		long started = System.currentTimeMillis();

		setFullScreenMode(true);
		// Drops any images still held, including the shared sprite images in
		// PlayScreen.midlet.cache and ImageCache, before the new text images are created.
		clearImages();

		com.jarbull.jbf.b.a().a(new com.jarbull.jbf.f(this,"clearti"));

		this.screenMode = screenMode;
		inputHandled = false;

		com.jarbull.jbf.b.a().a_2();

		// if we are running the launch screen, we want to do the alternative
		// routine
		if (this.screenMode == 0) {
			// Mode 0 creates eleven text images, all in "font-oyun"; paint draws each of them in
			// mode 0.
			launchText = com.jarbull.jbf.b.a()
					.a("Launch Ball to break blocks.", "font-oyun");
			resultsText = com.jarbull.jbf.b.a().a(
					"Hitting all the blocks results", "font-oyun");
			levelDoneText = com.jarbull.jbf.b.a().a(
					"in completing the level.", "font-oyun");
			levelCountText = com.jarbull.jbf.b.a().a(
					"There are 30 levels to complete.", "font-oyun");
			fireHelpText = com.jarbull.jbf.b.a().a(
					"[Fire]/[5] = Launch Ball/Fire", "font-oyun");
			rightHelpText = com.jarbull.jbf.b.a().a(
					"[Right]/[6]= Move Right", "font-oyun");
			leftHelpText = com.jarbull.jbf.b.a().a("[Left]/[4]= Move Left",
					"font-oyun");
			fireAgainText = com.jarbull.jbf.b.a()
					.a("[Star]/[*] = To Fire Again", "font-oyun");

			metalHintText = com.jarbull.jbf.b.a()
					.a("Hint-Metalic Blocks can only be","font-oyun");
			powerupHintText = com.jarbull.jbf.b.a()
					.a("broken with certain powerups.","font-oyun");
						
			pressKeyText = com.jarbull.jbf.b.a()
					.a("PRESS A KEY TO START", "font-oyun");
			// GameMidlet.keyPromptActive stays true until a press on a mode-2 screen clears it.
			GameMidlet.keyPromptActive = true;

			// set level dynamics here
			PlayScreen.midlet.backLayer.visible = true;
			PlayScreen.midlet.hudLayer.visible = true;
			PlayScreen.midlet.scoreLayer.visible = true;
			PlayScreen.running = true;
		} else if (this.screenMode == 1
				|| this.screenMode == 2) {
			// if we are running the next level screen we want to show them that
			// they have completed the level and tell them what the next level
			// is
			levelTime = PlayScreen.midlet.timer.getTime() - levelTime;

			// The level's points are added to the total once per construction. Score images are
			// built on every screen, the prompt only on screens under 240 px wide.
			Scoring.totalPoints += Scoring.pointsFor(PlayScreen.getLevel());

			// Concatenating with "" turns the score into its decimal text; for example, 1500 level
			// points gives an image of "1500". This must run before levelPoints is zeroed below,
			// or the level score would always read 0.
			leftHelpText = com.jarbull.jbf.b.a().a(
					"" + Scoring.getLevelPoints(), "font-score");
			fireAgainText = com.jarbull.jbf.b.a().a(
					"" + Scoring.totalPoints, "font-score");

			levelScoreLabel = com.jarbull.jbf.b.a().a("Level Score ",
					"font-oyun");
			totalScoreLabel = com.jarbull.jbf.b.a().a("Total Score ",
					"font-oyun");

			// the level prompt can be hidden
			if (PlayScreen.screenWidth < 240 && !GameMidlet.hidePrompt) {

				pressKeyText = com.jarbull.jbf.b.a().a(
							"PRESS A KEY TO START LEVEL "
									+ (PlayScreen
											.getLevel()),
							"font-oyun");
			}
			
			// Reset only after both score images exist, so the next level starts from zero without
			// affecting what this screen shows.
			Scoring.levelPoints = 0;
			GameData.getInstance().ballsActive = false;

			if (this.screenMode == 2) {
				try {
					// An IOException is ignored and leaves gameOverImage null.
					gameOverImage = Image.createImage("/icons/gameover.png");
				} catch (IOException ioe) {
				}
			}


		}
		com.jarbull.jbf.b.a().a(new com.jarbull.jbf.f(this,"clearti"));

		loadTimeMs = System.currentTimeMillis() - started;
	}

	/**
	 * Below 240 px of width, the layout shifts left and up: offset drops from 25 to 5, startY from
	 * 50 to 15, and the game-over picture moves 25 px higher. For example, the fire help line
	 * lands at y 115 on a wide screen and at y 80 on a narrow one.
	 */
	public final void paint(Graphics buf) {
		long started = System.currentTimeMillis();

		int offset = 25;
		int startY = 50;
		int gameOver = 0;

		if (PlayScreen.screenWidth < 240) {
			offset = 5;
			startY = 15;
			gameOver -= 25;
		}

		Image back = null;

		if (screenMode == 0) {
			Runtime.getRuntime().gc();

			try {
				back = Image.createImage("/res/back.jpg");
			} catch (IOException e) {
			}

			// Mode-0 lines are drawn out of vertical order, but each has its own y. The intro
			// lines sit at startY-10, +5, +20 and +35, the controls at +65 to +110 in 15 px steps,
			// the hints at +140 and +155, and the prompt at +170.
			buf.drawImage(levelCountText, PlayScreen.offsetX+5, startY + 35,
					Graphics.TOP | Graphics.LEFT);

			buf.drawImage(fireHelpText, PlayScreen.offsetX+offset, startY + 65, Graphics.TOP
					| Graphics.LEFT);
			buf.drawImage(rightHelpText, PlayScreen.offsetX+offset, startY + 80, Graphics.TOP
					| Graphics.LEFT);
			buf.drawImage(leftHelpText, PlayScreen.offsetX+offset, startY + 95, Graphics.TOP
					| Graphics.LEFT);
			buf.drawImage(fireAgainText, PlayScreen.offsetX+offset, startY + 110, Graphics.TOP
					| Graphics.LEFT);

			buf.drawImage(metalHintText, PlayScreen.offsetX+offset, startY + 140,
					Graphics.TOP | Graphics.LEFT);

			// The prompt is indented 25 px beyond the control lines.
			buf.drawImage(pressKeyText, PlayScreen.offsetX+offset + 25, startY
					+ 170, Graphics.TOP | Graphics.LEFT);


			buf.drawImage(launchText, PlayScreen.offsetX+5, startY - 10, Graphics.TOP
					| Graphics.LEFT);

			buf.drawImage(resultsText, PlayScreen.offsetX+5, startY + 5, Graphics.TOP
					| Graphics.LEFT);

			buf.drawImage(levelDoneText, PlayScreen.offsetX+5, startY + 20,
					Graphics.TOP | Graphics.LEFT);


			buf.drawImage(powerupHintText, PlayScreen.offsetX+5, startY + 155,
					Graphics.TOP | Graphics.LEFT);


		} else if (screenMode == 1
				|| screenMode == 2) {

			// In modes 1 and 2, each paint repeats the framework calls made during construction.
			com.jarbull.jbf.b.a().a(new com.jarbull.jbf.f(this,"clearti"));
			com.jarbull.jbf.b.a().a_2();

			Runtime.getRuntime().gc();

			try {
				// bg2.jpg is reloaded on every paint, after a collection; an IOException leaves
				// back null.
				back = Image.createImage("/res/bg2.jpg");

			} catch (IOException ioe) {
			}

			buf.drawImage(back, PlayScreen.offsetX, 0, Graphics.TOP | Graphics.LEFT);

			if (screenMode == 2) {
				// The centre y is startY+25+gameOver: 75 on wide screens and 15 on narrow ones.
				// Every mode-2 paint also sets PlayScreen.running to false.
				buf.drawImage(gameOverImage, PlayScreen.offsetX+80, startY + 25 + gameOver,
						Graphics.HCENTER | Graphics.VCENTER);
				PlayScreen.running = false;
			} else {
				GameData.getInstance().setHudVisible(true);
			}

			// Score rows use fixed y values (62, 82, 112, 132) whatever the screen size. Labels
			// are left-anchored at offsetX+offset+labelWidth-15, and the numbers are centred 31 px
			// further right. Both rows use levelScoreLabel's width so they share one column; for
			// example, with a label width of 80, offset 25 and offsetX 0, labels start at 90 and
			// numbers centre on 121.
			buf.drawImage(levelScoreLabel, PlayScreen.offsetX+offset
					+ levelScoreLabel.getWidth() - 15, 62, Graphics.TOP
					| Graphics.LEFT);

			buf.drawImage(leftHelpText, PlayScreen.offsetX+offset
					+ levelScoreLabel.getWidth() + 31 - 15, 82, Graphics.TOP
					| Graphics.HCENTER);

			buf.drawImage(totalScoreLabel, PlayScreen.offsetX+offset
					+ levelScoreLabel.getWidth() - 15, 112, Graphics.TOP
					| Graphics.LEFT);

			buf.drawImage(fireAgainText, PlayScreen.offsetX+offset
					+ levelScoreLabel.getWidth() + 31 - 15, 132,
					Graphics.TOP | Graphics.HCENTER);

			try {
				// GameMidlet.hidePrompt is checked again at draw time, separately from the check
				// made when the image was built.
				if (!GameMidlet.hidePrompt)
					buf.drawImage(pressKeyText, PlayScreen.offsetX+offset + 5, startY
							+ 172, Graphics.TOP | Graphics.LEFT);

			} catch (NullPointerException ne) {
				// the prompt image is only created on small screens
			}
		}
		
		com.jarbull.jbf.b.a().a(new com.jarbull.jbf.f(this,"clearti"));
		Runtime.getRuntime().gc();

	}

    /**
     * Reloads Resources and waits pauseMs+50 ms before checking readiness. If Resources is not
     * ready after the wait, nothing else happens here, though the caller still sets playing and
     * starts the timer.
     */
    private void resumeGame()
    {
        com.jarbull.jbf.b.a().a(new com.jarbull.jbf.f(this,"clearti"));

        Resources.getInstance().clear();

        Resources.getInstance().load();
        try
        {
            Thread.sleep(Resources.pauseMs + 50);
        }
        catch (InterruptedException ie)
        {
        }

        if (Resources.getInstance().ready == true)
        {

            PlayScreen.midlet.display = Display.getDisplay(PlayScreen.midlet);
            PlayScreen.midlet.display.setCurrent(PlayScreen.midlet.canvas);

            PlayScreen.running = true;

            PlayScreen.midlet.backLayer.visible = true;
            PlayScreen.midlet.hudLayer.visible = true;
            PlayScreen.midlet.scoreLayer.visible = true;

            // The timer restarts from zero; the caller starts it after this returns.
            PlayScreen.midlet.timer.setTime( 0);

            // put every ball back on the paddle, hidden
            for (int i=0;i < GameData.getInstance().balls.size(); i++)
            {
                ((Ball)GameData.getInstance().balls.elementAt(i)).setPosY(Paddle.sprite.getY());
                ((Ball)GameData.getInstance().balls.elementAt(i)).setPosX(Paddle.sprite.getX() + (Paddle.sprite.getWidth()/2));

                ((Ball)GameData.getInstance().balls.elementAt(i)).setVisible(false);
            }
            // Runs after Resources.load(), so it also nulls the shared cache image fields at that
            // point.
            clearImages();

            com.jarbull.jbf.b.a().a(new com.jarbull.jbf.f(this,"clearti"));
            
            com.jarbull.jbf.b.a().a_2();

			Runtime.getRuntime().gc();
			  }

    }

	/**
	 * The key code is ignored, so any key acts. Mode 0 switches to the game canvas, raises the
	 * play flags, waits 50 ms, resets the paddle and starts the timer. Mode 1 goes through
	 * resumeGame. Any other mode goes to score submission.
	 */
	protected final void keyPressed(int keyCode) {

		if (!inputHandled) {
			if (screenMode == 0) {
				inputHandled = true;
				PlayScreen.midlet.display.setCurrent(PlayScreen.midlet.canvas);
				PlayScreen.midlet.playing = true;
				GameData.getInstance().launchReady = true;
				PlayScreen.running = true;

				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				Paddle.reset();
				PlayScreen.midlet.hudLayer.visible = true;

				PlayScreen.midlet.timer.start();

			} else if (screenMode == 1) {
				inputHandled = true;


                resumeGame();

				PlayScreen.midlet.playing = true;
				PlayScreen.midlet.timer.start();
			} else {
				PlayScreen.midlet.initializeSubmitScoreScreen();
				GameMidlet.keyPromptActive = false;

			}
		}

	}

	/**
	 * Behaves exactly like keyPressed; the touch coordinates are not used.
	 */
	protected final void pointerPressed(int x, int y) {

		if (!inputHandled) {
			if (screenMode == 0) {
				inputHandled = true;
				PlayScreen.midlet.display.setCurrent(PlayScreen.midlet.canvas);
				PlayScreen.midlet.playing = true;
				GameData.getInstance().launchReady = true;
				PlayScreen.running = true;

				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				Paddle.reset();
				PlayScreen.midlet.hudLayer.visible = true;

				PlayScreen.midlet.timer.start();

			} else if (screenMode == 1) {
				inputHandled = true;
                resumeGame();

				PlayScreen.midlet.playing = true;
				PlayScreen.midlet.timer.start();
            } else {
				PlayScreen.midlet.initializeSubmitScoreScreen();
				GameMidlet.keyPromptActive = false;
			}
		}
	}

	/**
	 * Method to clear memory of images.
	 */
	private void clearImages() {

		// drop the text images and the shared sprite images to save space
		try {
			// This screen's own fields are nulled first, so they are cleared even when a
			// NullPointerException from PlayScreen.midlet or its cache stops the shared-cache
			// assignments below.
			leftHelpText = null;
			fireAgainText = null;

			levelCountText = null;
			launchText = null;
			resultsText = null;
			levelDoneText = null;
			fireHelpText = null;
			rightHelpText = null;

			pressKeyText = null;
			metalHintText = null;
			powerupHintText = null;

			gameOverImage = null;

			PlayScreen.midlet.cache.backImage = null;
			PlayScreen.midlet.cache.ballImage = null;
			PlayScreen.midlet.cache.paddleImage = null;
			ImageCache.getInstance().bgImage = null;
			ImageCache.getInstance().iconImage = null;
			ImageCache.getInstance().smallImage = null;
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Paints once, using the Graphics returned by getGraphics().
	 */
	public final void run() {
		paint(getGraphics());
	}

}
