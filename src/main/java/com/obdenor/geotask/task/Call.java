package com.obdenor.geotask.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.obdenor.database.CallDB;
import com.obdenor.geotask.R;
import com.obdenor.geotask.utils.Numbers;

import java.util.List;

/**
 * Edits the number of a profile's call task. The field autocompletes from the list returned by
 * Numbers.displayRecords.
 */
public class Call extends Activity {
	
	
	private String number;
	static final int RQS_PICK_CONTACT = 1;
	private Long mRowId;
	//Identificador del perfil
	private long idperfil;
	private AutoCompleteTextView phone;

	private CallDB calldb;
	
	private List<String> contacts;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //Se crean los objetos
		calldb = new CallDB(this);
		
		// Se abre
		calldb.open();
       
        setContentView(R.layout.call);
        phone = (AutoCompleteTextView) findViewById(R.id.call);
        
        //Se obtiene el Id del perfil pasado como parámetro y el rowid de la llamada
        Bundle extras = getIntent().getExtras();
        // The "_id" extra is the profile id and the "idperfil" extra is the call row id; 0 means a
        // new call task.
        idperfil = extras.getLong("_id");
        mRowId = (savedInstanceState == null) ? null :
            (Long) savedInstanceState.getSerializable("idperfil");
		if (mRowId == null) {
			mRowId = extras != null ? extras.getLong("idperfil") 
							: null;
		}
        
        //Rellenamos los campos
        populateFields();
        
        //Rellenamos el autocompletado con los números
        displayContacts();
    }
    
    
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
    	calldb.close();
    }

 
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    //Método que se ejecuta al pulsar la tecla atrás del dispositivo
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	// Super is not called, so back only closes the screen when saveState reaches finish();
	    	// an invalid number keeps it open.
	    	saveState();	    	
	        break;
	    }
	    return false;
	}
    
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu)
    {
		//Creamos una instancia de MenuInflater que permite situar un menú de recurso en 
		//cualquier menú
    	// Cargamos el Inflater, pasándole una referencia al recurso
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.perfil, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    //gestionamos las opciones del menú
    public boolean onOptionsItemSelected (MenuItem item){
    	boolean result = true; 
    	switch (item.getItemId())
    	{
    	//--si se selecciona la opción guardar --
    		case R.id.guardar:
    			// Guarda valores
    			saveState();

    			break;
    			
    	//	--si se selecciona la opción no guardar --
    		case R.id.noguardar:
    			setResult(RESULT_CANCELED);
    			finish();
    			break;
    		
    		default: result = super.onOptionsItemSelected(item); 
    	}
    	return result; 
    }

    private void populateFields() {
        // A new task (row id 0) leaves the field empty.
        if (mRowId != 0) {
            Cursor call = calldb.fetchCall(mRowId);
            startManagingCursor(call);
            
            phone.setText(
            		call.getString(call.getColumnIndexOrThrow("number")));

        }
    }
    
    private void saveState() {
    	number=phone.getText().toString();
    	phone.setText(number);
    	// Validation comes first: an invalid number shows a warning and keeps the activity open.
    	// If validaNumero accepts an empty string, nothing is written but the screen still closes.
    	if(!Numbers.validaNumero(number)) {
    		Dialog aviso = DialogoAviso();
     		aviso.show();
    	}else {
    		if (!(number == null || number.equals(""))) {
    			if (mRowId == 0) {
    				// createCall returns the new row id; only a positive id is kept.
    				long id = calldb.createCall(idperfil, number);
    				if (id > 0) {
    					mRowId = id;
    				}
    	           } else {
    	           		calldb.updateCall(mRowId, idperfil, number);
    	           		
    	           	}
    			
    		}
    		finish();
    	}
    }
    
    private Dialog DialogoAviso() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.no_valido)
               .setCancelable(false)
               	.setNegativeButton(R.string.aceptar , new DialogInterface.OnClickListener() { 
               	 public void onClick(DialogInterface dialog, int id) {
               		
               		dialog.cancel();
               	 }
        	 });
        
        return builder.create();
    }
    
    //Rellenar el autocompletado
    private void displayContacts() {
    	contacts = Numbers.displayRecords(this);
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.row, contacts);
  	  	phone.setAdapter(adapter);
    }
}
