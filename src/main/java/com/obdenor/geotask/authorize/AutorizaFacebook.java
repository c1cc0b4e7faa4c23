/*
 * Links an account. Authorization starts as soon as the activity is created, and the screen always
 * finishes once the dialog reports completion or cancellation. On completion, the "me" request
 * supplies the name that goes to CFacebookDB.compruebaCFacebook together with the session's access
 * token and expiry. Any failure there shows a warning instead.
 */
package com.obdenor.geotask.authorize;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.obdenor.database.CFacebookDB;
import com.obdenor.geotask.R;

import org.json.JSONObject;

public class AutorizaFacebook extends Activity {

	// IDENTIFICADOR DE LA APLICACION EN FACEBOOK
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	private Facebook facebook;
	private CFacebookDB cfacebookdb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cfacebookdb = new CFacebookDB(this);
		cfacebookdb.open();

		// AUTORIZAMOS A LA APP
		autoriza();
	}

	private void autoriza() {
		facebook = new Facebook(APP_ID);
		facebook.authorize(this, new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
				try {
					// APUNTAMOS EN NUESTRA BASE DE DATOS EL NOMBRE, TOKEN Y EXPIRACION
					JSONObject me = new JSONObject(facebook.request("me"));
					cfacebookdb.compruebaCFacebook(me.getString("name"),
							facebook.getAccessToken(), facebook.getAccessExpires());
				} catch (Exception e) {
					aviso(R.string.aviso_logeo, e.getMessage());
				}
				finish();
			}

			public void onCancel() {
				aviso(R.string.aviso_sin_logeo, "cancelado");
				finish();
			}
		});
	}

	/**
	 * The user sees only the string resource; the error detail goes to the verbose log.
	 */
	private void aviso(int mensaje, String error) {
		Toast.makeText(this, getString(mensaje), Toast.LENGTH_SHORT).show();
		Log.v("", "Mensaje de error = " + error);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cfacebookdb.close();
	}
}
