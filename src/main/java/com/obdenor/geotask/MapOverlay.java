package com.obdenor.geotask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.obdenor.geotask.utils.AreaCobertura;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Overlay that shows one marker at geo with a translucent circle around it and a radius label;
 * touch drags move the center or resize the radius, and every change is written back to
 * AreaCobertura.
 */
public class MapOverlay extends ItemizedOverlay<OverlayItem> {
	
    /**
     * Holds at most one item, because both updateOverlay and addOverlay clear the list before
     * adding.
     */
    private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
    private static final int NO_MOVER = 0;
    private static final int MOVER_AREA = 1;
    private static final int MOVER_RADIO = 2;
    /**
     * Set on ACTION_DOWN, read on each ACTION_MOVE, and reset to NO_MOVER on ACTION_UP.
     */
    private int FLAG_MOVIMIENTO = NO_MOVER;
    private MapController controlMapa;
    private GeoPoint geo;
    private Context context;

    public MapOverlay(Drawable defaultMarker, Context context) {
        // boundCenterBottom puts the bottom-center of the marker on the point, so a pin's tip
        // marks the location.
        super(boundCenterBottom(defaultMarker));
        this.context = context;
        geo = AreaCobertura.getGeopoint();
        AreaCobertura.setGeopoint(geo);
        obtenerDireccion();
    }
	
    public void updateOverlay(OverlayItem overlay) {
        mOverlays.clear();
        mOverlays.add(overlay);
        // populate() must follow every change to mOverlays so the superclass reads size() and
        // createItem() again.
        populate();
    }
    
    public void addOverlay(OverlayItem overlay) {
        mOverlays.clear();
        mOverlays.add(overlay);
        populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
    	return mOverlays.get(i);
    }
    
    @Override
    public int size() {
        return mOverlays.size();
    }

    @Override
    public boolean onTrackballEvent(MotionEvent e, MapView v) {
        // Consumes every trackball event, so the trackball never moves the map under this overlay.
        return true;
    }
    
    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
    	//Centra la vista en geo cuando se toca el mapa
        controlMapa = mapView.getController();
		controlMapa.animateTo(geo);
		obtenerDireccion();
        // Returns false so the tap is not treated as handled here.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView)  {
    	Projection projection = mapView.getProjection();
        
        //Obtiene el punto central y el radio del circulo en pixeles
		Point centro = new Point();
		projection.toPixels(geo, centro);
    	// Read before the pixel radius is recomputed below, so this event's hit test uses the
    	// previous value.
    	int radio = AreaCobertura.getPradius();
    	// Dividing by 1E6 as a double keeps the fraction: 40416775 gives 40.416775.
    	AreaCobertura.setPradius(AreaCobertura.metersToRadius(AreaCobertura.getGeopoint().getLatitudeE6()/1E6, mapView));

