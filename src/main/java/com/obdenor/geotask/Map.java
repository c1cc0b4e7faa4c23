package com.obdenor.geotask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.obdenor.database.PerfilDB;
import com.obdenor.geotask.utils.AreaCobertura;

import java.util.List;

/**
 * Lets the user pick a location. The caller gets address, latitude and longitude in degrees, plus
 * radius, with RESULT_OK. The working location lives in AreaCobertura's static state.
 */
public class Map extends MapActivity {
	private static final int CONFIGURE = 0;

    /**
     * Gates the location menu item: a lookup runs only when this is 0. It starts at 1, and each
     * displayed position sets it back to 0.
     */
    private int ubicacion = 1;
    private List<Overlay> mapOverlays;
    private LocationManager locationManager;
    private LocationListener locListener;
    private static MapView mapView;
    private SharedPreferences preferences;
    private PerfilDB perfildb;

    protected boolean isRouteDisplayed() {
        return false;
    }

    private Long mRowId;
    private MapOverlay userPicOverlay;
    
    private MapController controlMapa;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);

        perfildb =  new PerfilDB(this);
        perfildb.open();
        
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The id comes from saved state first, and from the intent extras only if that is absent.
        mRowId = (savedInstanceState == null) ? null :
            (Long) savedInstanceState.getSerializable("_id");
        if ( mRowId == null) {
            Bundle extras = getIntent().getExtras();            
            // Bundle.getLong returns 0 for a missing key, so mRowId is non-null whenever any
            // extras exist.
            mRowId = extras != null ? extras.getLong("_id") 
                                    : null;
        }
        
        if (mRowId != null){
        	AreaCobertura.setDireccion(getIntent().getExtras().getString("direccion"));
            double latitud =  getIntent().getExtras().getDouble("latitud");
            double longitud = getIntent().getExtras().getDouble("longitud");        
            // Degrees become integer microdegrees, e.g. 40.4168 → 40416800.
            AreaCobertura.setGeopoint(new GeoPoint((int) (latitud * 1E6), (int) (longitud * 1E6)));
            // A dropped place has radio 0, so the radius never starts below the minimum.
            AreaCobertura.setRadius(Math.max(getIntent().getExtras().getInt("radio"), AreaCobertura.getMin_radius()));
        }
        
        mapView = (MapView) findViewById(R.id.map);          
        mapView.displayZoomControls(true);	
        mapView.computeScroll();
        mapOverlays = mapView.getOverlays();
        mapView.setBuiltInZoomControls(true);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map, menu);

        return super.onCreateOptionsMenu(menu);
    }

	public boolean onPrepareOptionsMenu(Menu menu) {
	    // "MAP" is the default when nothing is stored. Any other stored value shows satellite
	    // view.
	    if (preferences.getString("view", "MAP").equals("MAP")) {
	        mapView.setTraffic(false);
	        mapView.setSatellite(false);
	        menu.findItem(R.id.mapa).setChecked(true);
	    } else {
	        mapView.setTraffic(false);
	        mapView.setSatellite(true);
	        menu.findItem(R.id.satelite).setChecked(true);
	    }
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean value = true;
	    SharedPreferences.Editor editor = preferences.edit();
	    
	    switch (item.getItemId()) {
	    	case R.id.satelite:
	    		mapView.setTraffic(false);
		        mapView.setSatellite(true);
		        item.setChecked(true);
		        // Committed so that onPrepareOptionsMenu restores this view next time.
		        editor.putString("view", "SAT");
	            editor.commit();
	    		break;
	    	case R.id.mapa:
	    		mapView.setTraffic(false);
		        mapView.setSatellite(false);
		        item.setChecked(true);
		        editor.putString("view", "MAP");
	            editor.commit();
	    		break;
	    	case R.id.guardar:
	        	saveState();
	        break;  
	    	case R.id.noguardar:
	            setResult(RESULT_CANCELED);
	            finish();
	    	break;
	        case R.id.ubicacion:
	            if(ubicacion == 0) {
	                // Raised to 1 before the lookup. Later taps then fall through to the default
	                // case until a position is shown and sets it back to 0.
	                ubicacion+=1;
	                String provider = getProvider();
	                comprobarLocalizacion(provider);
	                break;
	            }
	            // Otherwise handled by the default case
	        default:
	            value = super.onOptionsItemSelected(item);
	            break;
	    }
	    return value;
	}
    
    /**
     * Obtiene la localización del GPS y del WIfi y se queda con el más acertado.
     * @return String que indica el proveedor de localización
     */
    private String getProvider() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        // Only enabled providers are considered. Null means none is usable, which
        // comprobarLocalizacion treats as both GPS and WiFi being off.
        return locationManager.getBestProvider(criteria, true);
    }
    
    /**
     * Método que inicia la localización del usuario
     */
    private void comenzarLocalizacion() {

        // locationManager is first assigned here. getProvider and the listener removals rely on
        // onResume having run this.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //Obtener la mejor ubicación disponible según los criterios
        String provider = getProvider();
        String direccion = AreaCobertura.getDireccion();
        // With no stored address, the device location is used. Otherwise the stored point is
        // shown.
        if (direccion==null || direccion.equals("")){       
	        // locListener is only set after obtenerLocalizacion has registered it.
	        // getLastKnownLocation may return null, which mostrarPosicion ignores. With no usable
	        // provider, comprobarLocalizacion asks the user to enable one.
	        if (locListener != null && provider != null){
	            //Si el GPS esta activado
	            Location loc = locationManager.getLastKnownLocation(provider);
	            //Mostrar la nueva posición
	            mostrarPosicion(loc);
	            ubicacion = 0;
	        } else {
	            //Si el GPS no esta activado
	            comprobarLocalizacion(provider);
	        }
        } else {
        	mostrarPosicion(AreaCobertura.getGeopoint());
            ubicacion = 0;
        }
    }
    
    
    /**
     * Método que comprueba la localización del Usuario
     * @param provider
     */
    private void comprobarLocalizacion(String provider) {
        WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        int state = wifi.getWifiState();
       // Cancelled at the end of this call. The alerts keep a reference so they can cancel it too.
       ProgressDialog progress = ProgressDialog.show(Map.this, "", 
		  		   getString(R.string.actual), true );
        // En el caso de que NO funcione el GPS ni el WIFI
        if (provider == null) {
        	createDisabledAlert(progress);					
        } else {
        // En el caso de que solo está disponible el WIFI
            if (provider.equals(LocationManager.NETWORK_PROVIDER) &&
                state == WifiManager.WIFI_STATE_DISABLED) {

            	createAlert(progress, provider);
            } else {
            //En el caso de que está disponible el GPS
                obtenerLocalizacion(provider);
            }
        }
        progress.cancel();
    }
    

    private void obtenerLocalizacion(final String provider) {
        //Define a listener that responds to location updates
        locListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                // Called when a new location is found by the network location provider.
                mostrarPosicion(location);
            }
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.v("", "Provider Status: " + status);
            }
            public void onProviderEnabled(String provider) {
            }
            public void onProviderDisabled(String provider) {
            }
        };
        //Registra la escucha con los parámetros adecuados
        locationManager.requestLocationUpdates(provider, 100000, 0, locListener);
    }
    

    @Override
    public void onResume() {
        super.onResume();
        comenzarLocalizacion();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        perfildb.close();
        
       }
    
    @Override
    public void onPause() {
        super.onPause();

        if (locListener != null) {
            locationManager.removeUpdates(locListener);
        }
    }

    /**
     * Método que muestra la posición de Latitud y Longitud del Usuario
     * @param loc
     */
    private void mostrarPosicion(Location loc) {
        // Null locations, e.g. no last known fix, are ignored.
        if(loc != null) {
            //Se muestra en pantalla las coordenadas correspondientes
            Double latitud = loc.getLatitude();
            Double longitud = loc.getLongitude();
            
           ubicacion = 0;
           
            //Crea el objeto 
            mapOverlays = mapView.getOverlays();
            mapOverlays.clear();

            //Crea el objeto GeoPoint para obtener la latitud y longitud del usuario en microgrados
            GeoPoint geo = new GeoPoint((int)(latitud*1E6), (int)(longitud*1E6));
            //Y en el mapa nos posicionamos
            controlMapa = mapView.getController();
            controlMapa.setZoom(19); //distancia al panelón
            drawUser(latitud,longitud,geo);
            controlMapa.animateTo(geo);
            mapView.setBuiltInZoomControls(true);
            // Only the first fix is used, then updates stop.
            locationManager.removeUpdates(locListener);
        }
    }
    
    private void mostrarPosicion(GeoPoint geo) {
            mapOverlays = mapView.getOverlays();
            mapOverlays.clear();
            controlMapa = mapView.getController();
            controlMapa.setZoom(19); //distancia al panelón
            // Microdegrees go back to degrees for the marker label, e.g. 40416800 → 40.4168.
            drawUser(geo.getLatitudeE6()/1E6,geo.getLongitudeE6()/1E6,geo);
            controlMapa.animateTo(geo);
            mapView.setBuiltInZoomControls(true);
    }
    
    private void drawUser(double lat, double lng, GeoPoint position) {
        Drawable userPic =
                        mapView.getResources().getDrawable(R.drawable.ic_marker);
        // The point is stored before the pixel radius is recomputed from it.
        AreaCobertura.setGeopoint(position);
        
		AreaCobertura.setRadius((int)AreaCobertura.getRadius());
		// The latitude goes back to degrees, e.g. 40416800/1E6 → 40.4168.
		AreaCobertura.setPradius(AreaCobertura.metersToRadius
	   			(AreaCobertura.getGeopoint().getLatitudeE6()/1E6,mapView));

        // A new overlay is made on each draw. Callers clear the overlays first, so only one marker
        // remains.
        userPicOverlay = new MapOverlay(userPic, mapView.getContext());
        OverlayItem userItem = new OverlayItem(position, "", "Lat: "+lat
                + " Long: "+lng);
        userPicOverlay.updateOverlay(userItem);
        mapOverlays = mapView.getOverlays();
        mapOverlays.add(userPicOverlay);
   }
    
    private void saveState() {
		  String direccion = AreaCobertura.getDireccion();
		  GeoPoint geopoint = AreaCobertura.getGeopoint();
	      // A result is returned only when an address exists. Coordinates go back to degrees, e.g.
	      // 40416800 / 1E6 → 40.4168.
	      if (direccion != null && !direccion.equals("")) { 
	          Intent i = new Intent(this, Perfil.class);
	          i.putExtra("direccion", direccion);
	          i.putExtra("latitud",geopoint.getLatitudeE6()/ 1E6);
	          i.putExtra("longitud",geopoint.getLongitudeE6() / 1E6);
	          i.putExtra("radio",(int)AreaCobertura.getRadius());
	          setResult(RESULT_OK, i);
	          finish();
	    	   
	      } else {
	    	   setResult(RESULT_CANCELED);
	    	   finish();
	      }
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Updates are removed before the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //pulsamos la tecla
            if (locListener != null) {
                locationManager.removeUpdates(locListener);
            }
			String direccion = AreaCobertura.getDireccion();
			if (direccion != null && !direccion.equals("")) {
				saveState();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
        }
        return false;
    }

    
    private void showGpsOptions() {
        Intent gpsOptionsIntent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code CONFIGURE (0) is the one onActivityResult checks for.
        startActivityForResult(gpsOptionsIntent, CONFIGURE);
    }
    //Crea un Alerta para que el usuario mejore la conexión con el objetivo de 
    //obtener una localización más precisa (ha de activar GPS y WIFI)
    private void createAlert(final ProgressDialog progress, final String provider ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.mejorar);
        builder.setMessage(getString(R.string.habilitar)+'\n'+
        		getString(R.string.act_conf)+'\n'+
        		getString(R.string.act_wifi))
       .setCancelable(false)
       .setPositiveButton(getString(R.string.configuracion), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
                showGpsOptions();
                // Opens settings and drops the progress dialog. Location is retried when settings
                // return.
                progress.cancel();
           }
       });
        builder.setNegativeButton(getString(R.string.omitir), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    progress.cancel();
                    // Skipping improvement still starts updates with the current provider.
                    obtenerLocalizacion(provider);
                }
         });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //Crea un diálogo para que el usuario active la conexión
    private void createDisabledAlert(final ProgressDialog progress){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.mejorar);
        builder.setMessage(getString(R.string.deshabilitar))
             .setCancelable(false)
             .setPositiveButton(getString(R.string.configuracion), new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                         showGpsOptions();
                 }
               });
        builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                         dialog.cancel();
                         progress.cancel();
                         setResult(RESULT_CANCELED);
                         finish();
                 }
             });
        AlertDialog alert = builder.create();
        alert.show();
    }
   

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       // On return from location settings, the lookup restarts so newly enabled providers can be
       // chosen.
       if(requestCode == CONFIGURE){
            //Se ha pulsado la opción de configuración
            if (locListener != null) {
                locationManager.removeUpdates(locListener);
            }
            comenzarLocalizacion();
        }
    }
    
}
