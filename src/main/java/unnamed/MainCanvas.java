/*
 * Draws a menu on a full-screen GameCanvas and turns key and pointer input into menu moves and
 * item commands. Until eng.a_6() returns true, paint shows a Loading message. The first paint
 * after that fetches menu M0 and, if an intro image is found, shows it and sets introPending; run
 * clears that flag after waiting 1.5 s. Later paints draw the menu's background images, fill in
 * unset offsets from their bounds, then draw the title text and the clipped, scrolled item rows.
 * run loops until stop, easing scrollPos toward the scrollTarget that paint computes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable{

	public boolean paused = false;

	private Menu menu = null;

	private boolean running = true;

	/**
	 * itemGap and itemPadding set the vertical spacing of rows; with both at 1, every row sits 1
	 * px below its slot.
	 */
	private int itemGap = 1;

	private int itemPadding = 1;

	/**
	 * scrollPos is the drawn scroll offset, which run moves step by step toward scrollTarget;
	 * scrollTarget is 0 or negative.
	 */
	private int scrollPos = 0;

	private int scrollTarget = 0;

	/**
	 * Both flags make every input handler return early; finding the intro image clears loading and
	 * sets introPending.
	 */
	private boolean introPending = false;

	private boolean loading = true;

	public MainCanvas(){
		// Passing false keeps key events flowing to keyPressed instead of suppressing them for
		// getKeyStates polling.
		super(false);
		setFullScreenMode(true);
		com.jarbull.jbf.b eng = com.jarbull.jbf.b.a();
		eng.a(new com.jarbull.jbf.f(this,"load_menu_xml"));
	}

	public final void paint(Graphics g){

		// While paused, nothing is drawn at all.
		if(paused) return;

		if(!com.jarbull.jbf.b.a().a_6()){
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(255, 255, 255);
	        g.drawString("Loading...", getWidth()/2, getHeight()/2, Graphics.HCENTER|Graphics.BASELINE);
			return;
		}

		com.jarbull.jbf.b eng = com.jarbull.jbf.b.a();

		if(menu == null){
			menu = eng.a_4("M0");
			if(menu != null){
				menu.setText(null);
			}
			Image img;
			if((img = eng.a("si:/res/intro.png")) != null){
				g.setColor(0x000000);
				g.fillRect(0,0,getWidth(),getHeight());
				g.drawImage(img, getWidth()/2, getHeight()/2, Graphics.HCENTER|Graphics.VCENTER);

				loading = false;

				introPending = true;
			}
			// The paint that fetches the menu draws only the intro image, if any; menu rows start
			// with the next paint.
			return;
		}

		g.setColor(0x000000);
		g.fillRect(0,0,getWidth(),getHeight());
		MenuImage img;
		Image image;
		// left and top collect the smallest anchored edge of the background images. right and
		// bottom hold the largest image width and height, not edge positions. For example, a
		// 240x320 image at HCENTER, x 0, on a 240-wide screen gives x 120, left 0 and right 240.
		int left = Integer.MAX_VALUE;
		int top = Integer.MAX_VALUE;
		int right = 0;
		int bottom = 0;
		Vector v = menu.getImages();
		for(int i=0; i<v.size(); i++){
			img = (MenuImage)v.elementAt(i);
			image = eng.a(img.getName());
			int x = img.getX();
			int y = img.getY();
			if(img.getAlign() == Graphics.HCENTER){
				x += getWidth()/2;
				left = Math.min(left,x-(image.getWidth()/2));
			}else if(img.getAlign() == Graphics.RIGHT){
				x += getWidth();
				left = Math.min(left,x-image.getWidth());
			}else{
				left = Math.min(left,x);
			}
			right = Math.max(right,image.getWidth());
			if(img.getVAlign() == Graphics.VCENTER){
				y += getHeight()/2;
				top = Math.min(top,y-(image.getHeight()/2));
			}else if(img.getVAlign() == Graphics.BOTTOM){
				y += getHeight();
				top = Math.min(top,y-image.getHeight());
			}else{
				top = Math.min(top,y);
			}
			bottom = Math.max(bottom, image.getHeight());
			g.drawImage(image,x,y,img.getAlign() | img.getVAlign());
		}

		//align unset offsets to the menu images layout
		if(menu.getTopOffset() < 0){
			menu.setTopOffset(top+bottom+menu.getTopOffset());
		}
		if(menu.getBottomOffset() < 0){
			menu.setBottomOffset(0-menu.getBottomOffset()); //use bottom as offset
		}
		if(menu.getLeftOffset() < 0){
			menu.setLeftOffset(left+right+menu.getLeftOffset());
		}
		if(menu.getRightOffset() < 0){
			menu.setRightOffset(0-menu.getRightOffset()); //use right as offset
		}

		g.setColor(255,255,255);

		String centralText;
		if(!(centralText = menu.getText()).equals("")){
			// Without ';' the text is one centred line. With ';' the first piece is centred and
			// the rest are left-aligned, each 2 px below the previous image. Empty pieces become a
			// space so their row keeps its height.
			if(centralText.indexOf(';') == -1){
				g.drawImage(eng.a(centralText, menu.isLargeFont()),
						getWidth()/2,
						top+menu.getTitleGap(),
						Graphics.HCENTER|Graphics.TOP);
			}else{
				String[] texts = TextUtil.split(centralText,';');
				int y = top+menu.getTitleGap();
				for(int i=0; i<texts.length; i++){
					if(texts[i].equals("")) texts[i] = " ";
					image =  eng.a(texts[i], menu.isLargeFont());
					if(i == 0){
						g.drawImage(image,
								getWidth()/2,
								y,
								Graphics.HCENTER|Graphics.TOP);
					}else{
						g.drawImage(image,
								left+menu.getLeftOffset()+10,
								y,
								Graphics.LEFT|Graphics.TOP);
					}
					y += image.getHeight()+2;
				}
			}
		}

		// Row height comes from the normal icon, not from the label images.
		int rowHeight = eng.a(menu.getNormalIcon()).getHeight();

		//scrolling?
		int scrollStart = 0;
		// Scrolling starts once the items outnumber the visible rows. For example, with visible
		// height 180, rowHeight 29 and itemGap 1, there are 6 visible rows; with 10 items and item
		// 7 selected, scrollStart is 4 and the height is 120. The cap of 300-180=120 also limits
		// selection 9, where the raw value would be 180, giving a target of -120.
		if(((bottom-(menu.getTopOffset()
				+menu.getBottomOffset()))/(rowHeight+itemGap)) < menu.getItems().size()){
			int maxRows = (bottom-(menu.getTopOffset()
					+menu.getBottomOffset()))/(rowHeight+itemGap);
			if(menu.getSelected() > maxRows/2){
				scrollStart = menu.getSelected() - (maxRows/2);
			}
			int scrollHeight = scrollStart*(rowHeight+itemGap);
			int maxHeight = menu.getItems().size() * (rowHeight+itemGap);
			if(scrollHeight > (maxHeight-(bottom-(menu.getTopOffset()+menu.getBottomOffset())))){
				scrollHeight = maxHeight-(bottom-(menu.getTopOffset()+menu.getBottomOffset()));
			}
			scrollTarget = scrollHeight*-1;
		}else{
			scrollTarget = 0;
		}

		// scrollPos, not scrollTarget, positions the rows, so they glide as run eases it.
		int y = menu.getTopOffset()+scrollPos;
		int w = right-(menu.getLeftOffset()+menu.getRightOffset());
		int h = bottom-(menu.getTopOffset()+menu.getBottomOffset());

		g.setClip(left+menu.getLeftOffset(), top+menu.getTopOffset(), w, h);

		for(int i=0; i<menu.getItems().size(); i++){
			MenuItem item = (MenuItem)menu.getItems().elementAt(i);
			Image menuImage = null;
			// Items that open a screen show only their label; other items show "label <value>".
			if(item.getScreen() != null){
				menuImage = eng.a(item.getLabel(), menu.isLargeFont());
			}else{
				menuImage = eng.a(item.getLabel()+" <"+item.getValue()+"> ", menu.isLargeFont());
			}
			g.setColor(0xffffff);
			int drawY;
			// Rows before the selection, the selection itself and rows after it get different
			// offsets, but these differ only when itemGap and itemPadding differ.
			if(i < menu.getSelected()){
				drawY = top+y+(i*(rowHeight+itemGap))+itemGap;
			}else if(i > menu.getSelected()){
				drawY = top+y+(i*(rowHeight+itemGap)+itemPadding)+(itemPadding-itemGap);
			}else{
				drawY = top+y+(i*(rowHeight+itemGap)+itemPadding);
			}
			// yOff vertically centres the label within the icon-height row.
			int yOff = (rowHeight - menuImage.getHeight())/2;
			// Only "left", "right" and "center" alignments draw rows; any other value leaves the
			// list empty.
			if(menu.getAlign().equals("left")){
				if(i == menu.getSelected()){
					g.drawImage(eng.a(menu.getSelectedIcon()),
							menu.getLeftOffset()+left,
							drawY,
							Graphics.LEFT|Graphics.TOP);
				}else{
					g.drawImage(eng.a(menu.getNormalIcon()),
							menu.getLeftOffset()+left,
							drawY,
							Graphics.LEFT|Graphics.TOP);
				}
				g.drawImage(menuImage, menu.getLeftOffset()+10+left,
						drawY+yOff,
						Graphics.LEFT|Graphics.TOP);
			}else if(menu.getAlign().equals("right")){
				if(i == menu.getSelected()){
					g.drawImage(eng.a(menu.getSelectedIcon()),
							left+right-menu.getRightOffset(),
							drawY,
							Graphics.RIGHT|Graphics.TOP);
				}else{
					g.drawImage(eng.a(menu.getNormalIcon()),
							left+right-menu.getRightOffset(),
							drawY,
							Graphics.RIGHT|Graphics.TOP);
				}
				g.drawImage(menuImage, left+right-menu.getRightOffset()-10,
						drawY+yOff,
						Graphics.RIGHT|Graphics.TOP);
			}else if(menu.getAlign().equals("center")){
				if(i == menu.getSelected()){
					g.drawImage(eng.a(menu.getSelectedIcon()),
							left+((right-menu.getRightOffset()+menu.getLeftOffset())/2),
							drawY,
							Graphics.HCENTER|Graphics.TOP);
				}else{
					g.drawImage(eng.a(menu.getNormalIcon()),
							left+((right-menu.getRightOffset()+menu.getLeftOffset())/2),
							drawY,
							Graphics.HCENTER|Graphics.TOP);
				}
				g.drawImage(menuImage, left+((right-menu.getRightOffset()+menu.getLeftOffset())/2),
						drawY+yOff,
						Graphics.HCENTER|Graphics.TOP);
			}
		}


		// The clip is reset so later drawing is not limited to the list area.
		g.setClip(0,0,getWidth(),getHeight());
	}

	protected final void keyPressed(int keyCode) {

		if(loading || introPending){
			return;
		}

		int action = getGameAction(keyCode);

		// The selected item is read before any move, so LEFT, RIGHT and FIRE act on the current
		// selection. LEFT and RIGHT send the alternate or select command only for items without a
		// screen. FIRE opens the item's screen or sends its select command.
		MenuItem item = (MenuItem)menu.getItems().elementAt(menu.getSelected());

		String command;

		switch(action){
			case Canvas.UP: menu.moveUp(); break;
			case Canvas.DOWN: menu.moveDown(); break;
			case Canvas.LEFT:
			    if(item.getScreen() == null){
				    command = item.getAltCommand();
				    com.jarbull.jbf.b.a().a(menu,item,command);
			    }
				break;
			case Canvas.RIGHT:
			    if(item.getScreen() == null){
			    	command = item.getSelectCommand();
			    	com.jarbull.jbf.b.a().a(menu,item,command);
			    }
			    break;
			case Canvas.FIRE:
				if(item.getScreen() != null){
					com.jarbull.jbf.b.a().b(new com.jarbull.jbf.f(this,item.getScreen()));
				}else{
					command = item.getSelectCommand();
					com.jarbull.jbf.b.a().a(menu,item,command);
				}
				break;
		}

	}

	private boolean pointerHeld;

	private int pointerDownX;

	private int pointerDownY;

	public final void pointerPressed(int x, int y){

		if(loading || introPending){
			return;
		}

		pointerHeld = true;
		pointerDownX = x;
		pointerDownY = y;
    }

	/**
	 * A tap activates the selected item, not the one under the pointer; a drag that already fired
	 * a gesture clears pointerHeld and suppresses this.
	 */
	public final void pointerReleased(int x, int y){

		if(!pointerHeld) return;

		MenuItem item = (MenuItem)menu.getItems().elementAt(menu.getSelected());

		String command;

		if(item.getScreen() != null){
			com.jarbull.jbf.b.a().b(new com.jarbull.jbf.f(this,item.getScreen()));
		}else{
			command = item.getSelectCommand();
			com.jarbull.jbf.b.a().a(menu,item,command);
		}

		pointerHeld = false;
	}

	public final void pointerDragged(int x, int y){

		if(loading || introPending){
			return;
		}

		MenuItem item = (MenuItem)menu.getItems().elementAt(menu.getSelected());

		String command;

		// Horizontal swipes beyond 60 px are checked before vertical ones. Each gesture resets its
		// origin along that axis, so a 130 px drag to the right fires the select command twice.
		if(x-pointerDownX > 60){
			if(item.getScreen() == null){
				command = item.getSelectCommand();
				com.jarbull.jbf.b.a().a(menu,item,command);
			}
			pointerHeld = false;
			pointerDownX = x;
		}else if(x-pointerDownX < -60){
			if(item.getScreen() == null){
				command = item.getAltCommand();
				com.jarbull.jbf.b.a().a(menu,item,command);
			}
			pointerHeld = false;
			pointerDownX = x;
		}else if(y-pointerDownY > 60){
			menu.moveDown();
			pointerHeld = false;
			pointerDownY = y;
		}else if(y-pointerDownY < -60){
			menu.moveUp();
			pointerHeld = false;
			pointerDownY = y;
		}
    }


	public final void run() {

		while(running){
			try {

				//ease the scroll position toward its target
				if(scrollPos != scrollTarget){
					Thread.sleep(50);
					// dist is target minus position. Within 4 px it snaps to the target; otherwise
					// it moves a third of the way, truncated toward zero. From 0 toward -120 the
					// steps are -40, then -66.
					int dist = -1 * (scrollPos - scrollTarget);
					if(dist < 0 && dist > -5){
						scrollPos = scrollTarget;
					}else if(dist > 0 && dist < 5){
						scrollPos = scrollTarget;
					}else{
						scrollPos += dist/3;
					}
				}else{
					Thread.sleep(100);
				}

				if(introPending){
					// This wait holds the intro on screen for at least 1.5 s before input is
					// accepted.
					Thread.sleep(1500);
					introPending = false;
				}

				if(!paused){
					repaint();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The loop ends after its current iteration finishes.
	 */
	public final void stop() {
		running = false;
	}

	/**
	 * Swaps the menu and text for the next paint; scrollPos is not reset here.
	 */
	public final void showMenu(Menu menu, String text) {
		this.menu = menu;
		this.menu.setText(text);
	}

	public final Menu getMenu() {
		return menu;
	}

}