		//Cordenadas del puntero
		final Point punto = new Point();
		punto.x=(int) event.getX();
		punto.y=(int) event.getY();
		//ACCION DEL EVENTO
		// Comprueba si el evento es ACTION_DOWN
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The 50 px center zone is checked first, so where it overlaps the perimeter band,
			// dragging the center wins.
			if (esPuntoAdentro(centro,punto)) {
				FLAG_MOVIMIENTO = MOVER_AREA;
			} else {
				// The band is exclusive and 15 px wide on each side: with radio 120 it accepts 105
				// < d < 135.
				if (esPuntoPerimetro(centro,punto,radio)) {
					FLAG_MOVIMIENTO = MOVER_RADIO;
				} else {
					//SE LO PASA A LA VISTA: NO PASA NADA
					FLAG_MOVIMIENTO = NO_MOVER;
				}
			}
		}
		// Comprueba si el valor de acción es ACTION_UP
		if (event.getAction() == MotionEvent.ACTION_UP) {
	    	FLAG_MOVIMIENTO = NO_MOVER;
	    }
		// Comprueba si el evento es ACTION_MOVE
	    if (event.getAction() == MotionEvent.ACTION_MOVE) {
	    	// MOVE only acts in the mode chosen on DOWN; in NO_MOVER it falls through to return
	    	// false.
	    	switch(FLAG_MOVIMIENTO) {
	    		case MOVER_AREA:
	    			geo = projection.fromPixels(punto.x,punto.y);
	    			AreaCobertura.setGeopoint(geo);
    				//Crea el marcador sobre el punto tocado
    				OverlayItem userItem = new OverlayItem(geo, "", "Lat: " + " Long: ");
    				updateOverlay(userItem);
	    			// Consumed so the map does not pan while the area is dragged.
	    			return true;
	    		case MOVER_RADIO:
	    			//Comprueba la nueva distancia
	    			GeoPoint pointP = projection.fromPixels(punto.x,punto.y);
	    			float new_radius = getDistanceInMeters(geo,pointP);
	    			// A drag to or below the minimum leaves the radius unchanged, but the move is
	    			// still consumed.
	    			if (new_radius > AreaCobertura.getMin_radius()) {
	    				AreaCobertura.setRadius(new_radius);
	    				AreaCobertura.setPradius(AreaCobertura.metersToRadius(AreaCobertura.getGeopoint().getLatitudeE6()/1E6, mapView));
	    				//Dibuja el nuevo circulo
	    				OverlayItem radioItem = new OverlayItem(geo, "", "Lat: " + " Long: ");
	    				updateOverlay(radioItem);
	    			}
	    			return true;
	    		default:
	    			break;
	    	}
	    }
		// Unhandled events, ACTION_DOWN included, go on to the map.
		return false;
    }   
    
    public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {   
        //Crea el circulo
          Paint circlePainter = new Paint();
          circlePainter.setAntiAlias(true);
          circlePainter.setStrokeWidth(2.0f);
          circlePainter.setColor(Color.argb(255, 102, 102, 255));
          circlePainter.setStyle(Paint.Style.FILL_AND_STROKE);
          // Applied after setColor, this replaces the alpha of 255, so the fill is translucent.
          circlePainter.setAlpha(70);

          Projection projection = mapView.getProjection();   

          //Transforms Latitude and Longitude Coordinates into
          //Pixel Coordinates
          Point screenCurrentPoint = new Point();
          projection.toPixels(geo, screenCurrentPoint);

          //Transforms Meters to Pixels
          int radius = AreaCobertura.metersToRadius(geo.getLatitudeE6()/1E6, mapView);

          //Creates the circle based on current Pixel Coordinates of Location    
          canvas.drawCircle(screenCurrentPoint.x, screenCurrentPoint.y, 
        		  			radius, circlePainter);
          
		  //Dibuja la distancia con borde negro y relleno blanco
          Paint paint = new Paint(); 
          // The label is drawn twice at the same spot, black stroke first and white fill second,
          // so the fill sits inside a black outline; drawing them in the other order would cover
          // the fill.
          paint.setARGB(255, 0, 0, 0);
          paint.setTextAlign(Paint.Align.CENTER);
          paint.setTextSize(30);
          paint.setTypeface(Typeface.DEFAULT_BOLD);
          paint.setStyle(Paint.Style.STROKE);
          paint.setStrokeWidth(2);
          Paint paint2 = new Paint(); 
          paint2.setARGB(255, 255, 255, 255);
          paint2.setTextAlign(Paint.Align.CENTER);
          paint2.setTextSize(30);
          paint2.setTypeface(Typeface.DEFAULT_BOLD);
          canvas.drawText((int)AreaCobertura.getRadius() + context.getString(R.string.metros), 
	    		  		 screenCurrentPoint.x, screenCurrentPoint.y-70, paint);
          canvas.drawText((int)AreaCobertura.getRadius() + context.getString(R.string.metros), 
    		  		 screenCurrentPoint.x, screenCurrentPoint.y-70, paint2);

          // Called last so the marker is drawn on top of the circle and the label.
          super.draw(canvas, mapView, shadow);   
    }
    
    /**
	 * Obtiene la direccion a traves de la clase geocoder
	 */
	public void obtenerDireccion(){
		// Obtener dirección a traves del geocoder
		Geocoder geocoder = new Geocoder(context);
		try {
			// Dividing by 1E6 as a double keeps the fraction: 40416775 gives 40.416775.
			List<Address> addresses = geocoder.getFromLocation(
					geo.getLatitudeE6()/1E6, geo.getLongitudeE6()/1E6, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address returnedAddress = addresses.get(0);
				StringBuilder strReturnedAddress = new StringBuilder("");
				int i=0;
				for(i=0;  i < 1; i++)
					 strReturnedAddress.append(returnedAddress.getAddressLine(i));
				AreaCobertura.setDireccion(strReturnedAddress.toString());
				Toast.makeText(context, strReturnedAddress, Toast.LENGTH_SHORT)
						.show();
			} else {
				Log.v("", "No Address returned!");
			}
		} catch (IOException e) {
			// On failure AreaCobertura keeps its previous address.
			e.printStackTrace();
			Log.v("", "Canont get Address!");
			Toast.makeText(context, R.string.no_dir, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Obtiene la distancia que hay entre dos GeoPOINTS en Metros
	 * @param p1 GeoPoint 1
	 * @param p2 GeoPoint 2
	 * @return Devuelve la distancia entre los puntos 1 y 2 en Metros
	 */
	public float getDistanceInMeters(GeoPoint p1, GeoPoint p2) {
		double lat1 = p1.getLatitudeE6() / 1E6;
	    double lng1 = p1.getLongitudeE6()/1E6;
	    double lat2 = p2.getLatitudeE6()/1E6;
	    double lng2 = p2.getLongitudeE6()/1E6;
	    // Length 1 is enough because only the distance is asked for; it is written to index 0.
	    float dist[] = {0};
	    Location.distanceBetween(lat1, lng1, lat2, lng2, dist);
	    return dist[0];
	}
	
	/**
	 * Obtiene la distancia que hay entre dos Pixels dado sus coordenadas en un sistema de 
	 * referencia cartesiano.
	 * @param A Point 1
	 * @param B Point 2
	 * @return Devuelve la distancia entre los puntos 1 y 2 en Pixels
	 */
	public float distanciaPuntos(Point A, Point B) {
		  float distancia_x = B.x - A.x;
		  float distancia_y = B.y - A.y;
		  return (float)Math.sqrt((distancia_x * distancia_x) + (distancia_y * distancia_y));
	}
	
	public boolean esPuntoAdentro(Point centro, Point punto) {
		// The 50 px limit is in screen pixels and does not change with zoom.
		return (distanciaPuntos(centro,punto) <= 50);
	}
	
	public boolean esPuntoPerimetro(Point centro, Point punto, int radio) {
		float distancia = distanciaPuntos(centro,punto);
		return (distancia > radio-15 && distancia < radio+15);
	}	
}
