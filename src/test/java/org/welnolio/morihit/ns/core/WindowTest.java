/*
 * Draws into a Swing window and checks its pixels. Two node events, a plain address and a hub, are
 * drawn, and the content pane is painted into an image. A link event between ids 1 and 2 is then
 * drawn and the pane painted again. The first image must hold red end-node pixels and green hub
 * pixels, and the second must hold new gray link pixels.
 */
package org.welnolio.morihit.ns.core;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.Test;
import org.welnolio.morihit.ns.core.visualizer.GraphicalOutputWindow;

/*
 * Needs a display: run under Xvfb.
 */
public class WindowTest {

	private static BufferedImage paint(final GraphicalOutputWindow win)
			throws Exception {
		final BufferedImage img = new BufferedImage(win.getWidth(), win
				.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Painting runs on the Swing event thread, and invokeAndWait returns only after the image
		// is complete.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Graphics2D g = img.createGraphics();
				win.getContentPane().paint(g);
				g.dispose();
			}
		});
		return img;
	}

	private static boolean isRed(Color c) {
		// Loose bounds let shaded edge pixels count.
		return c.getRed() > 200 && c.getGreen() < 100 && c.getBlue() < 100;
	}

	private static boolean isGreen(Color c) {
		return c.getGreen() > 200 && c.getRed() < 100 && c.getBlue() < 100;
	}

	private static boolean isGray(Color c) {
		// Equal channels below 220 count as gray, so near-white pixels do not.
		return c.getRed() == c.getGreen() && c.getGreen() == c.getBlue()
				&& c.getRed() < 220;
	}

	@Test
	public void theSwingWindowShowsNodesAndLinks() throws Exception {
		GraphicalOutputWindow win = new GraphicalOutputWindow("swing");
		try {
			// The empty task waits until events queued by the constructor have run.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			new AddNodeEvent("192.168.1.1", 1, false).draw(win);
			new AddNodeEvent("[hub0]", 2, true).draw(win);
			BufferedImage nodes = paint(win);
			new AddLinkEvent(1, 2).draw(win);
			BufferedImage linked = paint(win);

			int red = 0, green = 0, link = 0;
			for (int x = 0; x < nodes.getWidth(); x++) {
				for (int y = 0; y < nodes.getHeight(); y++) {
					Color before = new Color(nodes.getRGB(x, y));
					Color after = new Color(linked.getRGB(x, y));
					red += isRed(before) ? 1 : 0;
					green += isGreen(before) ? 1 : 0;
					// Only pixels that changed and turned gray count, so node pixels that appear
					// in both images add nothing.
					if (!before.equals(after) && isGray(after)) {
						link++;
					}
				}
			}
			assertTrue("no end node drawn", red > 10);
			assertTrue("no hub drawn", green > 10);
			assertTrue("no link drawn", link > 10);
		} finally {
			win.dispose();
		}
	}
}
