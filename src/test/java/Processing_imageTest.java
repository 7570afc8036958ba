import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

import processing.core.PApplet;
import processing.event.KeyEvent;

/**
 * One test a job of ../shared/JOBS.md. Each sketch runs in a real window (xvfb-run gives the display) and stops
 * looping once setup() is done: keys posted through Processing's event path then reach keyPressed() and
 * keyReleased() at once, and frame() has the animation thread draw one frame.
 */
public class Processing_imageTest {
	Processing_image s;

	void start() throws Exception {
		s = new Processing_image() {
			public void setup() {
				super.setup();
				noLoop();
			}
		};
		PApplet.runSketch(new String[] { "Processing_image" }, s);
		waitFor(() -> s.frameCount > 0);
		// Resizing the window to size() asks for one more frame; wait until it has been drawn.
		int f;
		do {
			f = s.frameCount;
			Thread.sleep(200);
		} while (s.frameCount != f);
	}

	@After
	public void stop() {
		if (s != null) {
			s.dispose();
			s.frame.dispose();
		}
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	void frame() throws Exception {
		Thread.sleep(5); // missiles move only once more than totalTimebis ms have passed
		int f = s.frameCount;
		s.redraw();
		waitFor(() -> s.frameCount > f);
	}

	void key(int action, int keyCode) {
		s.postEvent(new KeyEvent(null, 0, action, 0, (char) keyCode, keyCode));
	}

	void press(int keyCode) {
		key(KeyEvent.PRESS, keyCode);
	}

	void releaseSpace() {
		key(KeyEvent.RELEASE, 32);
	}

	/** How many pixels are not black in the box from (x0, y0) to (x1, y1), ends left out. */
	int lit(int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				n += (s.get(x, y) & 0xFFFFFF) != 0 ? 1 : 0;
			}
		}
		return n;
	}

	/** Puts an enemy missile in the ship's box: the next frame is a hit. */
	void hitShip() throws Exception {
		s.MissilesE.add(s.new MissileE(0, s.v1.yposv + 20, s.v1.xposv));
		frame();
	}

	@Test
	public void j1StartShowsFiveEnemiesInARowTheShipAndScoreZero() throws Exception {
		start();
		assertEquals(1024, s.width);
		assertEquals(768, s.height);
		int[] x = { 360, 290, 220, 150, 80 };
		assertEquals(5, s.EnemyVe.size());
		for (int i = 0; i < 5; i++) {
			assertEquals(x[i], s.EnemyVe.get(i).xpos);
			assertEquals(10, s.EnemyVe.get(i).ypos);
		}
		assertEquals(487, s.v1.xposv);
		assertEquals(708, s.v1.yposv);
		assertEquals(0, s.score);
	}

	@Test
	public void j2ArrowsSteerTheShipButNotPastAnEdge() throws Exception {
		start();
		press(PApplet.RIGHT);
		assertEquals(512, s.v1.xposv);
		press(PApplet.LEFT);
		press(PApplet.LEFT);
		assertEquals(462, s.v1.xposv);
		s.v1.xposv = 955;
		press(PApplet.RIGHT);
		assertEquals(955, s.v1.xposv);
		s.v1.xposv = 19;
		press(PApplet.LEFT);
		assertEquals(19, s.v1.xposv);
	}

	@Test
	public void j3ReleasingSpaceFiresAMissileThatClimbs() throws Exception {
		start();
		releaseSpace();
		assertEquals(1, s.Missiles.size());
		Processing_image.Missile m = s.Missiles.get(0);
		assertEquals(512, m.posx);
		assertEquals(683, m.posmi);
		frame();
		assertEquals(678, m.posmi);
	}

	/** Adds a missile that is in enemy e's hit window after its next step. */
	Processing_image.Missile missileAt(Processing_image.EnemyV e) {
		Processing_image.Missile m = s.new Missile();
		m.posx = e.xpos;
		m.posmi = e.ypos + 15;
		s.Missiles.add(m);
		return m;
	}

	@Test
	public void j4AMissileThatReachesAnEnemyDownsItForTenPoints() throws Exception {
		start();
		Processing_image.EnemyV e = s.EnemyVe.get(2);
		missileAt(e);
		s.savedTime = s.millis();
		frame();
		assertFalse(s.EnemyVe.contains(e));
		assertEquals(4, s.EnemyVe.size());
		assertTrue(s.Missiles.isEmpty());
		assertEquals(10, s.score);

		// In one frame, two missiles in one enemy's window and one in the next enemy's: each of the two
		// enemies is downed once, by the first missile that reaches it.
		List<Processing_image.EnemyV> left = Arrays.asList(s.EnemyVe.get(0), s.EnemyVe.get(3));
		missileAt(s.EnemyVe.get(1));
		missileAt(s.EnemyVe.get(2));
		Processing_image.Missile second = missileAt(s.EnemyVe.get(1));
		s.savedTime = s.millis();
		frame();
		assertEquals(left, s.EnemyVe);
		assertEquals(Arrays.asList(second), s.Missiles);
		assertEquals(30, s.score);
	}

	@Test
	public void j5EnemiesStepEvery200msAndTurnDownAtTheEdge() throws Exception {
		start();
		Processing_image.EnemyV e = s.EnemyVe.get(0);
		e.xpos = 944;
		s.savedTime = s.millis();
		frame();
		assertEquals(944, e.xpos);
		assertEquals(290, s.EnemyVe.get(1).xpos);
		Thread.sleep(250);
		frame();
		assertEquals(944, e.xpos);
		assertEquals(40, e.ypos);
		assertEquals(-70, e.deltaX);
		assertEquals(360, s.EnemyVe.get(1).xpos);
		assertEquals(10, s.EnemyVe.get(1).ypos);
	}

	@Test
	public void j6EnemiesFireMissilesThatFallAndAHitStopsThePlay() throws Exception {
		start();
		for (int i = 0; i < 200 && s.MissilesE.isEmpty(); i++) {
			s.savedTimeter = 0;
			frame();
		}
		Processing_image.MissileE m = s.MissilesE.get(0);
		assertTrue(s.EnemyVe.stream().anyMatch(e -> e.xpos + 5 == m.posx && e.ypos + 10 == m.posmi));
		int y = m.posmi;
		frame();
		assertEquals(y + 5, m.posmi);

		hitShip();
		assertEquals(1, s.mort);
		int x = s.EnemyVe.get(0).xpos;
		Thread.sleep(250);
		frame();
		assertEquals(x, s.EnemyVe.get(0).xpos);
		press(PApplet.RIGHT);
		assertEquals(487, s.v1.xposv);
		releaseSpace();
		assertTrue(s.Missiles.isEmpty());
	}

	@Test
	public void j7GameOverShowsWhenTheShipIsLostOrNoEnemyIsLeft() throws Exception {
		start();
		hitShip();
		assertTrue(lit(440, 360, 584, 500) > 0);
		stop();
		start();
		s.EnemyVe.clear();
		frame();
		assertTrue(lit(440, 360, 584, 500) > 0);
	}

	@Test
	public void j8RRestartsAfterGameOverAndDoesNothingDuringPlay() throws Exception {
		start();
		ArrayList<Processing_image.EnemyV> enemies = new ArrayList<>(s.EnemyVe);
		s.score = 30;
		press(82);
		assertEquals(enemies, s.EnemyVe);
		assertEquals(30, s.score);

		releaseSpace();
		hitShip();
		press(82);
		assertEquals(0, s.mort);
		assertEquals(0, s.score);
		assertTrue(s.Missiles.isEmpty() && s.MissilesE.isEmpty());
		assertEquals(5, s.EnemyVe.size());
		assertFalse(s.EnemyVe.contains(enemies.get(0)));
		assertEquals(360, s.EnemyVe.get(0).xpos);
		frame();
		// The score is drawn from x 10 on, as before the GAME OVER.
		assertEquals(0, lit(0, 740, 10, 768));
		assertTrue(lit(10, 740, 60, 768) > 0);
		Thread.sleep(250);
		frame();
		assertEquals(430, s.EnemyVe.get(0).xpos);
	}

	@Test
	public void j9EscClosesTheGameWithExitCodeZero() throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "Processing_image").inheritIO().start();
		try {
			Robot r = new Robot();
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			for (int i = 0; i < 60 && p.isAlive(); i++) {
				p.waitFor(500, TimeUnit.MILLISECONDS);
				r.mouseMove(screen.width / 2, screen.height / 2);
				r.keyPress(java.awt.event.KeyEvent.VK_ESCAPE);
				r.keyRelease(java.awt.event.KeyEvent.VK_ESCAPE);
			}
			assertTrue(p.waitFor(5, TimeUnit.SECONDS));
			assertEquals(0, p.exitValue());
		} finally {
			p.destroyForcibly();
		}
	}
}
