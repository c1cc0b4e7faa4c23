/*
 * Lets the user write or edit a stored SMS task for a profile. onCreate opens SmsDB, reads the
 * profile id and row id from the launching intent, and loads the stored row when there is one. The
 * number field suggests contacts from Numbers.displayRecords. A live counter under the body tracks
 * 160-character blocks. The Back key and the save menu item both go through saveState, which
 * checks the input, shows a dialog on bad input, and otherwise inserts or updates the row and
 * finishes. The database stays open from onCreate until onDestroy.
 */
package com.obdenor.geotask.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.obdenor.database.SmsDB;
import com.obdenor.geotask.R;
import com.obdenor.geotask.utils.Numbers;

import java.util.List;

public class Sms extends Activity{

	private MultiAutoCompleteTextView phone;
	private EditText body;
	private TextView num_mensajes;
	/**
	 * Id of the SMS row being edited. Zero marks a new task: saveState inserts it, and if
	 * createSms returns a positive id, that id replaces the zero.
	 */
	private Long mRowId;
	private String number;
	private String cuerpo;
	private SmsDB smsdb;
	/**
	 * Profile id taken from the intent extra "_id", written with every insert and update.
	 */
	private long idperfil;
	private List<String> contacts;
	static final int RQS_PICK_CONTACT = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		smsdb = new SmsDB(this);
		smsdb.open();
		setContentView(R.layout.sms);
		phone = (MultiAutoCompleteTextView) findViewById(R.id.number);   
		body  = (EditText) findViewById(R.id.sms);
		num_mensajes = (TextView) findViewById(R.id.num_mensajes);
		
		Bundle extras = getIntent().getExtras(); 
		// The launching intent must carry extras, because the profile id is read from them here
		// unconditionally.
		this.idperfil = extras.getLong("_id");
		// On re-creation the row id comes back from onSaveInstanceState, which stores it under the
		// key "idperfil". Otherwise it is the intent extra of that name, and Bundle.getLong
		// returns 0 when that extra is absent, meaning a new task.
		mRowId = (savedInstanceState == null) ? null :
            (Long) savedInstanceState.getSerializable("idperfil");
		if (mRowId == null) {
            mRowId = (extras != null) ? extras.getLong("idperfil") 
                                    : null;
        }
		
		// Called before setMessageCharCount, so the first count already covers the body text
		// loaded from an existing row.
		populateFields();
		
		contacts = Numbers.displayRecords(this);
		setMessageCharCount();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.row,contacts);
		phone.setAdapter(adapter);
		// CommaTokenizer lets the field hold several numbers separated by commas. The whole string
		// goes to Numbers.validaNumeros unsplit.
		phone.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        
        body.addTextChangedListener(new TextWatcher() {
        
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
	    smsdb.close();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	}
	
	private void saveState() {
		
		number = phone.getText().toString();
		cuerpo = body.getText().toString();
		
		// The numbers are validated before the empty-field test, so an empty number reaches the
		// incomplete-input dialog only if validaNumeros accepts it.
		if (!Numbers.validaNumeros(number)) {
			Dialog valido = DialogoValido();
            valido.show();
		}else{
			if ((number == null || number.equals("")) || (cuerpo == null || cuerpo.equals(""))) {
				Dialog aviso = DialogoAviso();
	            aviso.show();
			}else { 
		        // Zero means there is no stored row, so a new one is inserted; any other id
		        // overwrites its row. Both branches finish the activity, while either dialog
		        // leaves the user on the screen to correct the input.
		        if (mRowId == 0) {
		            long id = smsdb.createSms(idperfil,number, cuerpo);
		            if (id > 0) {
		                mRowId = id;
		            }
		        } else {
		        	smsdb.updateSms(mRowId, idperfil,number, cuerpo);
		        }
		        finish();
		    }
		}
		
	}

	
	/**
	 * Crea un diálogo de aviso
	 */
	private Dialog DialogoAviso(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.aviso);
        builder.setMessage(R.string.incompleto).setCancelable(false)
		       .setNegativeButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               });
        return builder.create();
		}
	
	private Dialog DialogoValido() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.no_valido).setCancelable(false)
		       .setNegativeButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               });
        return builder.create();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{	     
			// Back routes through saveState, so leaving this way either saves and finishes or
			// shows a dialog.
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
	    	// Discards the edits: nothing is written and the caller receives RESULT_CANCELED.
	    	setResult(RESULT_CANCELED);
	    	finish();
	        break;
	        
	    default:
	            result = super.onOptionsItemSelected(item);
	            break;
	    }
	        
	    return result;
	  }
	
	private void populateFields() {
        // Only an existing row is loaded. The cursor is read at its current position without
        // moving it, so fetchSms must return it already on the row. startManagingCursor ties the
        // cursor's lifetime to the activity.
        if (mRowId != 0) {
            Cursor sms = smsdb.fetchSms(mRowId);
            startManagingCursor(sms);         
            phone.setText(sms.getString(
                    sms.getColumnIndexOrThrow("number")));
            body.setText(sms.getString(
            		sms.getColumnIndexOrThrow("body")));
        }
	}
	
	// Muestra los caracteres del mensaje actual y el número de mensajes completos
	protected void setMessageCharCount() {
		// Counts in 160-character blocks: 200 characters show "40/1", 161 show "1/1", 160 show
		// "0/1".
		int num_car = body.getText().toString().length();
		int num_car_mensaje = num_car%160;
		int mensajes = num_car/160;
		String cadena = num_car_mensaje+"/"+mensajes;
		num_mensajes.setText(cadena);
	}
}
