/*
 * Shows the start menu: Play opens GameActivity through startActivityForResult under request code
 * START_REQUEST, and Quit or the Back key shows a thank-you toast and closes this activity.
 * onActivityResult ignores whatever the game returns.
 */
package com.pelnezo.b2stmemgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class MainActivity extends Activity implements View.OnClickListener{
	
	private static final int START_REQUEST = 1001;
	private Button btnPlay, btnQuit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		uI();
	
	}

	public void uI(){
		btnPlay	 	= (Button) findViewById(R.id.btPlay);
		btnPlay		.setOnClickListener(this);
		
		btnQuit 	= (Button) findViewById(R.id.btQuit);
		btnQuit		.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		// Buttons are told apart by comparing the clicked view with the references stored by uI,
		// which must run first.
		if (v == btnPlay)
		{
			startGame();
		}
		else if(v == btnQuit)
		{
			Toast.makeText(getApplicationContext(), "Thank you for playing B2ST Memory Game", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void startGame() {
		startActivityForResult(new Intent(this, GameActivity.class), START_REQUEST);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	// Back button (overriding)
	@Override
	public void onBackPressed() {
		Toast.makeText(getApplicationContext(), "Thank you for playing B2ST Memory Game", Toast.LENGTH_LONG).show();
		finish();
	}
}
