/*
 * Plain holder that ties one card's on-screen button to its grid position; all fields are public
 * and mutable.
 */
package com.pelnezo.b2stmemgame;

import android.widget.Button;

// A turned card: its button and its column x and row y in cards[x][y].
public class Card {
	
	public int x;
	public int y;
	public Button button;
	
	public Card(Button button, int x, int y) {
		this.button = button;
		this.x = x;
		this.y = y;
	}
}
