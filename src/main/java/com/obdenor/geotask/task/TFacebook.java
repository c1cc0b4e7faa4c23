/*
 * Edits a Facebook wall-message task for a profile. The message is stored in FacebookDB, and the
 * posting account is chosen from a spinner filled with the accounts stored in CFacebookDB.
 * fillData rebuilds that spinner on create, on every resume and whenever a started activity
 * returns a result, and asks the user to authorize an account when there are none.
 * seleccionaSpinner then reselects the chosen account by its row id. populateFields loads an
 * existing message, and saveState inserts or updates it from the Back key or the save menu item,
 * then finishes. Both databases stay open until onDestroy.
 */
package com.obdenor.geotask.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.obdenor.database.CFacebookDB;
import com.obdenor.database.FacebookDB;
import com.obdenor.geotask.R;
import com.obdenor.geotask.authorize.AutorizaFacebook;

public class TFacebook extends Activity {

	private EditText message;
	private Spinner cuentas;
	/**
	 * Message row id; 0 means a new message that saveState will insert.
	 */
	private Long mRowId;
	/**
	 * Row id of the selected account. It is set by the spinner listener or from a stored message,
	 * and written with the message.
	 */
	private long idcuenta;
	private long idperfil;
	private FacebookDB facebookdb;
	private CFacebookDB cfacebookdb;
	/** The no-account warning, shown once even though onCreate and onResume both fill. */
	private Dialog aviso;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook);
		facebookdb = new FacebookDB(this);
		cfacebookdb = new CFacebookDB(this);
		facebookdb.open();
		cfacebookdb.open();
		
		Bundle extras = getIntent().getExtras(); 
		idperfil = extras.getLong("_id");
		// A row id restored from saved state takes priority over the intent extra "idperfil".
		// Bundle.getLong yields 0 when that extra is absent.
		mRowId = (savedInstanceState == null) ? null :
            (Long) savedInstanceState.getSerializable("idperfil");
		if (mRowId == null) {
            mRowId = (extras != null) ? extras.getLong("idperfil") 
                                    : null;
        }
		
		message = (EditText) findViewById(R.id.wallfb);
		cuentas = (Spinner) findViewById(R.id.cuentas_fb);
		
		// The adapter must be in place before populateFields runs, because its seleccionaSpinner
		// call looks the stored account up among the spinner's rows.
		fillData();
		
		cuentas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

        	  @Override
        	  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        		  // A SimpleCursorAdapter's item id is the cursor's _id column, so this stores the
        		  // account's row id, not its position.
        		  idcuenta = id;
        	  }

        	  @Override
        	  public void onNothingSelected(AdapterView<?> parent) {
        	  }
        	});
		
		populateFields();
		
	}
	
	private void fillData() {
		
		Cursor cfacebook = cfacebookdb.fetchAllCFacebook();
        startManagingCursor(cfacebook);
        
        String[] from = new String[]{"name"};
        int[] to = new int[] { android.R.id.text1};
        
        SimpleCursorAdapter facebookAdapter =   new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, cfacebook, 
	            from, to);
        facebookAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Captured before setAdapter, so the previous cursor is still reachable after the swap.
        SimpleCursorAdapter anterior = (SimpleCursorAdapter) cuentas.getAdapter();
        cuentas.setAdapter(facebookAdapter);
        // The replaced adapter's cursor is released now rather than at destroy.
        if (anterior != null) { stopManagingCursor(anterior.getCursor()); anterior.getCursor().close(); }
        // An empty account list prompts for authorization. The isShowing check stops a later
        // fillData call from opening a second dialog over one already on screen.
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
	    facebookdb.close();
	    cfacebookdb.close();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Refilling on resume picks up accounts added by the authorization screen. A newly set
	    // adapter starts at its first row, so the stored account is selected again afterwards.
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
            Cursor wall = facebookdb.fetchMessage(mRowId);
            startManagingCursor(wall);
            
            message.setText(wall.getString(
                    wall.getColumnIndexOrThrow("message")));
            idcuenta = wall.getLong(wall.getColumnIndexOrThrow("idcuenta"));
            seleccionaSpinner();
        }
	}
	
	private void seleccionaSpinner() {
		// Falls back to the first row when no item id equals idcuenta, for example while idcuenta
		// is still 0. With an empty spinner the loop never runs and position 0 is set.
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
        String wall = message.getText().toString();

        // An empty message writes nothing, yet the activity still finishes; no dialog is shown for
        // it.
        if (wall != null && !wall.equals("")) {
	        if (mRowId == 0) {
	            long id = facebookdb.createMessage(idperfil,idcuenta,wall);
	            if (id > 0) {
	                mRowId = id;
	            }
	        } else {
	        	facebookdb.updateMessage(mRowId,idperfil, idcuenta, wall);
	        }
	    }
        finish();
    }
	
	@Override
    public boolean onPrepareOptionsMenu (Menu menu){
		MenuItem item = menu.findItem(R.id.cuenta);
		// Makes the account entry of the shared perfil menu visible on this screen. Returning true
		// keeps the menu displayed.
		item.setVisible(true);
		return true;
	}

	private Dialog DialogoAvisoCuenta() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.task_facebook);
        builder.setMessage(R.string.aviso_cuenta_facebook).setCancelable(false)
               .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        // Accept opens authorization and closes the dialog. Cancel finishes this
                        // screen.
                        autoriza();
                        dialog.cancel();
                   }
               })
               .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                             	finish();
                            	dialog.cancel();
                        }
               });
        return builder.create();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
	    super.onActivityResult(requestCode, resultCode, data);
	   
        // Reloads the account list whatever the request or result code.
        fillData();
	    
	}
	
	private void autoriza() {
		Intent i = new Intent(this, AutorizaFacebook.class); 
	    // Started without a request code; accounts it adds are picked up by the fillData call in
	    // onResume.
	    startActivity(i);
		
	}
	
}
