/*
 * Runs the in-game screen. A thread loop polls held keys to move the paddle, draws one frame and
 * sleeps to keep about 15 ms per pass. Drawing stacks the stage layers under a top bar with shot,
 * score, count and health readouts built from per-digit images. It also detects level completion,
 * then advances the level, loads the next stage or switches to the game-over screen. The static
 * flags running, levelComplete and hintVisible are shared: running gates the loop, and the other
 * two are read and cleared by the next drawn frame.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PlayScreen 
        extends com.jarbull.jbf.c
        implements Runnable {

	/**
	 * Records the frame start, registers with the key map and centres a 240-pixel-wide play area.
	 * Digit images are prepared before setLevel, which runs before loadLevel so the bonus settings
	 * match the level being loaded.
	 */
	public PlayScreen(GameMidlet parent, int l) 
	{
		frameStart = System.currentTimeMillis();
		midlet = parent;
		KeyMap.getInstance().register(this);
		
		setFullScreenMode(true);
		
		screenWidth = getWidth();
	    	screenHeight = getHeight();
	
	    	// On a 320-wide screen offsetX is (320-240)/2 = 40; on narrower screens the negative
	    	// result is clamped to 0.
	    	offsetX = (screenWidth-240)/2;
	    	if (screenWidth < 240) offsetX = 0;
	
	    	level = l;
	    
	    	try
	    	{
            		topBar = Image.createImage("/icons/topbar.png");
            		healthIcon = Image.createImage("/sprites/health-icon.png");    
		}
	    	catch (IOException ex) { }
	    
	    	fontDigits = new Image[10];
	    	gameDigits = new Image[10];
    		
    		// Index i holds the image of digit i in each font, so a decimal digit parsed from a
    		// number can index the arrays directly.
    		for(int i = 9; i >= 0; i--)
       		{
            		fontDigits[i] = com.jarbull.jbf.b.a().a(Integer.toString(i), "font-acilis");     
	       		gameDigits[i] = com.jarbull.jbf.b.a().a(Integer.toString(i), "font-oyun");
       		}
       	
       		levelComplete = false;
		hintVisible = false;

		setLevel(level);
	    	loadLevel(level);
	}
	
	/**
	 * Setting running lets the run loop leave its 100 ms wait on its next check.
	 */
	public static void resume()
	{
		running = true;
		midlet.paddleControl.enabled = true;
	}
	
  	/**
  	 * Clearing running makes the run loop idle after its current pass; the engine is halted and
  	 * marked idle separately.
  	 */
  	public static void pause()
	{
		running = false;

	    	GameEngine.halt();
	    	GameEngine.getInstance().setIdle(true);
	}	
	
	/**
	 * Marks the board painted and draws through the same path the run loop uses, so it also counts
	 * toward the frame-skip pattern.
	 */
	public final void paint(Graphics g) 
	{
		sleepTime = 0;
		midlet.board.painted = true;
		drawFrame(g, level);
	}

	private void drawFrame(Graphics gfx, final int levelnum)
	{
		// Shots and score start at offsetX+155 and grow rightward; the count starts at offsetX+117
		// and grows leftward.
		int scoreShift = offsetX + 155;
		int shotsShift = offsetX + 155;
		int levelShift = offsetX + 117;
		
	    	try 
	    	{
	    		// only two of every three frames are drawn
	     		if (frameCount % 3 == 0 || frameCount % 3 == 2)
	     		{
		    		// The level label image is rebuilt only when the level text changes; levelText
		    		// starts empty, so the first drawn frame always builds it.
		    		if (!levelText.equals(Integer.toString(levelnum)))
		      		{
		       			levelImage = com.jarbull.jbf.b.a().a(Integer.toString(levelnum),"font-acilis");
		       			levelText = Integer.toString(levelnum);
		      		}
		      		
		      		if (GameEngine.getInstance().activeBonus != 11)
		      			Stage.getInstance().trailLayer.paint(gfx, offsetX, 30);
		      		
		      		gfx.setColor(0, 0, 0);
		      		gfx.fillRect(0, 0, screenWidth, screenHeight);
		      		
		      		// The loop bounds come from the tile size, while placement steps by 30 pixels
		      		// from 30 pixels down. The inclusive bound adds one column and row past the
		      		// quotient, so with a 30-pixel tile and width 240 the columns run 0 to 8.
		      		for (int x = 0; x <= screenWidth/Resources.getInstance().getTile().getWidth(); x++) 
		      		{
			        	for(int y = 0; y <= screenHeight/Resources.getInstance().getTile().getHeight(); y++) 
			        	{
           			 		gfx.drawImage(Resources.getInstance().getTile(), offsetX+ x * 30, 30 + y * 30, 0);
           				}
       				}
       				
		      		// Queued brick indexes are made visible and their grid cell set to 10, then
		      		// the queue is emptied so each brick is applied once.
		      		if(!GameEngine.getInstance().pendingBricks.isEmpty())
		      		{
		        		for(int i = 0; i < GameEngine.getInstance().pendingBricks.size(); i++)
		        		{
		         			Resources.getInstance().bricks.get(((Integer) GameEngine.getInstance().pendingBricks.elementAt(i)).intValue()).sprite.setVisible(true);
			 	 			Stage.getInstance().tiles.setCell(
			 					Resources.getInstance().bricks.get(((Integer) GameEngine.getInstance().pendingBricks.elementAt(i)).intValue()).column, 
			 					Resources.getInstance().bricks.get(((Integer) GameEngine.getInstance().pendingBricks.elementAt(i)).intValue()).row, 
			 					10);
		        		}
		        		GameEngine.getInstance().pendingBricks.removeAllElements();
		      		}
		      		
		      		// Layers are painted in this order, each over the earlier ones, all shifted 30
		      		// pixels down below the top bar.
		      		Stage.getInstance().backgroundLayer.paint(gfx, offsetX, 30);
		      		Stage.getInstance().brickLayer.paint(gfx, offsetX, 30);
		      		Stage.getInstance().bulletLayer.paint(gfx, offsetX, 30);
		      		Stage.getInstance().itemLayer.paint(gfx, offsetX, 30);
		      		Stage.getInstance().paddleLayer.paint(gfx, offsetX, 30);
		      		Stage.getInstance().overlayLayer.paint(gfx, offsetX, 30);
		      		
		      		// hintVisible is a one-frame request: the hint is painted and the flag
		      		// cleared, so it must be set again for every frame it should appear.
		      		if(hintVisible) 
		      		{
		        		midlet.board.hintSprite.setVisible(true);
			        	midlet.board.hintSprite.paint(gfx);
			        	hintVisible = false;
		      		}
		      		else if (!hintVisible) {midlet.board.hintSprite.setVisible(false);}
            					
		      		// The top bar is drawn after the layers, so it covers anything they paint in
		      		// its area.
		      		gfx.drawImage(topBar, offsetX, 0, Graphics.TOP | Graphics.LEFT);  

		  		// Each shot digit is right-anchored at shotsShift, which then advances by the
		  		// digit width plus 2, and a 1 adds its own width plus 1 more. For shots 12, the 1
		  		// sits at offsetX+155 and the 2 sits 2·w1+3 further right.
		  		if (GameEngine.getInstance().activeBonus != -1 && midlet.scoreBoard.getShots() != -1) 
		  		{
					shotsText = Integer.toString(midlet.scoreBoard.getShots());
					for(int i = 0; i < shotsText.length(); i++) 
					{
						int tempShots = Integer.parseInt(shotsText.substring(i, i + 1));
						
						gfx.drawImage(fontDigits[tempShots], shotsShift, 4, Graphics.RIGHT | Graphics.TOP);
						if(tempShots == 1) { shotsShift = shotsShift + fontDigits[1].getWidth() + 1; }			

						shotsShift = shotsShift + fontDigits[tempShots].getWidth() + 2;
					}
					
					// The icon frame number is the active bonus value, cut from 14x12 frames of
					// bonusIcons and placed at offsetX+128.
					Sprite numImages = new Sprite(Stage.getInstance().bonusIcons, 14, 12);
					numImages.setFrame(GameEngine.getInstance().activeBonus);
					numImages.setPosition(offsetX + 128, 4);
					numImages.setVisible(true);
					numImages.paint(gfx);
		  		}
		  		
				if (GameEngine.getInstance().activeBonus == 13 && BonusEffect.target != -1) 
					midlet.effect.draw(gfx);

		      		// Icon i is placed at offsetX-5 + i·(w+2) + 1; with offsetX 0 and a 10-pixel
		      		// icon, the icons sit at x 8, 20 and 32.
		      		for(int i = 1; i <= GameEngine.getInstance().getHealth(); i++) 
		        		gfx.drawImage(healthIcon, (offsetX-5) + (i * (healthIcon.getWidth() + 2)) + 1, 5, Graphics.TOP | Graphics.LEFT);                
		      		
		      		score = midlet.scoreBoard.getScore();
		      		
		      		scoreText = Integer.toString(score);
		      		for(int i = 0; i < scoreText.length(); i++) 
		      		{
		        		int tempScore = Integer.parseInt(scoreText.substring(i, i + 1));
		        		
		        		gfx.drawImage(fontDigits[tempScore], scoreShift, 16, Graphics.RIGHT | Graphics.TOP);
		        		if(tempScore == 1) { scoreShift = scoreShift + fontDigits[1].getWidth() + 1;}
		        		
		        		scoreShift = scoreShift + fontDigits[tempScore].getWidth() + 2;
		      		}
		      		
		      		// The count digits are drawn from last to first, each right-anchored at
		      		// levelShift, which moves left by that digit's width (plus 1 for a 1). For 25,
		      		// the 5 is at offsetX+117 and the 2 at offsetX+117-w5, so the number stays
		      		// right-aligned.
		      		countText = Integer.toString(Stats.count);
		      		for(int i = countText.length() - 1; i >= 0; i--)
		      		{
		        		int tempCount = Integer.parseInt(countText.substring(i, i + 1));
		        		gfx.drawImage(gameDigits[tempCount], levelShift, 4, Graphics.RIGHT | Graphics.TOP);
		        		if(tempCount == 1) { levelShift = levelShift - (gameDigits[1].getWidth()+1); }
		        		else { levelShift = levelShift - gameDigits[tempCount].getWidth(); }
		      		}
		      		
		      		// The level label uses a fixed x of 110, without offsetX.
		      		gfx.drawImage(levelImage, 110, 17, Graphics.TOP | Graphics.LEFT);      
		      		
		      		// Level complete condition
		      		if(levelnum <= 30) 
		      		{
					// On completion the flag is cleared at once, so a repaint meanwhile does not
					// advance the level again. The loop stops and the frame counter resets, so the
					// next call draws. Effect references are dropped and the level advances. After
					// level 30 no stage is loaded, the level becomes 31, and the check below shows
					// the game-over screen.
					if(levelComplete)
					{
						levelComplete = false;
						frameCount = 0;
						midlet.effect.effectFrames = null;
						midlet.effect.effectSprite = null;
						midlet.effect.effectLayer = null;
	            				running = false;
	            				try {Thread.sleep(200L);} catch (InterruptedException ex) {}
	            				setLevel(level + 1);
	            				if(levelnum < 30) loadLevel(level);
							midlet.setInitialPoints();
							
	            				// Each ball re-applies its own stored angle after the level
	            				// change.
	            				for(int i = 0; i < GameEngine.getInstance().balls.size(); i++)
	            					((Ball)GameEngine.getInstance().balls.elementAt(i)).applyAngle(((Ball)GameEngine.getInstance().balls.elementAt(i)).getAngle());
		      			}
		      			
		      			if(GameMidlet.gameOver)
		            			showGameOver();		      			
		      		}
				
				// This compares the field, not levelnum, so it sees the increment that setLevel
				// made earlier in this same call.
				if(level == 31)
					showGameOver();
				
		      		// The flush sits inside the drawing branch, so skipped calls flush nothing.
		      		flushGraphics();
	     		}
	     		
	    		// frameCount rises on every call, drawn or not, so the skip pattern counts calls;
	    		// after a reset to 0 the next call draws.
	    		frameCount++;
	    	} catch (NullPointerException npe) {
      		
    	}
  	}
  	
  	public static int getLevel()
	{
		return level;
	}	
	
	/**
	 * Clearing gameActive makes both run-loop conditions fail, so the loop thread ends. The stage
	 * is cleared and effect references are dropped before LevelScreen(2) is shown.
	 */
	private void showGameOver()
	{
		running = true;
		GameMidlet.gameActive = false;
		
		Stage.getInstance().clear();
		
		frameCount = 0;
		midlet.effect.effectFrames = null;
		midlet.effect.effectSprite = null;
		midlet.effect.effectLayer = null;
			
            	LevelScreen gameOver = new LevelScreen(2);
            	midlet.display.setCurrent(gameOver);
	}
	
  	/**
  	 * The bonus interval becomes 50 for levels 11 to 20 and 36 for 21 to 30, and is otherwise left
  	 * unchanged. Levels 5, 10, 15 and so on raise lifeBonus while it is below 3.
  	 */
  	public static void setLevel(int l)
	{
		if(l > 10 && l <= 20)
			BonusEffect.interval = 50;
		else if(l > 20 && l <= 30)
			BonusEffect.interval = 36;
			
		if(l % 5 == 0 && l != 0 && GameEngine.getInstance().lifeBonus < 3)
			GameEngine.getInstance().lifeBonus++;
			
		level = l;
	}

	public static void loadLevel(int level1)
	{
		// For a level other than 1 with no resume or reload pending, nothing loads here. Instead
		// the loop is paused, and LevelScreen(1) is shown after its delay plus 50 ms.
		if ((level1 != 1) && !midlet.resumeGame && !midlet.reloadLevel) 
		{
			running = false;
		  	final LevelScreen l = new LevelScreen(1);
		  	
			try {Thread.sleep(l.delay + 50L);} catch (InterruptedException ex) {}
		  	midlet.display.setCurrent(l);
		}
		else if(level1 == 1 && !midlet.resumeGame)
		{
			try
		  	{
				Stage.getInstance().load();
		  	} catch (IOException ex) {}
			
			// Each branch clears its request flag after loading, so a request acts once.
			midlet.resumeGame = false;
		}
		else if(midlet.resumeGame)
		{
			try
		  	{
				Stage stage = Stage.getInstance();
	            		Integer.parseInt(com.jarbull.jbf.b.a().preferences.get("lastlevel"));
				stage.load();
		  	} catch (IOException ex) {}

	    		// Removing the saved level makes the resume a one-time action.
	    		com.jarbull.jbf.b.a().preferences.remove("lastlevel");
			midlet.resumeGame = false;
		}
		else if(midlet.reloadLevel)
		{
			try
		  	{
		    		Stage.getInstance().load();
		  	} catch (IOException ex) {}
		  	
			midlet.reloadLevel = false;
		}
		
		Runtime.getRuntime().gc();
	}
	
	/**
	 * Presses are ignored while input is locked or a menu or dialog is open. Codes -202 and 209
	 * open the pause menu both before and during play.
	 */
	protected final void keyPressed(int key) 
	{
		if (!GameEngine.getInstance().inputLocked) 
		{
	     		int mappedKey = KeyMap.getInstance().translate(key);
	     		
	     		PaddleControl control = midlet.paddleControl;	
	     		
				if (!midlet.inMenu && !midlet.inDialog)
				{
					if(!GameEngine.isPlaying())
					{
						switch(mappedKey) 
						{
				      		case -202:
				      		case 209:
                        			midlet.openPauseMenu();
							break;
				      		case 205:
			 	      		case 225:
								// Without catch mode and with the launcher ready, every ball gets
								// angle 0. In catch mode the balls are marked held and play
								// starts.
								for(int x = 0; x < GameEngine.getInstance().balls.size(); x++)
								{
									if (!GameEngine.getInstance().catchMode && Launcher.ready)
									{
										((Ball)GameEngine.getInstance().balls.elementAt(x)).setAngle(0);
						            	((Ball)GameEngine.getInstance().balls.elementAt(x)).applyAngle(((Ball)GameEngine.getInstance().balls.elementAt(x)).getAngle());
									}
									else if(GameEngine.getInstance().catchMode)
									{
										((Ball)GameEngine.getInstance().balls.elementAt(x)).held = true;
						            	GameEngine.setPlaying(true);
									}
									if(Launcher.ready)
										((Ball)GameEngine.getInstance().balls.elementAt(x)).setVisible(true);
								}
								
								// The first ball starts at the paddle's horizontal centre, 5
								// pixels below the paddle top. That point is recorded as the start
								// and the ball is launched.
								if(!GameEngine.getInstance().catchMode && Launcher.ready)
								{
									((Ball)GameEngine.getInstance().balls.firstElement()).setPosX(Paddle.sprite.getX() + Paddle.sprite.getWidth()/2);
									((Ball)GameEngine.getInstance().balls.firstElement()).setPosY(Paddle.sprite.getY() + 5);
									midlet.setStartX(Paddle.sprite.getX() + Paddle.sprite.getWidth()/2);
									midlet.setStartY(Paddle.sprite.getY() + 5);
									GameEngine.getInstance().launch(((Ball)GameEngine.getInstance().balls.firstElement()));
								}
								if(Launcher.ready)
								{
									// Clearing Launcher.ready makes a second press before the next
									// ready state launch nothing.
									Launcher.ready = false;
									GameEngine.getInstance().ballWaiting = false;
									GameEngine.getInstance().setIdle(false);
									GameEngine.getInstance().elapsed = 0;
									GameEngine.setPlaying(true);
								}
							break;
					  	}
					}
					else if(GameEngine.isPlaying())
					{
						switch(mappedKey)
						{
				   			case -202:
				   			case 209:
				      				midlet.openPauseMenu();
					  		break;
				   			// Restart: each ball returns to its start and is hidden, the engine is
				   			// reset, and the paddle returns to its 54x16 image at frame 0 before
				   			// the engine goes idle.
				   			case 212:
							GameEngine.getInstance().elapsed = 0;
							GameEngine.halt();
							Runtime.getRuntime().gc();
							for(int x = 0; x < GameEngine.getInstance().balls.size(); x++)
							{
								((Ball)GameEngine.getInstance().balls.elementAt(x)).resetToStart();
								((Ball)GameEngine.getInstance().balls.elementAt(x)).setPosition(
									((Ball)GameEngine.getInstance().balls.elementAt(x)).getX(), 
									((Ball)GameEngine.getInstance().balls.elementAt(x)).getY());
								((Ball)GameEngine.getInstance().balls.elementAt(x)).setVisible(false);
							}
							
							GameEngine.getInstance().reset();
							
							Paddle.sprite.setImage(midlet.board.paddleImage, 54, 16);
							Paddle.sprite.setFrame(0);
							midlet.restarted = true;
							GameEngine.getInstance().setIdle(true);
							break;
				   			case 205:
			 	   			case 225:
								// Paddle type 3 fires two bullets, 5 pixels in from the left edge
								// and 15 in from the right. Each is inserted at the current
								// bulletIndex and numbered with it, so each press advances the
								// index by 2.
								if(Paddle.getType() == 3)
								{
						 			Bullet p1 = new Bullet(Paddle.sprite.getX() + 5, Paddle.sprite.getY(), control.bulletIndex);
						 			GameEngine.getInstance().bullets.insertElementAt(p1, control.bulletIndex);
						 			Stage.getInstance().bulletLayer.append(p1.sprite);
						 			control.bulletIndex++;
						 			Bullet p2 = new Bullet(Paddle.sprite.getX() + Paddle.sprite.getWidth() - 15, Paddle.sprite.getY(), control.bulletIndex);
						 			GameEngine.getInstance().bullets.insertElementAt(p2, control.bulletIndex);
						 			Stage.getInstance().bulletLayer.append(p2.sprite);
						 			control.bulletIndex ++;
						 			p1.sprite.setFrame(0);
						 			p2.sprite.setFrame(0);
								}
								break;			  
					  	}			  
					}
					
		    		}
			}
	}
	
    	/**
    	 * Settings are loaded and LevelScreen(0) is shown before looping. running starts false, so
    	 * the loop waits until something sets it.
    	 */
    	public final void run() 
    	{		
		running = false;
		this.graphics = this.getGraphics();
		
		Settings r = new Settings(midlet);
		r.load();
		r.apply();
		difficulty = r.getDifficulty();
		midlet.diffuculty(false);
		LevelScreen l = new LevelScreen(0);
		midlet.display.setCurrent(l);   
		
	   	
		while (active && GameMidlet.gameActive)		
		{
			//pause game if pause command launched
			while(!running && GameMidlet.gameActive)
			{
				try
				{
					Thread.sleep(100L);
				}
				catch (Exception e){  }
			}
			
			frameStart = System.currentTimeMillis();
			
			int keys = getKeyStates();
			
	    	if (keys != 0) 
			{
				// Left wins when both directions are held. The left limit depends on paddle type:
				// x ≥ -3 for type 0, x ≥ -10 for type 1, and x ≥ 0 for types 2 and 3.
				if ((keys & LEFT_PRESSED) != 0) 
				{
		      			if(Paddle.sprite.getX() >= -3 && Paddle.getType() == 0)
		      				midlet.paddleControl.move(true);
		      			else if(Paddle.sprite.getX() >= -10 && Paddle.getType() == 1)
		      				midlet.paddleControl.move(true);
		    			else if(Paddle.sprite.getX() >= 0 && (Paddle.getType() == 2 || Paddle.getType() == 3))
		      				midlet.paddleControl.move(true);
				}
				else if ((keys & RIGHT_PRESSED) != 0) 
				{
				
		      			// A type-0 paddle 54 wide on a 240-wide screen moves right while x+53 ≤
		      			// 240, that is while x ≤ 187; type 1 subtracts 7 instead of 1, and types 2
		      			// and 3 use the exact right edge.
		      			if(Paddle.getType() == 0 && (Paddle.sprite.getX() + Paddle.sprite.getWidth() - 1) <= screenWidth)
		      				midlet.paddleControl.move(false);
		      			else if(Paddle.getType() == 1 && (Paddle.sprite.getX() + Paddle.sprite.getWidth() - 7) <= screenWidth)
		      				midlet.paddleControl.move(false);
		      			else if((Paddle.getType() == 2 || Paddle.getType() == 3) && (Paddle.sprite.getX() + Paddle.sprite.getWidth()) <= screenWidth)
		      				midlet.paddleControl.move(false);
				}
	     	}
			
			drawFrame(this.graphics, level);	
			
			try
			{
				// Sleeps for what remains of a 15 ms budget: a 6 ms pass sleeps 9 ms, and a pass
				// over 15 ms gives a negative value, so the sleep is 0.
				sleepTime = 15L - System.currentTimeMillis() + frameStart;
				Thread.sleep(sleepTime < 0 ? 0 : sleepTime);
			}
			catch (InterruptedException ex) {}			
		}
	}
	
	private static int score = 0;
	int difficulty;
	/**
	 * Counts drawFrame calls to pick which ones draw.
	 */
	private int frameCount = 0;
	private long sleepTime = 0L;
	/**
	 * level is static so the static setLevel, loadLevel and getLevel share it; screenWidth and
	 * screenHeight are read once in the constructor.
	 */
	static int level,screenWidth, screenHeight;
	static int offsetX = 0;
	/**
	 * Gates the run loop: while false it sleeps in 100 ms steps.
	 */
	static boolean running;
	static GameMidlet midlet;
	Image fontDigits[];
	Image gameDigits[];
	Image levelImage;
	Image topBar;
	Image healthIcon;
	private long frameStart;
	private Graphics graphics;
	private String scoreText = "";
	private String levelText = "";
	private String countText = "";
	private String shotsText = "";
	/**
	 * Read and cleared by the next drawn frame at level 30 or below.
	 */
	static boolean levelComplete;
	static boolean hintVisible;
}
