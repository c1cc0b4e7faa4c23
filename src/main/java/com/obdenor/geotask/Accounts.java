/*
 * Shows the stored Twitter and Facebook accounts as one list, and lets the user add an account
 * through an authorization screen or delete one from a long-press menu. Both account databases are
 * opened in onCreate, stay open for the activity's life and are closed in onDestroy. fillData
 * rebuilds list_accounts and its adapter after creation, on every resume, on an activity result
 * and after a deletion, so the list always mirrors the tables. A context-menu position indexes
 * straight into list_accounts, so that list must be the one behind the adapter.
 */
package com.obdenor.geotask;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.TextView;

import com.obdenor.database.CFacebookDB;
import com.obdenor.database.CTwitterDB;
import com.obdenor.geotask.authorize.AutorizaFacebook;
import com.obdenor.geotask.authorize.AutorizaTwitter;
import com.obdenor.geotask.utils.Task;
import com.obdenor.geotask.utils.TaskAdapter;

import java.util.ArrayList;
import java.util.List;

public class Accounts extends ListActivity {
	
	/**
	 * Id of the single context-menu item, matched again in onContextItemSelected.
	 */
	private static final int DELETE_ID = Menu.FIRST;
	private CTwitterDB ctwitterdb;
	private CFacebookDB cfacebookdb;
    /**
     * Holds Twitter accounts first, then Facebook accounts. Every fillData call replaces it, and
     * removeAccount reads it by list position.
     */
    private List<Task> list_accounts;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.cuentas);
        // ListActivity shows this view in place of the list when the adapter has no rows.
        TextView textView = (TextView) findViewById(android.R.id.empty);
		textView.setText(R.string.account);

        ctwitterdb =  new CTwitterDB(this);
        ctwitterdb.open();
        cfacebookdb = new CFacebookDB(this);
        cfacebookdb.open();
        // Must run after both open() calls, because it reads from both databases.
        fillData();
        registerForContextMenu(getListView());
        
   

        // With no stored accounts, the user is offered account creation straight away.
        if (list_accounts==null || list_accounts.size()==0 ){
    		Dialog dialogo = CrearCuenta();
    		dialogo.show();        	
        }

	}
    
	/**
	 * Builds a new list and a new adapter on each call instead of updating the old ones, so
	 * positions always match what is on screen.
	 */
	private void fillData() {                      
    	list_accounts = new ArrayList<Task>();
    	list_accounts.addAll(ctwitterdb.getAllAccount());
    	list_accounts.addAll(cfacebookdb.getAllAccount());    	
                    
        TaskAdapter adapter = new TaskAdapter(this, list_accounts);
       
       // Set the adapter for the list view
        this.setListAdapter(adapter);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		  
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.perfil, menu);
	    return super.onCreateOptionsMenu(menu);
	  }
	  
	  @Override
	  public boolean onMenuItemSelected(int featureId, MenuItem item) {
	    boolean pulsado = false;

	    switch (item.getItemId()) {
	      case R.id.cuenta:
	    	  createAccount();
	    	  pulsado = true;
	      break;
	      default:
	      pulsado = super.onMenuItemSelected(featureId, item);
	    }   
	    return pulsado;
	  }
	  
	  private void createAccount(){
            Dialog dialogo= crearDialogoCuentas();
    	    dialogo.show();       
		
	  }
	  
	  /**
	   * Refreshing here shows accounts added by the authorization screens once the user returns.
	   */
	  @Override
		protected void onResume() {
		    super.onResume();
		    fillData();
	  }
	  
	  //Declaramos un dialog para poder mostrar en pantalla
	    private Dialog crearDialogoCuentas() {
		  // The chosen entry is matched by its text against the task_twitter and task_facebook
		  // strings. The array entries must equal those strings, and any other entry does nothing.
		  final String[] items = getResources().getStringArray(R.array.accounts); //Listado de cuentas	  	    		
		  // Diálogo donde aparecerá la lista de cuentas donde se podrá seleccionar la cuentas.
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setTitle(R.string.seleccion_cuenta);
		  builder.setItems(items, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int item) {      

		    	  String seleccionado = items[item];
	    		  if (getString(R.string.task_twitter).equals(seleccionado)) {
	    			  autoriza_twitter();
	    		  } else if (getString(R.string.task_facebook).equals(seleccionado)) {
	    			  autoriza_facebook();
	    		  } 
		      	}
		  });
		  return builder.create();
	    }
	  
		/**
		 * position is fixed when the dialog is built. On accept, the row is deleted and then the
		 * list is rebuilt so later positions stay valid.
		 */
		private Dialog DialogoEliminaCuenta(final int position) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.aviso);
			builder.setMessage(R.string.elimina_cuenta)
					.setCancelable(false)
					.setPositiveButton(R.string.aceptar,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									removeAccount(position);
									fillData();
									dialog.cancel();
								}
							})
					.setNegativeButton(R.string.cancelar,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			return builder.create();
		}
	  
		/**
		 * Accepting closes this prompt and then opens the service chooser, the same path as the
		 * options-menu item.
		 */
		private Dialog CrearCuenta() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.crear_cuenta)
					.setCancelable(false)
					.setPositiveButton(R.string.aceptar,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									createAccount();
								}
							})
					.setNegativeButton(R.string.cancelar,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			return builder.create();
		}

	  private void autoriza_twitter() {
		Intent i = new Intent(this, AutorizaTwitter.class);

		startActivity(i);
		
	  }
	  
  	  private void autoriza_facebook() {
  		Intent i = new Intent(this, AutorizaFacebook.class);

  		startActivity(i);
  		
  	  }

	  @Override
	  public void onCreateContextMenu(ContextMenu menu, View v,
	      ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    menu.add(0, DELETE_ID, 0,  R.string.menu_delete);    
	  }
	  
	  @Override
	  public boolean onContextItemSelected(MenuItem item) {
	      boolean pulsado = false;
	      switch(item.getItemId()) {
	          case DELETE_ID:
	              AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
	  			  Dialog dialogo = DialogoEliminaCuenta(info.position);
	    		 	dialogo.show();	              pulsado = true;
	              break;
	          default:
	        	  pulsado = super.onContextItemSelected(item);
	      }
	      
	      return pulsado;
	  }

	  /**
	   * Chooses the table from the task's database tag. A tag other than C_twitter or C_facebook
	   * deletes nothing, and the list rebuild that follows leaves it in place.
	   */
	  private void removeAccount (int position){
		  Task t = list_accounts.get(position);
		  String database = t.getDatabase();
		  if (database.equals("C_twitter")){
			  ctwitterdb.deleteCTwitter(t.getId());
		  } else if (database.equals("C_facebook")){
			  cfacebookdb.deleteCFacebook(t.getId());

		  }
	  }
	  
	  @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data){
	        super.onActivityResult(requestCode, resultCode, data);
	        
	        fillData();

	    }
	  	
	
	/**
	 * The perfil menu resource is shared with other screens, so only the account item is shown and
	 * both save items are hidden.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		menu.findItem(R.id.cuenta).setVisible(true);

		menu.findItem(R.id.guardar).setVisible(false);
		menu.findItem(R.id.noguardar).setVisible(false);

		return true;
	}
	
	 
	  /**
	   * Closes the two database helpers opened in onCreate.
	   */
	  @Override
	    protected void onDestroy(){
		  super.onDestroy();
		  cfacebookdb.close();
		  ctwitterdb.close();
	  }
	
}
