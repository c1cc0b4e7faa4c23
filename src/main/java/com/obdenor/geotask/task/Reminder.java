package com.obdenor.geotask.task;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import com.obdenor.database.ReminderDB;
import com.obdenor.geotask.R;

/**
 * Creates or edits a reminder (title and body) belonging to a profile.
 */
public class Reminder extends Activity {
	
	private EditText title, body;
	private Long mRowId;
	//Identificador del perfil
	private long idperfil;
	//Título
	private String nombre;
	//Cuerpo de la nota
	private String cuerpo;
	
	private ReminderDB reminderdb;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //Creamos el objeto reminderdb y lo abrimos
        reminderdb = new ReminderDB(this);
		reminderdb.open();
       
        setContentView(R.layout.reminder);
        title = (EditText) findViewById(R.id.title);
        body = (EditText) findViewById(R.id.body);
        
        //Obtenemos el id del perfil
        Bundle extras = getIntent().getExtras();
        // The "_id" extra is the profile id and the "idperfil" extra is the reminder row id; 0
        // means a new reminder.
        idperfil = extras.getLong("_id");
        //Obtenemos el id de la tarea para saber si es nueva o ya existe
        mRowId = (savedInstanceState == null) ? null :
            (Long) savedInstanceState.getSerializable("idperfil");
		if (mRowId == null) {
			mRowId = extras != null ? extras.getLong("idperfil") 
							: null;
		}
        
        //Rellenamos los campos
        populateFields();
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
    	reminderdb.close();
    }

 
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Does not finish itself; both callers call finish() afterwards.
     */
    private void saveState() {
    	// Obtener valores del formulario por pantalla
    	nombre=title.getText().toString();
    	// An empty title falls back to the field's hint text.
    	if(nombre == null||nombre.equals("")) {
    		nombre = title.getHint().toString();
    	}
    	Log.i("", "Title: "+nombre);
    	cuerpo=body.getText().toString();
    	Log.i("", "Body: "+cuerpo);
    	// createReminder returns the new row id; only a positive id is kept.
    	if(mRowId == 0) {
    		long id=reminderdb.createReminder(idperfil,nombre, cuerpo);
    		if (id > 0) {
    			mRowId = id;
    		}
    	}else {
    		reminderdb.updateReminder(mRowId, idperfil,nombre, cuerpo);
    	}
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	// Back always saves before closing. Only the noguardar menu item leaves without
	    	// writing.
	    	saveState();		
	    	finish();
	    	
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
    			// Guarda valores y cierra la actividad
    			saveState();
    			finish();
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
        // A new reminder (row id 0) leaves both fields empty.
        if (mRowId != 0) {
            Cursor reminder = reminderdb.fetchReminder(mRowId);
            startManagingCursor(reminder);
            title.setText(
            		reminder.getString(reminder.getColumnIndexOrThrow("title")));
            body.setText(
                    reminder.getString(reminder.getColumnIndexOrThrow("body")));
        }
    }
}
