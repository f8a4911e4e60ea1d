/*
 * Cuts a sprite sheet into equal frames that are read one at a time by index. The constructor
 * copies each width-by-height cell, row by row and left to right, onto a new image prefilled with
 * the background color, then frees the sheet. For example, a 96 by 48 sheet with 48 by 48 cells
 * gives two frames. The caller must call dispose to free every frame.
 */
package norrotor.widgets.common;

import java.util.LinkedList;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class Animation {

	private Image[] animation;

	public Animation(final Display display, final int width, final int height, final String filename, final Color background) {
		Image image = new Image(display, filename);
		Rectangle rect = image.getBounds();
		LinkedList<Image> imageList = new LinkedList<Image>();

		for (int y = 0; y < rect.height; y += height) {
			for (int x = 0; x < rect.width; x += width) {
				Image temp = new Image(display, width, height);
				GC gc = new GC(temp);
				gc.setBackground(background);
				gc.fillRectangle(0, 0, width, height);
				gc.drawImage(image, x, y, width, height, 0, 0, width, height);
				gc.dispose();
				imageList.add(temp);
			}
		}
		image.dispose();

		this.animation = imageList.toArray(new Image[0]);
	}

	public Image getImage(final int index) {
		return this.animation[index];
	}

	public int getSize() {
		return this.animation.length;
	}

	public void dispose() {
		for (Image image : animation) {
			image.dispose();
		}
	}

}
