/*
 * Plain mutable holder of four int values, time2m, snore, stop and move, each read and written
 * only through its getter and setter.
 */
package com.garberia.radarbasic.demo_activity;

public class Data2mDTO {
	int time2m;
	int snore;
	int stop;

	public int getTime2m() {
		return time2m;
	}

	public void setTime2m(int time2m) {
		this.time2m = time2m;
	}

	public int getSnore() {
		return snore;
	}

	public void setSnore(int snore) {
		this.snore = snore;
	}

	public int getStop() {
		return stop;
	}

	public void setStop(int stop) {
		this.stop = stop;
	}

	public int getMove() {
		return move;
	}

	public void setMove(int move) {
		this.move = move;
	}

	int move;
}
