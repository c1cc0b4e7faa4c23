package com.obdenor.geotask.task;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.obdenor.database.ReminderDB;
import com.obdenor.geotask.R;

/**
 * Lists the titles of all reminders of one profile; tapping a row opens ShowReminder for that
 * reminder.
 */
public class AllReminder extends ListActivity {
	
private ReminderDB reminderdb;
private long idperfil;

/** Called when the activity is first created. */
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    
    // Se obtiene el id del perfil
    idperfil = getIntent().getExtras().getLong("_id");
    
    // Se crea el objeto reminderdb y se abre
    reminderdb = new ReminderDB(this);
    reminderdb.open();
    
    // Rellenar la listview
    fillData();
    
    registerForContextMenu(getListView());
}

/**
 * Método usado para rellenar la listview
 */
private void fillData() {
    Cursor reminders = reminderdb.fetchAllReminder(idperfil);
    // The activity manages this cursor, deactivating and requerying it with its own lifecycle, so
    // it is not closed here.
    startManagingCursor(reminders);
    //Array from con los campos de las tareas
    String[] from = new String[]{"title"};
    //Array de vistas asociadas a cada tarea
    int[] to = new int[]{android.R.id.text1};
    
    //Asignamos un layout a cada tarea de la lista
    SimpleCursorAdapter notes = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1,
    		reminders, from, to);
    setListAdapter(notes);
}


/**
 * Invocado cuando se pulsa un elemento de la listview
 */
protected void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    Intent i = new Intent(this, ShowReminder.class);
    // The row id comes from the cursor's "_id" column, which SimpleCursorAdapter requires;
    // ShowReminder reads it back under the same "_id" key.
    i.putExtra("_id", id);
    startActivity(i);
}

@Override
protected void onDestroy() {
	super.onDestroy();
	// Releases the database opened in onCreate.
	reminderdb.close();
}
}
