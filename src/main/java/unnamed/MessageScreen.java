/*
 * Shows one of three full-screen message pages chosen by an int: the opening instructions (0), the
 * between-level score page (1) or game over (2), and handles the key that leaves the page. The
 * constructor drops old image references and turns each needed line of text into an Image through
 * b.a().a. For types 1 and 2 it also adds the level's points to the running total before zeroing
 * the level score. paint loads a background from a resource and places the prepared images,
 * pulling the layout up and left on screens narrower than 240 px. keyPressed hands control to the
 * game canvas (type 0), loads the next level map (type 1) or opens score submission (any other
 * type), and clearImages drops image references so the memory can be reclaimed.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.jarbull.jbf.b;
import com.jarbull.jbf.c;
import com.jarbull.jbf.f;


/*
* A simple screen that prints some texts and start to game or does some other things
*/

public final class MessageScreen extends c
{

    
    //texts
    private Image levelScoreL,totalScoreL,lvltl2,ltitle1,ltitle2,ltitle3,lvltl,lvltlLong,lhowplay,rhowplay,pressEnterToStart,lhowplay2,lhowplay3,metalHint,gameOverImage,hint1,hint2;
    /**
     * Holds the ticker count captured by the constructor for types 1 and 2; it stays 0 for the
     * instructions page.
     */
    private int startTime;
    /**
     * Set once a key press has been acted on, so later presses on the instructions or level page
     * are ignored.
     */
    private boolean consumed;
    /**
     * Milliseconds spent in the constructor, measured from its first statement to its last.
     */
    long time;
    /**
     * Decides which texts are built, which background and layout paint uses, and what a key press
     * does.
     */
    private int type;
    
    /*
     * type:
     * 0: Game instructions before the first level
     * 1: Level score before the next level
     * 2: Game Over
     */
   
    public MessageScreen(int type)
    {
        long start = System.currentTimeMillis();
        setFullScreenMode(true);
        // Runs before any text image is created, so references left by an earlier screen and the
        // shared asset and item icons are dropped before new ones are allocated.
        clearImages();
        b.a().a(new f(this,"clearti"));
        
        this.type=type;
        consumed=false;
        
        b.a().a_2();
        if(this.type==0)
        {
            // On widths of 160 px or less the text is split into shorter lines and the key list is
            // replaced by two lines pointing to the Help menu; lvltl then holds the level count
            // rather than the pause line.
            if(Game.screenWidth<=160)
            {
                ltitle1=b.a().a("Launch Ball to break", "font-oyun");
                ltitle2=b.a().a("blocks. Hitting all ","font-oyun");
                ltitle3=b.a().a("the blocks results in ","font-oyun");
                lvltl2=b.a().a("completing the level.","font-oyun");
                lvltl=b.a().a("There are 30 levels.", "font-oyun");
                hint1=b.a().a("Check Help Menu", "font-oyun");
                hint2=b.a().a("To see control keys","font-oyun");
            }
            else
            {
                ltitle1=b.a().a("Launch Ball to break blocks.", "font-oyun");
                ltitle2=b.a().a("Hitting all the blocks results","font-oyun");
                ltitle3=b.a().a("in completing the level.", "font-oyun");
                lvltlLong=b.a().a("There are 30 levels to complete.", "font-oyun");
                lhowplay=b.a().a("[Fire]/[5] = Launch Ball/Fire", "font-oyun");
                rhowplay=b.a().a("[Right]/[6]= Move Right","font-oyun");
                lhowplay3=b.a().a("[Left]/[4]= Move Left", "font-oyun");
                lhowplay2=b.a().a("[Star]/[*] = To Fire Again", "font-oyun");
                // the wider layouts also draw a pause line and the hint's second line
                lvltl=b.a().a("[Soft Key] = Pause", "font-oyun");
                lvltl2=b.a().a("broken with certain powerups.","font-oyun");
            }
            // Built for every width, though paint draws metalHint only in the wider layout.
            metalHint=b.a().a("Hint-Metalic Blocks can only be","font-oyun");
            pressEnterToStart=b.a().a("PRESS A KEY TO START", "font-oyun");
            // The game-running flags are set as soon as the instructions are built, before any key
            // is pressed.
            GameMidlet.intro=true;
            Game.midlet.game.oynuyor=true;
            Game.midlet.ses.ses_cal=true;
            Game.midlet.vibration.vibration=true;
            Game.running=true;
        }
        else
        {
            if(type==1 || type==2)
            {
                // Because startTime is still 0 on a new screen, the subtraction leaves the current
                // tick count.
                startTime=Game.midlet.ticker.getTicks()-startTime;
                // The totals are read before levelScore is zeroed below. Moving the reset above
                // this block would render a level score of 0.
                Score.totalScore+=Score.scoreForLevel(Game.getLevel());
                lhowplay3=b.a().a(""+Score.getLevelScore(), "font-score");
                // lhowplay3 and lhowplay2 are reused here as the two score values; with totalScore
                // 500 and scoreForLevel returning 120, lhowplay2 renders 620.
                lhowplay2 = b.a().a(""+Score.totalScore, "font-score");
                levelScoreL=b.a().a("Level Score ", "font-oyun");
                totalScoreL=b.a().a("Total Score ", "font-oyun");
                // When autoStart is set no prompt is built, and paint likewise skips drawing it.
                if(!GameMidlet.autoStart)
                    pressEnterToStart=b.a().a("PRESS A KEY TO START LEVEL "+Game.getLevel(), "font-oyun");
                
                // This runs after the score images were built from the old value.
                Score.levelScore=0;
                // Input is unlocked as soon as the score page is built, not when a key is pressed.
                GameState.current().inputLocked=false;
                
                if(this.type==2)
                {
                    // If the resource cannot be read the exception is ignored and gameOverImage
                    // stays null.
                    try{gameOverImage=Image.createImage("/icons/gameover.png");}catch(java.io.IOException ex){}
                }
            }
        }
        
        b.a().a(new f(this,"clearti"));
        time=System.currentTimeMillis()-start;
       
    }

