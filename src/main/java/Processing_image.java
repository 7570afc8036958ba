/*
 * A Processing sketch for a small shooter game. The player's ship at the bottom moves with the
 * arrow keys and fires on space. Enemies sweep sideways and step down, and randomly fire back.
 * draw() runs three timers. When more than 200 ms has passed, it clears the screen and moves the
 * enemies. When more than 1 ms has passed, it moves both missile lists. When more than 1000 ms has
 * passed, it rolls enemy fire. Collision checks then update score and mort. The game ends when the
 * enemy list is empty or mort is 1, and R clears all lists and reruns setup().
 */
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;

public class Processing_image extends PApplet {
	int savedTime;
	int savedTimebis;
	int savedTimeter;
	/**
	 * Each threshold is in milliseconds and is compared in draw() with millis() minus the matching
	 * saved time.
	 */
	int totalTime = 200;
	int totalTimebis = 1;
	int totalTimeter = 1000;
	int score;
	float spwn;
	/**
	 * mort is 0 while the player is alive and 1 after an enemy missile hits the ship.
	 */
	int mort = 0;
	Vaisseau v1 = new Vaisseau(50, 50);
	ArrayList<EnemyV> EnemyVe = new ArrayList<EnemyV>();
	ArrayList<Missile> Missiles = new ArrayList<Missile>();
	ArrayList<MissileE> MissilesE = new ArrayList<MissileE>();

	public void setup() {
		background(0);
		size(1024, 768);
		mort = 0;
		score = 0;
		savedTime = millis();
		// Each pass adds one enemy and then draws every enemy so far, and each draw() call
		// advances xpos by 70. The first enemy therefore ends at 360, then the others at 290, 220,
		// 150 and 80.
		for (int i = 0; i < 5; i++) {
			EnemyVe.add(new EnemyV());
			for (EnemyV v : EnemyVe) {
				v.draw();
			}
		}
		v1.draw();
	}

	class EnemyV {
		int xpos = 10;
		int ypos = 10;
		int deltaX = 70;
		int deltaXd = 70;
		PImage EnemyV;

		public void draw() {
			EnemyV = loadImage("data/EnemyVpetit.png");
			image(EnemyV, xpos, ypos);
			xpos = xpos + deltaX;
			if (xpos > 974) {
				ypos = ypos + 30;
				deltaX = -deltaX - 10;
			}
			if (xpos < 30) {
				ypos = ypos + 30;
				deltaX = -deltaX + 10;
			}
		}

		public void update() {
			// Past either edge, the step is undone, the enemy drops 30 px and its direction flips
			// at the same speed. For example, 920+70=990 is past 974, so xpos returns to 920 and
			// deltaX becomes -70.
			xpos += deltaX;
			if (xpos > 974) {
				xpos -= deltaX;
				ypos = ypos + 30;
				deltaX = -deltaX;
			}
			if (xpos < 30) {
				xpos -= deltaX;
				ypos = ypos + 30;
				deltaX = -deltaX;
			}
			EnemyV = loadImage("data/EnemyVpetit.png");
			image(EnemyV, xpos, ypos);
		}

	}

	class Vaisseau {
		int xposv;
		int yposv;
		int largeurv;
		int hauteurv;
		PImage Vessel;

		Vaisseau(int largeurv, int hauteurv) {
			// With 50x50 the ship is centred at x=487, y=708, which is 10 px above the bottom.
			this.xposv = (1024 - largeurv) / 2;
			this.yposv = 768 - hauteurv - 10;
			this.largeurv = largeurv;
			this.hauteurv = hauteurv;
		}

		public void draw() {
			Vessel = loadImage("data/Vesselpetitpetit.png");
			image(Vessel, xposv, yposv);
		}

		public void updateright() {
			// At the edge the ship stays put and a plain rectangle of its size is drawn instead of
			// the image.
			if (xposv > width - (largeurv + 20)) {
				rect(xposv, yposv, largeurv, hauteurv);
			} else {
				xposv = xposv + 25;
				Vessel = loadImage("data/Vesselpetitpetit.png");
				image(Vessel, xposv, yposv);
			}
		}

		public void updateleft() {
			if (xposv < 20) {
				rect(xposv, yposv, largeurv, hauteurv);
			} else {
				xposv = xposv - 25;
				Vessel = loadImage("data/Vesselpetitpetit.png");
				image(Vessel, xposv, yposv);
			}
		}

		public void noupdate() {
			Vessel = loadImage("data/Vesselpetitpetit.png");
			image(Vessel, xposv, yposv);
		}
	}

	class Missile {
		PImage Missile;
		int posm;
		int posmi;
		int posx;

		/**
		 * The launch point is fixed at construction, so the missile keeps rising from there even
		 * if the ship moves.
		 */
		Missile() {
			posmi = v1.yposv - 25;
			posx = v1.xposv + v1.largeurv / 2;
		}

		public void spawn() {
			posm = v1.yposv - 25;
			Missile = loadImage("data/tassecafepetit.png");
			image(Missile, v1.xposv + (v1.largeurv / 2), posm);
		}

