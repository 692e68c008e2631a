/*
 * Runs a memory card game: choosing a picture set in the spinner loads 12 images and starts a new
 * game, which builds a 6-row by 4-column grid of face-down buttons and shuffles 12 pairs of image
 * indexes into cards. A click turns a button face up, and a second distinct click schedules a
 * check 1300 ms later on a Timer thread, which posts a message to UpdateCardsHandler so the
 * comparison runs on that handler's thread. Matched pairs are hidden and other pairs are turned
 * back down. The shared lock with firstCard and seconedCard keeps a third card from turning while
 * a pair waits, and a self-reposting Runnable shows elapsed time until all 12 pairs are found.
 */
package com.pelnezo.b2stmemgame;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends Activity {
	
	/**
	 * Grid size: 6 × 4 = 24 buttons, so 12 pairs; the 12 images per set and the finish == 12 test
	 * in checkCards depend on these values.
	 */
	private static int ROW_COUNT = 6;
	private static int COL_COUNT = 4;
	/**
	 * Guards firstCard and seconedCard between click handling and the delayed pair check.
	 */
	private static Object lock = new Object(); // lock thread
	private List<Drawable> images; // image cards
	private Drawable backImage; // back image cards
	/**
	 * Indexed [x][y], with column x in 0..3 and row y in 0..5; each entry is an index into images,
	 * 0..11, and each index sits in exactly two cells.
	 */
	private int[][] cards; //rows and columns
	private UpdateCardsHandler handler;
	private ButtonListener buttonListener;
 	/**
 	 * Cards turned up in the current attempt; while both are set, clicks are ignored until
 	 * checkCards clears them.
 	 */
 	private Card firstCard;
	private Card seconedCard;
	private TableLayout mainTable;
	private TextView textTimer;
	private Context context;
	/**
	 * turns counts attempts (second cards turned) and finish counts matched pairs; newGame resets
	 * both.
	 */
	int turns, finish;
	
	/**
	 * Uptime in ms at which the current game's timing starts; the timer measures from here.
	 */
	private long startTime  = 0L;
	private Handler myHandler = new Handler();
	
	long timeInMillies 	= 0L;
    long timeSwap 		= 0L; // time elapse
    long finalTime 		= 0L; // total time when finished
	
	/**
	 * Redraws the elapsed time as minutes:seconds:milliseconds, e.g. finalTime 75321 gives 75 s,
	 * so 01:15:321, then reposts itself with no delay so the display keeps updating until its
	 * callbacks are removed.
	 */
	private Runnable updateTimerMethod = new Runnable(){

		public void run() {
			timeInMillies = SystemClock.uptimeMillis() - startTime;
	        finalTime = timeSwap + timeInMillies;
	 
	        int seconds  	= (int) (finalTime / 1000);
	        int minutes  	= seconds / 60;
	        seconds 	 	= seconds % 60;
	        int milliseconds= (int) (finalTime % 1000);
	        
	        String output = String.format("%02d:%02d:%03d", minutes, seconds, milliseconds );
	        
	        textTimer.setText("Time: " + output );
	        
	        myHandler.postDelayed(this, 0);
		}
		
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new UpdateCardsHandler();
		setContentView(R.layout.activity_game);
		
		images = new ArrayList<Drawable>();
		textTimer = (TextView)findViewById(R.id.tv2);
		((TextView)findViewById(R.id.tv1)).setText("Tries: " + turns + "  ");
		((TextView)findViewById(R.id.tv2)).setText("Time: 00:00:000");
		backImage = getResources().getDrawable(R.drawable.ic_card);
		buttonListener = new ButtonListener();
		mainTable = (TableLayout)findViewById(R.id.TableLayout03);	
		context = mainTable.getContext();
		Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
				this, R.array.type, android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				((Spinner)findViewById(R.id.Spinner01)).setSelection(0);
				// Entries 1..6 each load one 12-image set, and only then is a new game started.
				switch (position) {
				case 1:
					loadImages(1);
					break;
				case 2:
					loadImages(2);
					break;
				case 3:
					loadImages(3);
					break;
				case 4:
					loadImages(4);
					break;
				case 5:
					loadImages(5);
					break;
				case 6:
					loadImages(6);
					break;
				default:
					return;
				}
				newGame();
			}

			public void onNothingSelected(AdapterView<?> arg0) {}
			
		});
	}
	
	
	// Back button (overriding)
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer runnable, which would otherwise keep reposting itself after the activity
		// is gone.
		myHandler.removeCallbacks(updateTimerMethod);
	}

	private void newGame() {
		// Sized [COL_COUNT][ROW_COUNT] because cells are addressed [x][y].
		cards = new int[COL_COUNT][ROW_COUNT];
		TableRow tableRow = (TableRow)findViewById(R.id.TableRow03);
		// Discards the previous game's grid so repeated games don't stack tables in the row.
		tableRow.removeAllViews();
		startTime  	 = 0L;
		timeInMillies= 0L;
		timeSwap	 = 0L;
		finalTime	 = 0L;
		// A fresh TableLayout of ROW_COUNT rows, each with COL_COUNT buttons, takes the old one's
		// place.
		mainTable = new TableLayout(context);//add created table
		tableRow.addView(mainTable);
		for (int x = 0; x < ROW_COUNT; x++) {
			mainTable.addView(createRow(x));
		}
		// With the pair cleared, a check still pending from the old game returns early.
		firstCard = null;
		seconedCard = null;
		loadCards();
		turns = 0;
		finish = 0;
		((TextView)findViewById(R.id.tv1)).setText("Tries: " + turns + "  ");
		((TextView)findViewById(R.id.tv2)).setText("Time: 00:00:000");
		timeSwap += timeInMillies;
		// The timer is stopped here and restarted only by a click, so time counts from the
		// startTime set just below.
		myHandler.removeCallbacks(updateTimerMethod);
		startTime = SystemClock.uptimeMillis();
		
	}

	/**
	 * Replaces images with the 12 drawables of the chosen set; any other type leaves the list
	 * empty.
	 */
	private void loadImages(int type) {
		images.clear();
		switch(type) {
		case 1:
			images.add(getResources().getDrawable(R.drawable.ic_dj1));
			images.add(getResources().getDrawable(R.drawable.ic_dj2));
			images.add(getResources().getDrawable(R.drawable.ic_dj3));
			images.add(getResources().getDrawable(R.drawable.ic_dj4));
			images.add(getResources().getDrawable(R.drawable.ic_dj5));
			images.add(getResources().getDrawable(R.drawable.ic_dj6));
			images.add(getResources().getDrawable(R.drawable.ic_dj7));
			images.add(getResources().getDrawable(R.drawable.ic_dj8));
			images.add(getResources().getDrawable(R.drawable.ic_dj9));
			images.add(getResources().getDrawable(R.drawable.ic_dj10));
			images.add(getResources().getDrawable(R.drawable.ic_dj11));
			images.add(getResources().getDrawable(R.drawable.ic_dj12));
			break;
			
		case 2:
			images.add(getResources().getDrawable(R.drawable.ic_hs1));
			images.add(getResources().getDrawable(R.drawable.ic_hs2));
			images.add(getResources().getDrawable(R.drawable.ic_hs3));
			images.add(getResources().getDrawable(R.drawable.ic_hs4));
			images.add(getResources().getDrawable(R.drawable.ic_hs5));
			images.add(getResources().getDrawable(R.drawable.ic_hs6));
			images.add(getResources().getDrawable(R.drawable.ic_hs7));
			images.add(getResources().getDrawable(R.drawable.ic_hs8));
			images.add(getResources().getDrawable(R.drawable.ic_hs9));
			images.add(getResources().getDrawable(R.drawable.ic_hs10));
			images.add(getResources().getDrawable(R.drawable.ic_hs11));
			images.add(getResources().getDrawable(R.drawable.ic_hs12));
			break;
			
		case 3:
			images.add(getResources().getDrawable(R.drawable.ic_jh1));
			images.add(getResources().getDrawable(R.drawable.ic_jh2));
			images.add(getResources().getDrawable(R.drawable.ic_jh3));
			images.add(getResources().getDrawable(R.drawable.ic_jh4));
			images.add(getResources().getDrawable(R.drawable.ic_jh5));
			images.add(getResources().getDrawable(R.drawable.ic_jh6));
			images.add(getResources().getDrawable(R.drawable.ic_jh7));
			images.add(getResources().getDrawable(R.drawable.ic_jh8));
			images.add(getResources().getDrawable(R.drawable.ic_jh9));
			images.add(getResources().getDrawable(R.drawable.ic_jh10));
			images.add(getResources().getDrawable(R.drawable.ic_jh11));
			images.add(getResources().getDrawable(R.drawable.ic_jh12));
			break;
			
		case 4:
			images.add(getResources().getDrawable(R.drawable.ic_ys1));
			images.add(getResources().getDrawable(R.drawable.ic_ys2));
			images.add(getResources().getDrawable(R.drawable.ic_ys3));
			images.add(getResources().getDrawable(R.drawable.ic_ys4));
			images.add(getResources().getDrawable(R.drawable.ic_ys5));
			images.add(getResources().getDrawable(R.drawable.ic_ys6));
			images.add(getResources().getDrawable(R.drawable.ic_ys7));
			images.add(getResources().getDrawable(R.drawable.ic_ys8));
			images.add(getResources().getDrawable(R.drawable.ic_ys9));
			images.add(getResources().getDrawable(R.drawable.ic_ys10));
			images.add(getResources().getDrawable(R.drawable.ic_ys11));
			images.add(getResources().getDrawable(R.drawable.ic_ys12));
			break;	
			
		case 5:
			images.add(getResources().getDrawable(R.drawable.ic_kk1));
			images.add(getResources().getDrawable(R.drawable.ic_kk2));
			images.add(getResources().getDrawable(R.drawable.ic_kk3));
			images.add(getResources().getDrawable(R.drawable.ic_kk4));
			images.add(getResources().getDrawable(R.drawable.ic_kk5));
			images.add(getResources().getDrawable(R.drawable.ic_kk6));
			images.add(getResources().getDrawable(R.drawable.ic_kk7));
			images.add(getResources().getDrawable(R.drawable.ic_kk8));
			images.add(getResources().getDrawable(R.drawable.ic_kk9));
			images.add(getResources().getDrawable(R.drawable.ic_kk10));
			images.add(getResources().getDrawable(R.drawable.ic_kk11));
			images.add(getResources().getDrawable(R.drawable.ic_kk12));
			break;
			
		case 6:
			images.add(getResources().getDrawable(R.drawable.ic_dw1));
			images.add(getResources().getDrawable(R.drawable.ic_dw2));
			images.add(getResources().getDrawable(R.drawable.ic_dw3));
			images.add(getResources().getDrawable(R.drawable.ic_dw4));
			images.add(getResources().getDrawable(R.drawable.ic_dw5));
			images.add(getResources().getDrawable(R.drawable.ic_dw6));
			images.add(getResources().getDrawable(R.drawable.ic_dw7));
			images.add(getResources().getDrawable(R.drawable.ic_dw8));
			images.add(getResources().getDrawable(R.drawable.ic_dw9));
			images.add(getResources().getDrawable(R.drawable.ic_dw10));
			images.add(getResources().getDrawable(R.drawable.ic_dw11));
			images.add(getResources().getDrawable(R.drawable.ic_dw12));
			break;
			
			
		}
	}

	private void loadCards() {
		try{
			int size = ROW_COUNT * COL_COUNT;
			Log.i("loadCards()", "size=" + size);
			ArrayList<Integer> list = new ArrayList<Integer>();
			for(int i = 0; i < size; i++) {
				list.add(new Integer(i));
			}
			Random r = new Random();
			// Draws a random remaining value from 0..23 for each cell, last cell first, so every
			// value is used once; taking it modulo 12 gives each image index to exactly two cells.
			// Example: i = 13 maps to cards[1][3], and drawing 17 stores 17 % 12 = 5.
			for(int i = size - 1; i >= 0; i--){
				int t = 0;
				// At step i the list holds i + 1 values; with one left, index 0 is the only
				// choice.
				if(i > 0) {
					t = r.nextInt(i + 1);
				}
				t = list.remove(t).intValue();
				cards[i % COL_COUNT][i / COL_COUNT] = t % (size / 2);
				Log.i("loadCards()", "card[" + i % COL_COUNT + "][" + i / COL_COUNT + "]=" + cards[i % COL_COUNT][i / COL_COUNT]);
			}
		} catch(Exception e){
			Log.e("loadCards()", e+"");
		}
		
		
		
	}

	private TableRow createRow(int y) {
		TableRow row = new TableRow (context);
		row.setHorizontalGravity(Gravity.CENTER);
		for (int x = 0; x < COL_COUNT; x++) {
			row.addView(createImageButton(x,y));
			
		}
		return row;
	}

	private View createImageButton(int x, int y) {
		Button button = new Button(context);
		button.setBackgroundDrawable(backImage);
		// Encodes the cell in the id as 100 * x + y, e.g. x 2, y 5 gives 205; onClick decodes it
		// with / 100 and % 100, which works because y stays below 100.
		button.setId(100 * x + y);
		button.setOnClickListener(buttonListener);
		return button;
		
	}

	class ButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			synchronized (lock) {
				// A pair is face up waiting for its check, so further clicks are dropped.
				if(firstCard != null && seconedCard != null) {
					return;
				}
				int id = v.getId();
				int x = id / 100;
				int y = id % 100;
				turnCard((Button) v, x, y);
				
				// Posts the timer runnable, which starts the elapsed-time display that newGame
				// stopped.
				myHandler.postDelayed(updateTimerMethod, 0);
				
				
			}
		}

		private void turnCard(Button button, int x, int y) {
			// Shows the face by looking up this cell's image index in images.
			button.setBackgroundDrawable(images.get(cards[x][y]));
			if(firstCard == null) {
				firstCard = new Card(button, x, y);
			} else {
				// Tapping the already open card again neither forms a pair nor counts a try.
				if(firstCard.x == x && firstCard.y == y){
					return; // double click
				}
				seconedCard = new Card(button, x, y);
				turns++;
				((TextView)findViewById(R.id.tv1)).setText("Tries: " + turns);
				// The task runs on a Timer thread. It only posts a message and ends its Timer, and the
				// comparison runs later in UpdateCardsHandler on the thread that created it in onCreate.
				final Timer t = new Timer(false);
				final TimerTask task = new TimerTask() {
					
					@Override
					public void run() {
						try {
							synchronized (lock) {
								handler.sendEmptyMessage(0);
							}	
						} catch (Exception e) {
							Log.e("E1", e.getMessage());
						}
						t.cancel();
					}
				};
				// The 1300 ms delay leaves both faces visible before the check.
				t.schedule(task, 1300);
			}
		}
	}
	
	class UpdateCardsHandler extends Handler {
		public void handleMessage (Message msg) {
			// Holding the lock keeps onClick from changing firstCard or seconedCard during the
			// comparison.
			synchronized (lock){
				checkCards();
			}
		}
		
		public void checkCards() {
			// A new game clears the pair that this check was posted for.
			if(seconedCard == null) {
				return;
			}
			// Equal image indexes mean the two cards match.
			if(cards[seconedCard.x][seconedCard.y] == cards[firstCard.x][firstCard.y]) {
				finish++;
				if(finish == 12){ // all 12 pairs found
	        		// Stopping the runnable freezes the display at the last time shown.
	        		timeSwap += timeInMillies;
	        		myHandler.removeCallbacks(updateTimerMethod);
	        	}
				// Hidden buttons keep their place in the grid but can no longer be clicked.
				firstCard.button.setVisibility(View.INVISIBLE);
				seconedCard.button.setVisibility(View.INVISIBLE);
			} else {
				seconedCard.button.setBackgroundDrawable(backImage);
				firstCard.button.setBackgroundDrawable(backImage);
			}
			// Clearing both lets onClick accept the next first card.
			firstCard = null;
			seconedCard = null;
		}
	}
	
}