    //common paint
    public final void paint(Graphics g)
    {
        long s=System.currentTimeMillis();
        // sx is the left margin for the key lines and prompts, h the top of the text block, and d
        // a vertical shift applied only to the instructions' prompt and the game-over image.
        int sx=25;
        int h=50;
        int d=0;
        
        // Screens narrower than 240 pull the layout up and left. The game-over image's y becomes
        // 15+25-25 = 15 instead of 75, and the instructions' prompt 200 instead of 260.
        if(Game.screenWidth<240)
        {
            h=15;
            sx=5;
            d=-25;
        }
        
        Image im = null;
        if(type==0)
        {
            
            // The background is reloaded from its resource on each paint rather than kept in a
            // field, and a collection runs just before that allocation.
            Runtime.getRuntime().gc();
            try{im=Image.createImage("/res/back.jpg");}catch(java.io.IOException ex){}
            g.drawImage(im, Game.offsetX, 0, 0);
            
            // Widths above 160 get the titles from this block and the rest from the last branch.
            // Widths of 160 and below draw them from the branch below instead.
            if(Game.screenWidth>160)
            {   
                g.drawImage(ltitle1, Game.offsetX+8, h-10, Graphics.TOP|Graphics.LEFT);
                g.drawImage(ltitle2, Game.offsetX+8, h+5, Graphics.TOP|Graphics.LEFT);
                g.drawImage(ltitle3, Game.offsetX+8, h+20,Graphics.TOP|Graphics.LEFT);
            }
            if(Game.screenWidth<=160)
            {
                // In the narrow layout the prompt is drawn first, at h+135; with h=15 that puts it
                // at y=150.
                g.drawImage(pressEnterToStart, Game.offsetX+sx+9, h+135, Graphics.TOP|Graphics.LEFT);
                g.drawImage(ltitle1, Game.offsetX+5, h-10, Graphics.TOP|Graphics.LEFT);
                g.drawImage(ltitle2, Game.offsetX+5, h+5, Graphics.TOP|Graphics.LEFT);
                g.drawImage(ltitle3, Game.offsetX+5, h+20,Graphics.TOP|Graphics.LEFT);
                g.drawImage(lvltl2, Game.offsetX+5, h+35,Graphics.TOP|Graphics.LEFT);
                g.drawImage(lvltl, Game.offsetX+5, h+50, Graphics.TOP|Graphics.LEFT);
                g.drawImage(hint1, Game.offsetX+5, h+75,Graphics.TOP|Graphics.LEFT);
                g.drawImage(hint2, Game.offsetX+5, h+90, Graphics.TOP|Graphics.LEFT);
            }
            else
            {
                g.drawImage(lvltlLong, Game.offsetX+8, h+35, Graphics.TOP|Graphics.LEFT);
                g.drawImage(lhowplay, Game.offsetX+sx, h+65, Graphics.TOP|Graphics.LEFT);
                g.drawImage(rhowplay, Game.offsetX+sx, h+80, Graphics.TOP|Graphics.LEFT);
                // The pause line sits at h+125, below the three key lines at h+80, h+95 and h+110,
                // even though it is drawn before the last two of them.
                g.drawImage(lvltl, Game.offsetX+sx, h+125,Graphics.TOP|Graphics.LEFT);
                g.drawImage(lhowplay3, Game.offsetX+sx, h+95,Graphics.TOP|Graphics.LEFT);
                g.drawImage(lhowplay2, Game.offsetX+sx, h+110, Graphics.TOP|Graphics.LEFT);
                
                // metalHint and lvltl2 together form one two-line hint.
                g.drawImage(metalHint, Game.offsetX+8, h+155,Graphics.TOP|Graphics.LEFT);
                g.drawImage(lvltl2, Game.offsetX+8, h+170, Graphics.TOP|Graphics.LEFT);
                
                // The prompt's x is offsetX+53 on widths of 240 or more and offsetX+33 below that.
                g.drawImage(pressEnterToStart, Game.offsetX+sx+28, h+210+d, Graphics.TOP|Graphics.LEFT);
                
                
            }
           
        }
        else if(type==1 || type==2)
        {
            b.a().a(new f(this,"clearti"));
            b.a().a_2();
            Runtime.getRuntime().gc();
            try{im=Image.createImage("/res/bg2.jpg");}catch(java.io.IOException ex){}
            g.drawImage(im, Game.offsetX, 0, 0);
            
            if(this.type==2)
            {
                // The image is anchored by its centre at offsetX+65.
                g.drawImage(gameOverImage, Game.offsetX+65, h+25+d, Graphics.VCENTER|Graphics.HCENTER); 
                // Game.running is cleared each time the game-over page is painted.
                Game.running=false;
            }
            else
            {
                // Only the level score page turns the HUD back on.
                GameState.current().setHudVisible(true);
            }
            // Each score value is centred 31 px right of its label's left edge.
            g.drawImage(levelScoreL,Game.offsetX+sx+levelScoreL.getWidth()-30,32,Graphics.TOP|Graphics.LEFT);
            g.drawImage(lhowplay3,Game.offsetX+sx+levelScoreL.getWidth()+31-30,52,Graphics.TOP|Graphics.HCENTER);
            // The total label is placed using levelScoreL's width, not its own, so both labels
            // share one left edge; with sx 25 and a label width of 80 both start at offsetX+75 and
            // their values centre at offsetX+106. These y positions are fixed and do not follow h.
            g.drawImage(totalScoreL,Game.offsetX+sx+levelScoreL.getWidth()-30,82,Graphics.TOP|Graphics.LEFT);
            g.drawImage(lhowplay2,Game.offsetX+sx+levelScoreL.getWidth()+31-30,102,Graphics.TOP|Graphics.HCENTER);
            
            if(!GameMidlet.autoStart)
                g.drawImage(pressEnterToStart, Game.offsetX+sx+5, h+132, Graphics.TOP|Graphics.LEFT);
        }
        
        b.a().a(new f(this,"clearti"));
        Runtime.getRuntime().gc();
    }

