/*
 * Stand-in for the maker's J2ME framework (com.jarbull.jbf), which can't be had: the framework
 * singleton, written from its callers only. It draws text into images with MIDP fonts, loads and
 * caches images, loads the menus from the game's menu file, runs the menus' value commands and
 * stores their values, opens the screens that menu items name, and keeps the two stores.
 */
package com.jarbull.jbf;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import unnamed.MainCanvas;
import unnamed.Menu;
import unnamed.MenuImage;
import unnamed.MenuItem;

public final class b {
    private static b instance;

    /** Menu values, stored as "<menu id>-<item name>". */
    public final d settings = new d("settings");
    /** The game's saved values, such as "lastlevel". */
    public final d preferences = new d("preferences");

    private final Hashtable images = new Hashtable();
    private final Hashtable texts = new Hashtable();
    private final Hashtable menus = new Hashtable();
    private boolean menusLoaded;
    private CommandListener midlet;

    public static b a() {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    /** The MIDlet hands itself in once at start; it opens the screens that are not menus. */
    public void a(CommandListener midlet) {
        this.midlet = midlet;
    }

    public Image a(String text, boolean large) {
        return a(text, large ? "large" : "font-oyun");
    }

    /** The text in white on a transparent image of the text's size, cached until "clearti". */
    public Image a(String text, String font) {
        String key = font + ":" + text;
        Image image = (Image) texts.get(key);
        if (image == null) {
            Font face = "font-oyun".equals(font) ? Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)
                    : "large".equals(font) ? Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE)
                    : Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            int w = Math.max(1, face.stringWidth(text));
            int h = face.getHeight();
            Image canvas = Image.createImage(w, h);
            Graphics g = canvas.getGraphics();
            g.setColor(0x000000);
            g.fillRect(0, 0, w, h);
            g.setColor(0xffffff);
            g.setFont(face);
            g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
            int[] argb = new int[w * h];
            canvas.getRGB(argb, 0, w, 0, 0, w, h);
            for (int i = 0; i < argb.length; i++) {
                // black is the background: it becomes transparent, the rest takes its grey as alpha
                argb[i] = ((argb[i] & 0xff) << 24) | 0xffffff;
            }
            image = Image.createRGBImage(argb, w, h, true);
            texts.put(key, image);
        }
        return image;
    }

    /** The image at that resource path, cached by name; null when it can't be read. */
    public Image a(String name) {
        Image image = (Image) images.get(name);
        if (image == null) {
            try {
                image = Image.createImage(name.startsWith("si:") ? name.substring(3) : name);
                images.put(name, image);
            } catch (Exception ex) {
            }
        }
        return image;
    }

    public void a(f request) {
        if ("load_menu_xml".equals(request.name)) {
            loadMenus();
        } else if ("clearti".equals(request.name)) {
            texts.clear();
        }
    }

    public void a_2() {
        images.clear();
    }

    public boolean a_6() {
        return menusLoaded;
    }

    public Menu a_4(String id) {
        return (Menu) menus.get(id);
    }

    /** Runs a value item's command and stores the item's new value in settings. */
    public void a(Menu menu, MenuItem item, String command) {
        String[] values = item.getValues();
        int index = 0;
        while (index < values.length && !values[index].equals(item.getValue())) {
            index++;
        }
        if ("next".equals(command)) {
            item.setValue(values[(index + 1) % values.length]);
        } else if ("previous".equals(command)) {
            item.setValue(values[(index + values.length - 1) % values.length]);
        }
        settings.put(menu.getId() + "-" + item.getName(), item.getValue());
    }

    /** Opens the screen that the request names: a menu on the calling canvas, else the MIDlet's. */
    public void b(f request) {
        Menu menu = a_4(request.name);
        if (menu != null) {
            ((MainCanvas) request.source).showMenu(menu, menu.getText());
        } else {
            midlet.commandAction(new Command(request.name, Command.SCREEN, 1), (Displayable) request.source);
        }
    }

    private void loadMenus() {
        try {
            InputStream in = getClass().getResourceAsStream("/menus.xml");
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("menu");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                Menu menu = new Menu(e.getAttribute("id"), e.getAttribute("text"), e.getAttribute("align"),
                        "true".equals(e.getAttribute("large")), e.getAttribute("normal"), e.getAttribute("selected"),
                        number(e, "gap"), number(e, "top"), number(e, "bottom"), number(e, "left"), number(e, "right"));
                NodeList parts = e.getElementsByTagName("image");
                for (int j = 0; j < parts.getLength(); j++) {
                    Element p = (Element) parts.item(j);
                    menu.getImages().addElement(new MenuImage(p.getAttribute("name"), number(p, "x"), number(p, "y"),
                            number(p, "align"), number(p, "valign")));
                }
                parts = e.getElementsByTagName("item");
                for (int j = 0; j < parts.getLength(); j++) {
                    Element p = (Element) parts.item(j);
                    String screen = p.getAttribute("screen");
                    MenuItem item = new MenuItem(p.getAttribute("name"), p.getAttribute("label"),
                            screen.length() == 0 ? null : screen, p.getAttribute("select"), p.getAttribute("alt"),
                            unnamed.TextUtil.split(p.getAttribute("values"), ','));
                    if (item.getScreen() == null) {
                        String key = menu.getId() + "-" + item.getName();
                        if (settings.get(key) == null) {
                            settings.put(key, item.getValue());
                        }
                        item.setValue(settings.get(key));
                    }
                    menu.getItems().addElement(item);
                }
                menus.put(menu.getId(), menu);
            }
            menusLoaded = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static int number(Element e, String name) {
        String value = e.getAttribute(name);
        return value.length() == 0 ? 0 : Integer.parseInt(value);
    }
}
