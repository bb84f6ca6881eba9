import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The wait screen shown while the portal answers; ListDemo adds Cancel and its listener
public class WaitCanvas extends Canvas {
    public void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        g.drawString("Tunggu...", getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
    }
}