    //event handler:
    protected final void keyPressed(int key)
    {
        if(!consumed)
        {
            if(type == 0)
            {
                // Marked consumed before the screen switch, so presses arriving during the switch
                // are ignored.
                consumed=true;
                Game.midlet.display.setCurrent(Game.midlet.canvas); // switch to the game canvas
                Game.midlet.started=true;
                GameState.current().levelStarting=true;
                Game.running=true;
                
               
                // The paddle and ticker are reset after a 50 ms pause, once the canvas has been
                // made current.
                try{Thread.sleep(50);}catch(InterruptedException ex){}
                Paddle.resetPosition();
                Game.midlet.ses.ses_cal=true;
                Game.midlet.ticker.reset();
                return;
            }
            else if(type==1)  // Level Loading
            {
                consumed=true;

                
                b.a().a(new f(this,"clearti"));
                // The map is reset before loading; an IOException from load is ignored, and the
                // loaded flag decides below whether the canvas is shown.
                LevelMap.getInstance().reset();
                try{LevelMap.getInstance().load();}catch(java.io.IOException ex){}
                
                
                try{
                    // Waits the map's recorded load time plus 50 ms before checking loaded.
                    Thread.sleep(LevelMap.loadMillis+50);
                }
                catch(InterruptedException ex){}
                
                
                // If loading did not set loaded, this screen stays current, yet started is set and
                // the ticker is reset below all the same.
                if (LevelMap.getInstance().loaded){
                    // The display is fetched again from the midlet before the canvas is made
                    // current.
                    Game.midlet.display = Display.getDisplay(Game.midlet);
                    Game.midlet.display.setCurrent(Game.midlet.canvas);
                    
                    Game.running=true;
                    Game.midlet.game.oynuyor=true;
                    Game.midlet.ses.ses_cal=true;
                    Game.midlet.vibration.vibration=true;
                    // The ticker restarts from 0 for the new level. Each ball is then placed at
                    // the paddle's top edge and horizontal centre and hidden; for example, a
                    // paddle at x 100 with width 30 gives ball x 115.
                    Game.midlet.ticker.setTicks(0);
                    
                     //re-initialize balls
                    for(int i=0;i<GameState.current().balls.size();++i){
                       ((Ball)GameState.current().balls.elementAt(i)).setPosY(Paddle.sprite.getY());
                       ((Ball)GameState.current().balls.elementAt(i)).setPosX(Paddle.sprite.getX()+Paddle.sprite.getWidth()/2);
                       ((Ball)GameState.current().balls.elementAt(i)).setVisible(false);
                    }
                    
                    // Text images are dropped only after a successful load, once the canvas has
                    // replaced this screen.
                    clearImages();
                    b.a().a(new f(this,"clearti"));
                    b.a().a_2();
                    Runtime.getRuntime().gc();
                }
                
                Game.midlet.started=true;
                Game.midlet.ticker.reset();
                return;
               
            }
            else
            {
                // Type 2 and any value other than 0 and 1 reach this branch.
                Game.midlet.initializeSubmitScoreScreen();
                //open the score submission screen
                GameMidlet.intro=false;
            }
        }
    }
   
    
    //free memory held by the text images and shared images
    private void clearImages()
    {
        // All the nulling shares one try: a NullPointerException from Game.midlet, its assets or
        // the ItemManager instance is swallowed, and the assignments after it are skipped. The
        // screen's own fields come first, so they are cleared even when the shared references
        // cannot be reached.
        try
        {
        
        	lhowplay3=null;
            lhowplay2=null;
            lvltlLong=null;
            lvltl=null;
            ltitle1=null;
            ltitle2=null;
            ltitle3=null;
            lvltl2=null;
            lhowplay=null;
            rhowplay=null;
            pressEnterToStart=null;
            metalHint=null;
            hint2=null;
            hint1=null;
            gameOverImage=null;
            Game.midlet.assets.backImage=null;
            Game.midlet.assets.iconImage=null;
            Game.midlet.assets.hintImage=null;
            
            ItemManager.getInstance().iconA=null;
            ItemManager.getInstance().iconB=null;
            ItemManager.getInstance().iconC=null;
        }   catch(NullPointerException ex){}
    }

    public final void run()
    {
        // Draws straight into the Graphics returned by getGraphics, calling paint directly instead
        // of requesting a repaint.
        paint(getGraphics());
    }
    
}
