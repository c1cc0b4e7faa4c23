/*
 * Edits a Twitter task for a profile. The tweet is stored in TwitterDB, and the posting account is
 * chosen from a spinner filled with the accounts stored in CTwitterDB. A counter shows how many of
 * 140 characters remain and turns red past the limit; saveState reads that colour to refuse an
 * overlong tweet. fillData rebuilds the spinner on create and on every resume, and asks the user
 * to authorize an account when there are none. seleccionaSpinner reselects the stored account by
 * its row id. populateFields loads an existing tweet, and saveState inserts or updates it, then
 * finishes. Both databases stay open until onDestroy.
 */
package com.obdenor.geotask.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdenor.database.CTwitterDB;
import com.obdenor.database.TwitterDB;
import com.obdenor.geotask.R;
import com.obdenor.geotask.authorize.AutorizaTwitter;

public class Twitter extends Activity {

	private EditText Tweet;
	/**
	 * Shows the characters left out of 140. Its colour, red once the count is negative, is also
	 * the flag saveState checks.
	 */
	private TextView campoTweet;
	private Spinner cuentas;
	/**
	 * Row id of the selected account, from the spinner listener or a stored tweet; it is written
	 * with the tweet.
	 */
	private long idcuenta;
	/**
	 * Tweet row id; 0 means a new tweet to insert.
	 */
	private Long mRowId;
	private long idperfil;
	private TwitterDB twitterdb;
	private CTwitterDB ctwitterdb;
	/** The no-account warning, shown once even though onCreate and onResume both fill. */
	private Dialog aviso;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter);
		twitterdb = new TwitterDB(this);
		ctwitterdb = new CTwitterDB(this);
		twitterdb.open();
		ctwitterdb.open();
		
		Bundle extras = getIntent().getExtras(); 
		idperfil = extras.getLong("_id");
		// A row id restored from saved state takes priority over the intent extra "idperfil",
		// which Bundle.getLong reads as 0 when absent.
		mRowId = (savedInstanceState == null) ? null :
            (Long) savedInstanceState.getSerializable("idperfil");
		if (mRowId == null) {
            mRowId = (extras != null) ? extras.getLong("idperfil") 
                                    : null;
        }
		
		campoTweet = (TextView) findViewById(R.id.caracteres_tweet);
		Tweet = (EditText) findViewById(R.id.tweet);
		cuentas = (Spinner) findViewById(R.id.cuentas_twitter);
		
		// Runs before any text is loaded, so the counter first shows 140. The setText in
		// populateFields later fires the watcher, which updates the counter.
		setMessageCharCount();
		
        Tweet.addTextChangedListener(new TextWatcher() {
        
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            	setMessageCharCount();
            }
        });
        
        cuentas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      	  @Override
      	  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      		  // Stores the account's cursor _id, which is the item id a SimpleCursorAdapter
      		  // reports, rather than its spinner position.
      		  idcuenta = id;
      	  }

      	  @Override
      	  public void onNothingSelected(AdapterView<?> parent) {
      	  }
      	});

		// fillData must come first, so that populateFields can find the stored account among the
		// spinner's rows.
		fillData();
		populateFields();
	}
	
	private void fillData() {
		
		Cursor ctwitter = ctwitterdb.fetchAllCTwitter();
        startManagingCursor(ctwitter);
        
        String[] from = new String[]{"name"};
        int[] to = new int[] { android.R.id.text1};
        
	        SimpleCursorAdapter twitterAdapter =   new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, ctwitter, 
	            from, to);
	        twitterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        // Captured before setAdapter, so the previous cursor can still be released after the
	        // swap.
	        SimpleCursorAdapter anterior = (SimpleCursorAdapter) cuentas.getAdapter();
	        cuentas.setAdapter(twitterAdapter);
	        // The replaced adapter's cursor is released now rather than at destroy.
	        if (anterior != null) { stopManagingCursor(anterior.getCursor()); anterior.getCursor().close(); }
        // Zero accounts prompts for authorization. The isShowing check keeps the call from
        // onResume from opening a second dialog over an open one.
        if (cuentas.getCount() == 0 && (aviso == null || !aviso.isShowing())){
    		aviso = DialogoAvisoCuenta();
            aviso.show();
    	}

    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putSerializable("idperfil", mRowId);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}
	 
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    twitterdb.close();
	    ctwitterdb.close();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Refilling picks up accounts added while authorizing. The new adapter starts at its first
	    // row, so the stored account is reselected afterwards.
	    fillData();
	    seleccionaSpinner();
	}

	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{	     
			saveState(); 
        }
		return false;     
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.perfil, menu);
	    return super.onCreateOptionsMenu(menu);

	  }
	 
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	        
	    boolean result = true;
	        
	    switch (item.getItemId()) {

	    case R.id.guardar:
			saveState();
	        break;
	        
	    case R.id.noguardar:
	    	setResult(RESULT_CANCELED);
	    	finish();
	        break;
	     
	    case R.id.cuenta:
	    	autoriza();
	        break;
	        
	    default:
	            result = super.onOptionsItemSelected(item);
	            break;
	    }
	        
	    return result;
	  }
	
	private void populateFields() {
        if (mRowId != 0) {
            Cursor tweet = twitterdb.fetchTweet(mRowId);
            startManagingCursor(tweet);
            
            Tweet.setText(tweet.getString(
                    tweet.getColumnIndexOrThrow("tweet")));
            idcuenta = tweet.getLong(tweet.getColumnIndexOrThrow("idcuenta"));
            seleccionaSpinner();
        }
	}
	
	private void seleccionaSpinner() {
		// Defaults to the first row when no item id matches idcuenta, for example when it is still
		// 0. An empty spinner leaves the loop unrun and selects position 0.
		int pos=0;
		long id;
        for (int i=0;i<cuentas.getCount();i++){
        	id = cuentas.getItemIdAtPosition(i);
        	if (id == idcuenta){
        		pos = i;
        		break;
        	}
        }
        cuentas.setSelection(pos);
		
	}

	private void saveState() {
        // The gate below compares the counter colour with Color.RED, which setMessageCharCount
        // sets past 140 characters. Changing either colour there or the limit means changing this
        // check too.
        String tweet = Tweet.getText().toString();
        // El contador en rojo indica que el tweet supera el máximo de caracteres
        if (Color.RED != campoTweet.getTextColors().getDefaultColor()) {
	        // Within the limit, an empty tweet is skipped but the screen still finishes. A
	        // non-empty tweet is inserted when mRowId is 0, keeping the new id if it is positive,
	        // and updated otherwise.
	        if (tweet != null && !tweet.equals("")) {
		        if (mRowId == 0) {
		            long id = twitterdb.createTweet(idperfil,idcuenta,tweet);
		            if (id > 0) {
		                mRowId = id;
		            }
		        } else {
		        	twitterdb.updateTweet(mRowId,idperfil, idcuenta, tweet);
		        }
		    }
	        finish();
        }else {
			Dialog aviso = DialogoAviso();
            aviso.show();
		}
    }
	
	private Dialog DialogoAviso() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.task_twitter);
        builder.setMessage(R.string.tweet_max).setCancelable(false)
		       .setNegativeButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               });
        return builder.create();
	}
	
	protected void setMessageCharCount() {
		int num_car = Tweet.getText().toString().length();
		// Counts the Java chars of the text. For example, 130 characters show 10 in white, 140
		// show 0 in white, and 145 show -5 in red.
		int num_car_tweet = 140-num_car;
		
		
		campoTweet.setText(""+num_car_tweet);
		if(num_car_tweet<0){
			campoTweet.setTextColor(Color.RED);
		}else{
			campoTweet.setTextColor(Color.WHITE);
		}
	}
	
	@Override
    public boolean onPrepareOptionsMenu (Menu menu){
		MenuItem item = menu.findItem(R.id.cuenta);
		// Shows the account entry of the shared perfil menu on this screen; returning true
		// displays the menu.
		item.setVisible(true);
		return true;
	}
	
	private Dialog DialogoAvisoCuenta() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.task_twitter);
        builder.setMessage(R.string.aviso_cuenta_twitter).setCancelable(false)
               .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        // Accept opens authorization. Cancel closes the dialog and finishes this
                        // screen.
                        autoriza();
                        dialog.cancel();
                   }
               })
               .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        	dialog.cancel();
                        	finish();
                        }
               });
        return builder.create();
	}

	private void autoriza() {
		Intent i = new Intent(this, AutorizaTwitter.class); 
	    // Started without a request code; new accounts reach the spinner through the fillData call
	    // in onResume.
	    startActivity(i);
		
	}
	
}
