/*
 * Edits one profile: its name, one location (address, latitude, longitude and radius) and the
 * tasks stored against it in six task databases, all keyed by the profile id mRowId. onCreate
 * opens all seven databases, takes the id from saved state or the launching intent, and loads the
 * profile fields and task list when an id is present. The location is picked in the Map activity
 * and comes back through onActivityResult. Tasks are created or edited in their own activities
 * under ACTIVITY_TASK, and the list is rebuilt when they return. saveState inserts or updates the
 * profile row and runs often: on save, on back, after a returned location and inside every
 * fillData and task-dialog build. The databases are closed in onDestroy.
 */
package com.obdenor.geotask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdenor.database.BWlistDB;
import com.obdenor.database.CallDB;
import com.obdenor.database.FacebookDB;
import com.obdenor.database.PerfilDB;
import com.obdenor.database.ReminderDB;
import com.obdenor.database.SmsDB;
import com.obdenor.database.TwitterDB;
import com.obdenor.geotask.task.BlackWhitelist;
import com.obdenor.geotask.task.Call;
import com.obdenor.geotask.task.Reminder;
import com.obdenor.geotask.task.Sms;
import com.obdenor.geotask.task.TFacebook;
import com.obdenor.geotask.task.Twitter;
import com.obdenor.geotask.utils.Task;
import com.obdenor.geotask.utils.TaskAdapter;
import com.obdenor.geotask.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class Perfil extends Activity {

	/**
	 * ACTIVITY_CREATE and ACTIVITY_EDIT both open Map, and onActivityResult treats them the same;
	 * only ACTIVITY_TASK makes it reload the task list. DELETE_ID is the id of the context-menu
	 * item on the address view.
	 */
	private static final int ACTIVITY_CREATE=0;
	private static final int ACTIVITY_EDIT=1;
	private static final int ACTIVITY_TASK=2;
	private static final int DELETE_ID = Menu.FIRST;
	/**
	 * Null until a profile row exists; saveState fills it from createPerfil, and each task
	 * activity receives it under "_id".
	 */
	private Long mRowId;
	private PerfilDB perfildb;
	private ReminderDB reminderdb;
	private SmsDB smsdb;
	private CallDB calldb;
	private BWlistDB blackwhitelistdb;
	private TwitterDB twitterdb;
	private FacebookDB facebookdb;
	private String name="";
	private String direccion = "";			// Dirección a mostrar
	/**
	 * Null when the profile has no location; the delete item of the context menu resets them to
	 * null.
	 */
	private Double latitud, longitud; 		// Coordenadas asociadas al perfil
	/**
	 * New profiles start at 100; removing the location through the context menu sets it to 0.
	 */
	private int radio = 100;					// Radio en torno a la latitud y longitud que 
											// se considera dentro del area de cobertura
	private int activo = 1;
	private EditText nombre;
	private Button local,tasks;
	private TextView dir;
	private ListView lv;
	private List<Task> list_tasks;
	
	/** Inicializa la clase y la representación */
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		perfildb = new PerfilDB(this);
		perfildb.open();
		smsdb = new SmsDB(this);
		reminderdb = new ReminderDB(this);
		calldb = new CallDB(this);
		blackwhitelistdb = new BWlistDB(this);
		twitterdb = new TwitterDB(this);
		facebookdb = new FacebookDB(this);
		
		reminderdb.open();
		smsdb.open();
		calldb.open();
		blackwhitelistdb.open();
		twitterdb.open();
		facebookdb.open();
		
		//SHOW XML LAYOUT
		setContentView(R.layout.perfil);
		nombre = (EditText) findViewById(R.id.entry);
		local= (Button) findViewById(R.id.addlocation);
		dir = (TextView) findViewById(R.id.dir);
		tasks= (Button) findViewById(R.id.addtask);
		lv = (ListView) findViewById(R.id.list_task);
		
		//Obtiene el id del perfil del estado guardado o de los extras
		mRowId = (savedInstanceState == null) ? null :
		        (Long) savedInstanceState.getSerializable("_id");
		if (mRowId == null) {
		        Bundle extras = getIntent().getExtras();
		        mRowId = extras != null ? extras.getLong("_id")
		                                : null;
		        }
		//Si mRowId != null se cargan el perfil seleccionado
		if(mRowId != null) {
			// populateFields must run first: fillData reaches saveState through compruebaTareas,
			// which reads the name field. If the order were swapped, the stored name would be
			// replaced by the hint.
			populateFields();
			fillData();
		}

		//ContextMenu
		registerForContextMenu(findViewById(R.id.dir));
		
		//Eventos
		local.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				createLocale();
			}
		  });
		
		dir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editLocale();
			}
		  });

		tasks.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				createTask();
			}
		  });
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				onListItemClick(v,pos);
			}
		});
		
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
				return onLongListItemClick(v,pos);
			}
		});
		
	}
	
	/**
	 * Chooses the editor activity from the task's database tag. The task's own id goes under
	 * "idperfil" and the profile id under "_id", and the result comes back as ACTIVITY_TASK.
	 */
	protected void onListItemClick(View v, int position) {
		Task t = (Task) lv.getItemAtPosition(position);
		String database = t.getDatabase();
		Intent i = null;

		if (database.equals("reminder"))
			i = new Intent(this, Reminder.class);
		if (database.equals("sms"))
			i = new Intent(this, Sms.class);
		if (database.equals("call"))
			i = new Intent(this, Call.class);
		if (database.equals("bwlist"))
			i = new Intent(this, BlackWhitelist.class);
		if (database.equals("twitter"))
			i = new Intent(this, Twitter.class);
		if (database.equals("facebook"))
			i = new Intent(this, TFacebook.class);
		
		i.putExtra("idperfil", t.getId());
		i.putExtra("_id", mRowId);
		startActivityForResult(i, ACTIVITY_TASK);
	}

	/**
	 * Whichever entry of R.array.delete is chosen, the task at this position is removed and the
	 * list is rebuilt. True marks the long press as consumed, so no normal click follows.
	 */
	protected boolean onLongListItemClick(View v, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] items = getResources().getStringArray(R.array.delete);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				removeTask(position);
				fillData();
			}
		});
		builder.show();

		return true;
	}

	/**
	 * position indexes list_tasks, the same list given to the adapter, so it matches the row the
	 * user pressed. The tag selects which database deletes t.getId().
	 */
	public void removeTask(int position) {
		Task t = list_tasks.get(position);
		String database = t.getDatabase();

		if (database.equals("reminder"))
			reminderdb.deleteReminder(t.getId());
		else if (database.equals("sms"))
			smsdb.deleteSms(t.getId());
		else if (database.equals("call"))
			calldb.deleteCall(t.getId());
		else if (database.equals("bwlist"))
			blackwhitelistdb.deleteBWlist(t.getId());
		else if (database.equals("twitter"))
			twitterdb.deleteTweet(t.getId());
		else if (database.equals("facebook"))
			facebookdb.deleteMessage(t.getId());
	}
	
	/**
	 * Carga en la lista todas las tareas del perfil
	 */
	private void fillData() {
		// Tasks are appended in a fixed order: reminder, sms, call, bwlist, twitter, facebook.
		// That order is the on-screen order, and the positions used by removeTask and
		// onListItemClick depend on it.
		list_tasks = new ArrayList<Task>();
		
		list_tasks.addAll(reminderdb.getAllTask(mRowId));
		list_tasks.addAll(smsdb.getAllTask(mRowId));
		list_tasks.addAll(calldb.getAllTask(mRowId));
		list_tasks.addAll(blackwhitelistdb.getAllTask(mRowId));
		list_tasks.addAll(twitterdb.getAllTask(mRowId));
		list_tasks.addAll(facebookdb.getAllTask(mRowId));
		
		// Guarda el estado del perfil
		compruebaTareas();
		
        // Create an adapter for the list view with the profile's tasks
        TaskAdapter arrayAdapter = new TaskAdapter(this,list_tasks);

        // Sets the adapter that provides data to the list.
        lv.setAdapter(arrayAdapter);
		
		Utility.setListViewHeightBasedOnChildren(lv);
	}
	
	/**
	 * Crear una tareas
	 */
	public void createTask() {     
		// Building the dialog calls compruebaTareas, which saves the profile first. A new profile
		// therefore has an id before any task activity receives it under "_id".
		Dialog dialogo = crearDialogoSeleccion();
		dialogo.show();
	}
	
    private Dialog crearDialogoSeleccion() {
    	// Se comprueban las tareas disponibles y se crea un dialogo para elegir la tarea a crear
    	ArrayList<String> item = compruebaTareas();
    	// Dispatch matches the tapped label against the same string resources that built the list,
    	// so labels must stay distinct.
    	final String[] items = item.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.seleccion);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String seleccionado = items[item];
                if (getString(R.string.task_reminder).equals(seleccionado))
                	createReminder();
                else if (getString(R.string.task_sms).equals(seleccionado))
                	createSMS();
                else if (getString(R.string.task_call).equals(seleccionado))
                	createCall();
                else if (getString(R.string.task_blackwhitelist).equals(seleccionado))
                	createBlacklist();
                else if (getString(R.string.task_twitter).equals(seleccionado))
                	createTwitter();
                else if (getString(R.string.task_facebook).equals(seleccionado))
                	createFacebook();
            }
        });
        return builder.create();
    }

	/**
	 * Rellena todos los campos con el estado guardado
	 */
	private void populateFields() {
		if (mRowId != null) {
			Cursor perfil = perfildb.fetchPerfil(mRowId);
			startManagingCursor(perfil);
			//Rellenar campos
			nombre.setText(perfil.getString(perfil.getColumnIndexOrThrow("nombre")));
			direccion = perfil.getString(perfil.getColumnIndexOrThrow("direccion"));
			latitud = perfil.getDouble(perfil.getColumnIndexOrThrow("latitud"));
			longitud = perfil.getDouble(perfil.getColumnIndexOrThrow("longitud"));
			radio = perfil.getInt(perfil.getColumnIndexOrThrow("radio"));
			activo = perfil.getInt(perfil.getColumnIndexOrThrow("activo"));
			if(direccion != null && !direccion.equals("")) {
	        	local.setVisibility(View.GONE);
	        	dir.setVisibility(View.VISIBLE);
	        	dir.setText(direccion);
			}
		}
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the id across recreation so onCreate reloads the same profile rather than treating
        // it as new.
        outState.putSerializable("_id", mRowId);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Closes all seven databases opened in onCreate.
        perfildb.close();
        facebookdb.close();
        twitterdb.close();
        blackwhitelistdb.close();
        calldb.close();
        reminderdb.close();
        smsdb.close();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * An empty name falls back to the field's hint text. With no row yet, createPerfil is called
     * without activo, and its id is adopted only when greater than zero; for example, a returned 5
     * makes every later call update row 5. An existing row is updated with all fields, including
     * activo.
     */
    private void saveState() {
    	
        name = (nombre.getText()).toString();   
        if(name == null || name.equals(""))
        	name = nombre.getHint().toString();

        if (mRowId == null) {
            long id = perfildb.createPerfil(name, direccion, latitud, longitud, radio); 
                if (id > 0) {
                    mRowId = id;
                }
            
        } else {
        	perfildb.updatePerfil(mRowId, name, direccion, latitud, longitud, radio, activo);
        }
    }
    
	/**
	 * Crea el menu guardar/no guardar y lo inicializa.
	 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.perfil, menu);
        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Eventos del menu
	 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // RESULT_OK is set before saving and finishing. The "no guardar" branch only finishes.
        // Saves already made by fillData, by a task dialog or by a returned location are not
        // undone.
        case R.id.guardar:
            setResult(RESULT_OK);
    		saveState();
    		finish();
        	return true;
        case R.id.noguardar:
    		setResult(RESULT_CANCELED);
        	finish();
        	return true;
        default:
        	return super.onOptionsItemSelected(item);
        }
    }
    
    
	//Engade un lugar al perfil
	private void createLocale() {
		// Sends the current location, which may be null or empty, so Map can start from it.
		// editLocale differs only in its request code.
		Intent i = new Intent(this, Map.class);
		i.putExtra("_id",mRowId);
		i.putExtra("direccion", direccion);
		i.putExtra("latitud", latitud);
		i.putExtra("longitud", longitud);
		i.putExtra("radio", radio);
		startActivityForResult(i, ACTIVITY_CREATE);
		}
	
	private void editLocale() {
		Intent i = new Intent(this, Map.class);
		i.putExtra("_id",mRowId);
		i.putExtra("direccion", direccion);
		i.putExtra("latitud", latitud);
		i.putExtra("longitud", longitud);
		i.putExtra("radio", radio);
        startActivityForResult(i, ACTIVITY_EDIT);
		}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);
           
            // Any child that returns RESULT_OK must carry latitud, longitud, direccion and radio
            // extras. The new location is shown and saved at once.
            if (resultCode == RESULT_OK) {
            	local.setVisibility(View.GONE);
            	dir.setVisibility(View.VISIBLE);
            	latitud = intent.getExtras().getDouble("latitud");
    			longitud = intent.getExtras().getDouble("longitud");
    			direccion = intent.getExtras().get("direccion").toString();
    			radio = intent.getExtras().getInt("radio");
    			dir.setText(direccion);
    			saveState();
            }        
            // Task activities reload the list whatever their result code, so deletions or edits
            // made there show up.
            if (requestCode == ACTIVITY_TASK) {
            	fillData();
            }
    }
    
	/**
	 * Cuando se pulsa la tecla 'back' guarda los datos
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) { 
        // Back saves and closes the screen. Unlike the "no guardar" menu item, leaving with back
        // always stores the profile.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            saveState();
    		finish();
        }
		return false; 
	}
	
	/*MENU CONTEXTUAL*/
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    menu.add(0, DELETE_ID, 0, R.string.menu_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    switch(item.getItemId()) {
	    // Clears the location only in memory and restores the add-location button. The change
	    // reaches the database at the next saveState, which fillData, back or the save menu
	    // trigger.
	    case DELETE_ID:
	    	dir.setVisibility(View.GONE);
	    	local.setVisibility(View.VISIBLE);
	    	direccion="";
	    	radio = 0;
	    	latitud=null;
	    	longitud=null;
	        return true;
	    }
	    return super.onContextItemSelected(item);
	}
	
	/**
	 * Like the other create methods, passes only the profile id, so the task activity starts a new
	 * task for this profile.
	 */
	private void createReminder() {
		Intent i = new Intent(this, Reminder.class);
		i.putExtra("_id",mRowId);
		startActivityForResult(i, ACTIVITY_TASK);
	}
	
	private void createSMS() {
		Intent i = new Intent(this, Sms.class);
		i.putExtra("_id", mRowId);
		startActivityForResult(i, ACTIVITY_TASK);
	}
	
	private void createCall() {
		Intent i = new Intent(this, Call.class);
		i.putExtra("_id", mRowId);
		startActivityForResult(i, ACTIVITY_TASK);
	}
	
	private void createBlacklist() {
		Intent i = new Intent(this, BlackWhitelist.class);
		i.putExtra("_id", mRowId);
		startActivityForResult(i, ACTIVITY_TASK);
	}
	
	private void createTwitter() {
		Intent i = new Intent(this, Twitter.class);
		i.putExtra("_id", mRowId);
		startActivityForResult(i, ACTIVITY_TASK);
	}
	
	private void createFacebook() {
		Intent i = new Intent(this, TFacebook.class);
		i.putExtra("_id", mRowId);
		startActivityForResult(i, ACTIVITY_TASK);
	}
	
	// Guarda el perfil y devuelve las tareas que aun se pueden crear
	private ArrayList<String> compruebaTareas() {
		// Saving first gives a new profile its row id before the counts below are queried with
		// mRowId. Reminder, SMS, Twitter and Facebook are always offered; call and black/white
		// list are offered only while the profile has none, so it holds at most one of each. Both
		// cursors are closed once counted.
		saveState();
		ArrayList<String> task_dialog = new ArrayList<String>();
		task_dialog.add(getString(R.string.task_reminder));
		task_dialog.add(getString(R.string.task_sms));
		Cursor call = calldb.fetchAllCall(mRowId);
		if (call.getCount() == 0) {
			task_dialog.add(getString(R.string.task_call));
		}
		Cursor bwlist = blackwhitelistdb.fetchAllBWlist(mRowId);
		if (bwlist.getCount() == 0) {
			task_dialog.add(getString(R.string.task_blackwhitelist));
		}
		task_dialog.add(getString(R.string.task_twitter));
		task_dialog.add(getString(R.string.task_facebook));
		call.close();
		bwlist.close();
		return task_dialog;
	}
}
