package com.obdenor.geotask.task;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.obdenor.database.BWlistDB;
import com.obdenor.geotask.R;

import java.util.StringTokenizer;

/**
 * Lets the user check phone numbers from the device contacts and store them, joined by commas, as
 * a profile's blacklist or whitelist.
 */
public class BlackWhitelist extends ListActivity {
	
		private ListView listview;
		//Identificador del perfil
		private long idperfil;
		private String currentList;//lista actual
		private Long mRowId;
		private BWlistDB bwlistdb;
		//Variable que nos dice el número de elecciones que se han realizado
		int cont=0;
	  	
	  	
	    /** Called when the activity is first created. */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.blacklist);
	        
	        //Se crean los objetos
	        bwlistdb = new BWlistDB(this);
	    	// Se abre
	    	bwlistdb.open();

	    	 listview = (ListView) findViewById(android.R.id.list);
	    	 
	    	 //Obtenemos un cursor con todos los contactos de nuestro dispositivo
	    	 Cursor mCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
	    	  new String[] { "_id", "display_name", "data1", "data2"},
	    	  "mimetype='vnd.android.cursor.item/phone_v2' AND data1 IS NOT NULL",
	    	  null, "display_name ASC");
	    	 

	    	 //Se obtiene el identfificador del perfil y el rowid del blacklist
	    	 Bundle extras = getIntent().getExtras();
	    	 // The "_id" extra carries the profile id and the "idperfil" extra carries the list
	    	 // row id; a row id of 0 means a new list.
	    	 idperfil = extras.getLong("_id");
	    	 mRowId = (savedInstanceState == null) ? null :
   	            (Long) savedInstanceState.getSerializable("idperfil");
   			if (mRowId == null) {
   				mRowId = extras != null ? extras.getLong("idperfil") 
   								: null;
   			}
	    	 
	    	 //Se rellenan los datos
	    	 startManagingCursor(mCursor);
	    	 SimpleCursorAdapter adapter = new SimpleCursorAdapter( 
	    	   // Le asignamos un layout
	    	   this,
	    	   android.R.layout.simple_list_item_checked,
	    	   mCursor,
	    	   // La columna de la base de datos.
	    	   // Name y Phone
	    	   new String[] {"display_name", "data1"},
	    	   // TextViews para cada columna
	    	   new int[] {android.R.id.text1,android.R.id.text2} );
	    	 // The adapter must be set before populateFields, which walks its rows to re-check the
	    	 // stored numbers.
	    	 setListAdapter(adapter);
	    	 
	    	 //Se rellena los telefonos seleccionados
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
	    	bwlistdb.close();
	    }

	 
	    @Override
	    protected void onResume() {
	        super.onResume();
	    }
	    
	    /**
	     * Método de guardado, se guardan los números seleccionados
	     */
	    private void saveState() {
	    	// Elegidos must run before cont is tested, because it adds one to cont for every
	    	// checked row.
	    	String numbers = Elegidos();
	    	if(cont>0) {
	    		
	    		if(mRowId == 0) {
		    		// createBWlist returns the new row id; only a positive id is kept.
		    		long id = bwlistdb.createBWlist(idperfil, numbers, currentList);
		        	if (id > 0) {
		        		mRowId = id;
		        	}
	    		}else {
	    			bwlistdb.updateBWlist(mRowId, idperfil, numbers,currentList);
	    		}
	    		finish();
	    		
	    	}else {
	    		// With nothing checked, an empty blacklist deletes the stored row if there is one.
	    		// An empty whitelist is never saved silently: the user must confirm it in the
	    		// whitelistEmpty dialog.
	    		if(currentList.equals(getString(R.string.task_blacklist))) {
	    			//Si no hay seleccionado ningún número se borra la blacklist
	        		if(mRowId != 0) {
	        			bwlistdb.deleteBWlist(mRowId);
	        		}
	        		
	        		finish();
	        	}else {
	        		//No se acepta una whitelist vacia
	        		Dialog dialog = whitelistEmpty();
	                dialog.show();
	        	}
	    	}
	    	
	    }
	    
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // Super is not called, so the default back action does not run. The screen closes only
		    // through finish() in saveState, which does not happen while the empty-whitelist
		    // dialog is open.
		    switch (keyCode) {
		    case KeyEvent.KEYCODE_BACK:
		    	saveState();
		    	
		        break;
		    }
		    return false;
		}
		
		
		
		@Override
	    public boolean onCreateOptionsMenu(Menu menu)
	    {
			//Creamos una instancia de MenuInflater que permite situar un menú de recurso en 
			//cualquier menú
	    	// Cargamos el Inflater, pasándole una referencia al recurso
	    	MenuInflater inflater = getMenuInflater();
	    	inflater.inflate(R.menu.perfil, menu);
	        return super.onCreateOptionsMenu(menu);
	    }
		
		
		//Preparamos el menú, para el caso de que algún elemento tuviera que ser omitido
		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			//Hacemos grupoMenu visible
			menu.findItem(R.id.type_list).setVisible(true); 

			// Any type other than whitelist checks the blacklist item, so the menu always shows
			// one type selected.
			if(currentList.equals(getString(R.string.task_whitelist))){
				menu.findItem(R.id.whitelist).setChecked(true);
			}else{
				menu.findItem(R.id.blacklist).setChecked(true);
			}
			return true;
		}
		
	    //gestionamos las opciones del menú
	    public boolean onOptionsItemSelected (MenuItem item){
	    	
	    	boolean result = true; 
	    	// guardar saves and closes, unless the empty-whitelist dialog appears. noguardar
	    	// leaves without writing anything.
	    	switch (item.getItemId())
	    	{
	    	//--si se selecciona la opción guardar --
	    		case R.id.guardar:
	    			saveState();
	    			break;
	    			
	    	//	--si se selecciona la opción no guardar --
	    		case R.id.noguardar:
	    			setResult(RESULT_CANCELED);
	    			finish();
	    			break;
	    		
	    		// Switching type only changes currentList and the title; nothing reaches the
	    		// database until a save.
	    		case R.id.whitelist:
	    			//Change check boolean value
	    			changeTypeList(R.string.task_whitelist, R.string.whitelist);
	    			
	    			item.setChecked(true);
	    			break;
	    			
	    		case R.id.blacklist:
	    			changeTypeList(R.string.task_blacklist, R.string.blacklist);	    
	    			item.setChecked(true);
	    			break;
	    			
	    		default: result = super.onOptionsItemSelected(item); 
	    	}
	    	return result; 
	    }
	    
	    
	    /**
	     * Método que nos rellena los teléfonos elegidos si estamos editando
	     * la lista
	     */
	    private void populateFields() {
	        // For an existing row, this restores its type and checks every contact whose number
	        // equals a stored one. For example, "600111222,600333444" gives two tokens, each
	        // compared with every row. Empty tokens are skipped, so a stored "" leaves nothing
	        // checked.
	        if (mRowId != 0) {
	        	//Obtenemos los números elegidos y el tipo
	            Cursor blacklist = bwlistdb.fetchBWlist(mRowId);
	            String numbers = blacklist.getString(
	                    blacklist.getColumnIndexOrThrow("number"));
	            currentList = blacklist.getString(blacklist.getColumnIndexOrThrow("type"));
	            if(currentList.equals(getString(R.string.task_blacklist))){
	            	//Cambio título y visualizamos un toast
	            	setTitle(R.string.blacklist);
	            	Toast.makeText(this,R.string.aviso_blacklist, Toast.LENGTH_LONG).show();
	            }else if(currentList.equals(getString(R.string.task_whitelist))){
	            	setTitle(R.string.whitelist);
	            }
	            
	            // The cursor can be closed here because both columns have already been copied into
	            // strings.
	            blacklist.close();
	            //Separamos la cadena por comas para obtener cada número
	            StringTokenizer numeros = new StringTokenizer(
	            		numbers, ",", false);
	            //Obtenemos el número total de números o elecciones
				int cntChoice = getListAdapter().getCount();
				//Obtenemos los números uno a uno
				while(numeros.hasMoreTokens()) {
					String number = numeros.nextToken();
					Log.i("", "Numero de elecciones"+cntChoice);
					//Recorremos las elecciones
					for (int i = 0; i < cntChoice ; i++) {
						//Obtenemos cada uno de los números
						Cursor c = (Cursor) getListAdapter().getItem(i);
		                
						int colnum = c.getColumnIndex("data1");
						String phone  = c.getString(colnum);

						// The comparison is exact, so a number stored with different formatting is
						// not matched. A number shared by several contacts checks all of their
						// rows. phone is never null because the query excludes a null data1.
						if(phone.equals(number)) {
							listview.setItemChecked(i, true);
						}
					}
				}
	        }else {
	        	//Si es una lista nueva le preguntamos el tipo de lista que desea añadir
	        	Dialog dialog = typeList();
                // A new list has no type yet. This dialog cannot be cancelled, so the user must
                // pick a type before currentList is used.
                dialog.show();
	        }
	    }
	    
	    
	    /**
	     * Metodo que nos muestra un dialogo para elegir el tipo de lista
	     * @return
	     */
	    private Dialog typeList() {

		     //Creamos el objeto Builder
		     AlertDialog.Builder builder = new AlertDialog.Builder(this);
		     
		     			
		     //Asociamos el título y mensaje
		     builder.setTitle(R.string.type_list)
		    		 	.setMessage(getString(R.string.type_white)+'\n'+getString(R.string.type_black))
		    		 	.setCancelable(false)
		    		 	//Botón Si
		    		 	.setPositiveButton(R.string.task_whitelist, new DialogInterface.OnClickListener() {
				     		public void onClick(DialogInterface dialog, int id) {
				     			changeTypeList(R.string.task_whitelist, R.string.whitelist);
				     			dialog.cancel();
				     			
				     		}    
		    	 	//Botón No
				     })
		    	 	.setNegativeButton(R.string.task_blacklist, new DialogInterface.OnClickListener() {
		    	 		public void onClick(DialogInterface dialog, int id) {
		    	 			changeTypeList(R.string.task_blacklist, R.string.blacklist);

		    	 			dialog.cancel();
		    	 		}
		    	 	});

		     //Creamos el AlertDialog
		     return builder.create();
		}
	    
        //creamos el diálogo: whitelist vacia
     
       private Dialog whitelistEmpty() {
     
         //Creamos el objeto Builder y le asociamos el título y mensaje
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
     
     //Asociamos el título y mensaje
      builder.setTitle(R.string.aviso)
     	 .setMessage(R.string.whitelist_empty)
     	 .setCancelable(false)
     	 //Botón Si
     	 .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() { 
     		 public void onClick(DialogInterface dialog, int id) { 
     			 // Accepting stores the whitelist with an empty number string and closes the
     			 // screen.
     			 if (mRowId == 0) {
     				long _id = bwlistdb.createBWlist(idperfil, "", currentList);
     				if (_id > 0) {
     					mRowId = _id;
     				}
     			} else {
     				bwlistdb.updateBWlist(mRowId, idperfil, "", currentList);
     			}
     			dialog.cancel();
     			finish();
     		}     
     	 })
	    	 	//Botón No
	    	 	.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() { 
	    	 		// Cancelling keeps the screen open so numbers can still be checked.
	    	 		public void onClick(DialogInterface dialog, int id) { 
	    	 			dialog.cancel();
	    	 		}
     	 });

      //Creamos el AlertDialog
      return builder.create();
       }
                       
       /**
        * Returns the checked numbers joined by commas. For example, checked rows holding "111" and
        * "333" give "111,333"; with nothing checked it returns "".
        */
       private String Elegidos() {
		
			String selected = "";
			//Obtenemos el número total de números o elecciones
			int cntChoice = getListAdapter().getCount();

			SparseBooleanArray sparseBooleanArray = listview.getCheckedItemPositions();
			
			Log.i("", "Numero de elecciones = "+cntChoice);
			
			for (int i = 0; i < cntChoice ; i++) {
				if (sparseBooleanArray.get(i)) {
					//Obtenemos cada uno de los números
					Cursor c = (Cursor) getListAdapter().getItem(i);
	                
					int colnum = c.getColumnIndex("data1");
					String phone  = c.getString(colnum);
					selected += phone + ",";
					cont++;
					}
				}
			if (!selected.equals("")) {
				// Drops the trailing comma left by the loop.
				selected = selected.substring(0, selected.length() - 1);
			}
			return selected;
		}
		
		/**
		 * Sets the list type and the matching title. The blacklist warning toast is shown each
		 * time blacklist is chosen.
		 */
		private void changeTypeList(int idtype, int idname) {
			currentList = getString(idtype);
			setTitle(idname);
			if(currentList.equals(getString(R.string.task_blacklist))) {
				Toast.makeText(this,R.string.aviso_blacklist, Toast.LENGTH_LONG).show();
			}
		}
	}