		public void update() {
			posmi = posmi - 5;
			Missile = loadImage("data/tassecafepetit.png");
			image(Missile, posx, posmi);
		}
	}

	class MissileE {
		int posm;
		int posmi;
		int posx;
		PImage MissileE;

		MissileE(int posm, int posmi, int posx) {
			this.posm = posm;
			this.posmi = posmi;
			this.posx = posx;
		}

		public void spawn() {
			MissileE = loadImage("data/tassevidepetit.png");
			image(MissileE, posx, posm);
		}

		public void update() {
			posmi += 5;
			MissileE = loadImage("data/tassevidepetit.png");
			image(MissileE, posx, posmi);
		}
	}

	public void draw() {
		textAlign(LEFT, BASELINE);
		text("Score:" + score, 10, 758);
		if (mort == 0) {
			if (millis() - savedTime > totalTime) {
				// The background is cleared only on this tick, so missiles drawn between ticks
				// stay visible until the next clear.
				background(0);
				for (EnemyV v : EnemyVe) {
					v.update();
				}
				v1.noupdate();
				savedTime = millis();
			}
			if (millis() - savedTimebis > totalTimebis) {
				for (Missile missile : Missiles) {
					missile.update();

				}
				for (MissileE e : MissilesE) {
					e.update();
				}
				savedTimebis = millis();
			}
			if (millis() - savedTimeter > totalTimeter) {
				// Each enemy has a 10% chance to fire. The timer is reset inside the loop, once
				// per enemy.
				for (int i = 0; i < EnemyVe.size(); i++) {
					EnemyV v = EnemyVe.get(i);
					spwn = random(100);
					int xpos = v.xpos;
					int ypos = v.ypos;
					if (spwn < 10) {
						MissilesE.add(new MissileE(ypos + 10, ypos + 10, xpos + 5));
						for (int j = 0; j < MissilesE.size(); j++) {
							MissilesE.get(j).spawn();
						}
					}
					savedTimeter = millis();

				}
			}
			for (int i = 0; i < EnemyVe.size(); i++) {
				EnemyV v = EnemyVe.get(i);
				int xpos = v.xpos;
				int ypos = v.ypos;
				for (int j = 0; j < Missiles.size(); j++) {
					Missile p = Missiles.get(j);
					int posx = p.posx;
					int posmi = p.posmi;
					// The vertical window spans six values, so a missile rising 5 px per step
					// lands in it at least once. The enemy and the missile are both removed for 10
					// points.
					if (xpos - 5 <= posx && posx <= xpos + 50 && ypos + 10 >= posmi && posmi >= ypos + 5) {
						EnemyVe.remove(i);
						Missiles.remove(j);
						score += 10;
						// The enemy is gone: go on with the next one, now at index i.
						i--;
						break;
					}
				}
			}
			for (int i = 0; i < MissilesE.size(); i++) {
				MissileE p = MissilesE.get(i);
				int posx = p.posx;
				int posmi = p.posmi;
				if (v1.xposv - 30 <= posx && posx <= v1.xposv + 89 && v1.yposv + 50 >= posmi
						&& posmi >= v1.yposv + 19) {
					MissilesE.remove(i);
					mort = 1;
				} else if (posmi > height - 20) {
					MissilesE.remove(i);
				}
			}
			if (EnemyVe.size() == 0 || mort == 1) {
				textAlign(CENTER, BOTTOM);
				text("GAME OVER", 512, 384);
				text("Press R to restart", 512, 434);
				text("Press Esc to exit", 512, 484);
			}
		}
		// keyCode keeps the last key pressed, so Esc exits on the next frame.
		if (keyCode == ESC) {
			exit();
		}
	}

	public void keyPressed() {
		if (EnemyVe.size() != 0 && mort == 0) {
			if (keyCode == RIGHT) {
				v1.updateright();
			} else if (keyCode == LEFT) {
				v1.updateleft();
			}
		}
		if (EnemyVe.size() == 0 || mort == 1) {
			if (keyCode == 'R') {
				for (int i = MissilesE.size() - 1; i >= 0; i--) {
					MissilesE.remove(i);
				}
				for (int i = EnemyVe.size() - 1; i >= 0; i--) {
					EnemyVe.remove(i);
				}
				for (int i = Missiles.size() - 1; i >= 0; i--) {
					Missiles.remove(i);
				}
				// setup() resets mort, score and the timer and adds five fresh enemies. v1 is not
				// recreated, so the ship keeps its position.
				setup();
			}
		}
	}

	public void keyReleased() {
		if (EnemyVe.size() != 0 && mort == 0) {
			// The missile is added on key release, so each press fires once. spawn() then draws
			// every missile at the ship's current position.
			if (keyCode == ' ') {
				Missiles.add(new Missile());
				for (Missile missile : Missiles) {
					missile.spawn();
				}
			}
		}
	}

	static public void main(String[] args) {
		String[] appletArgs = new String[]{"Processing_image"};
		if (args != null) {
			PApplet.main(concat(appletArgs, args));
		} else {
			PApplet.main(appletArgs);
		}
	}
}
