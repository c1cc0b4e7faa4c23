/*
 * Tests the Twitter side of the app under Robolectric against a local TwitterServer that is
 * started before each test and stopped after it. Linking runs the whole OAuth round trip.
 * AutorizaTwitter's WebView gets the authorize URL, autorizaComo submits a screen name to it over
 * HTTP and takes the redirect, and that URL goes back to the activity as a VIEW intent, after
 * which CTwitterDB holds the account. The launcher built in setUp is the Context for every
 * database helper and string lookup.
 */
package com.obdenor.geotask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdenor.database.CFacebookDB;
import com.obdenor.database.CTwitterDB;
import com.obdenor.database.PerfilDB;
import com.obdenor.database.TwitterDB;
import com.obdenor.geotask.authorize.AutorizaTwitter;
import com.obdenor.geotask.task.Twitter;
import com.obdenor.geotask.utils.Task;

import local.twitter.TwitterServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

	/**
	 * A test that stops the server early sets this to null so that tearDown does not stop it
	 * again.
	 */
	private TwitterServer server;
	private GeoTask launcher;
	private CTwitterDB ctwitterdb;

	@Before
	public void setUp() throws Exception {
		server = TwitterServer.start();
		launcher = Robolectric.buildActivity(GeoTask.class).setup().get();
		ctwitterdb = new CTwitterDB(launcher).open();
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
	}

	/** What the user does on the authorize page that AutorizaTwitter's WebView shows. */
	private static String autorizaComo(String pagina, String nombre) throws Exception {
		// The plain URL must serve a page containing a screen_name field before the name is
		// submitted.
		HttpURLConnection c = (HttpURLConnection) new URL(pagina).openConnection();
		assertTrue(new String(c.getInputStream().readAllBytes()).contains("screen_name"));
		// Submitting means requesting the same URL with screen_name appended; the URL already has
		// a query, hence the &.
		c = (HttpURLConnection) new URL(pagina + "&screen_name=" + nombre).openConnection();
		// Redirects are not followed, so the 302 and its Location, the callback the app is given,
		// can be read.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	/** Links an account through AutorizaTwitter, started by the intent. */
	private AutorizaTwitter enlaza(Intent intent, String nombre) throws Exception {
		ActivityController<AutorizaTwitter> c = Robolectric.buildActivity(AutorizaTwitter.class, intent).setup();
		// The WebView is taken to be the first child of the content view; the cast fails if the
		// activity lays it out otherwise.
		ViewGroup contenido = (ViewGroup) c.get().findViewById(android.R.id.content);
		// Robolectric's WebView loads nothing, so the shadow's last requested URL is the page the
		// user would see.
		String pagina = shadowOf((WebView) contenido.getChildAt(0)).getLastLoadedUrl();
		assertTrue(pagina.startsWith("https://api.twitter.com/oauth/authorize?oauth_token="));
		// newIntent hands the redirect back as if the browser had opened the callback, which
		// completes linking.
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(autorizaComo(pagina, nombre))));
		return c.get();
	}

	private String token(String nombre) {
		// With no account of that name, moveToFirst returns false and the read throws.
		Cursor c = ctwitterdb.fetchCTwitterName(nombre);
		c.moveToFirst();
		return c.getString(c.getColumnIndexOrThrow("token"));
	}

	@Test
	public void anAccountIsLinkedFromAccountsThroughTheSignInPage() throws Exception {
		// The menu click only records the started intent, so Accounts is built from that intent by
		// hand.
		shadowOf(launcher).clickMenuItem(R.id.accounts);
		ActivityController<Accounts> cuentas = Robolectric.buildActivity(Accounts.class,
				shadowOf(launcher).getNextStartedActivity()).setup();
		// With no accounts yet, Accounts opens with a crear_cuenta dialog; its positive button
		// leads to a list with Twitter at index 0.
		assertEquals(launcher.getString(R.string.crear_cuenta),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		TestSupport.pulsa(DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(new CharSequence[] { "Twitter", "Facebook" },
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent autoriza = shadowOf(cuentas.get()).getNextStartedActivity();
		assertEquals(AutorizaTwitter.class.getName(), autoriza.getComponent().getClassName());

		assertTrue(enlaza(autoriza, "ana").isFinishing());
		// The activity is paused and resumed, as on coming back from AutorizaTwitter, before the
		// list is read.
		cuentas.pause().resume();
		assertEquals(1, cuentas.get().getListAdapter().getCount());
		Task cuenta = (Task) cuentas.get().getListAdapter().getItem(0);
		assertEquals("ana", cuenta.getTitle());
		assertEquals(R.drawable.ic_twitter, cuenta.getIcon());
	}

	@Test
	public void linkingTheSameScreenNameAgainUpdatesThatAccount() throws Exception {
		enlaza(new Intent(), "ana");
		String primero = token("ana");
		enlaza(new Intent(), "ana");
		// There is still one row after two links, but its token is new, so the second link rewrote
		// ana's row.
		assertEquals(1, ctwitterdb.fetchAllCTwitter().getCount());
		assertFalse(primero.equals(token("ana")));
	}

	@Test
	public void withTheServerDownLinkingWarnsAndCloses() {
		server.stop();
		server = null;
		// With nothing listening, setup already fails to reach the server, shows
		// aviso_conectar_twitter as a toast and finishes.
		AutorizaTwitter autoriza = Robolectric.buildActivity(AutorizaTwitter.class).setup().get();
		assertEquals(launcher.getString(R.string.aviso_conectar_twitter), ShadowToast.getTextOfLatestToast());
		assertTrue(autoriza.isFinishing());
	}

	@Test
	public void accountsListsTwitterThenFacebookAndDeletesAnAccountWithItsTweets() {
		long casa = new PerfilDB(launcher).open().createPerfil("Casa", "", null, null, 100);
		new CFacebookDB(launcher).open().createCFacebook("Ana Facebook", "tok", 0);
		long ana = ctwitterdb.createCTwitter("ana", "1-a", "s");
		long luis = ctwitterdb.createCTwitter("luis", "2-l", "s");
		TwitterDB twitterdb = new TwitterDB(launcher).open();
		twitterdb.createTweet(casa, ana, "de ana");
		twitterdb.createTweet(casa, luis, "de luis");
		Accounts cuentas = Robolectric.buildActivity(Accounts.class).setup().get();
		// The Facebook account was created before the Twitter ones, yet the list puts the Twitter
		// accounts first, in creation order.
		String[] nombres = new String[3];
		for (int i = 0; i < 3; i++)
			nombres[i] = ((Task) cuentas.getListAdapter().getItem(i)).getTitle();
		assertArrayEquals(new String[] { "ana", "luis", "Ana Facebook" }, nombres);
		assertEquals(R.drawable.ic_facebook, ((Task) cuentas.getListAdapter().getItem(2)).getIcon());

		// Menu.FIRST on row 0 with ana's id deletes that account once confirmed; only ana's tweet
		// goes with it, and luis's stays.
		cuentas.onContextItemSelected(TestSupport.contextItem(Menu.FIRST, 0, ana));
		assertEquals(launcher.getString(R.string.elimina_cuenta), TestSupport.dialogo());
		TestSupport.pulsa(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, cuentas.getListAdapter().getCount());
		Cursor tweets = twitterdb.fetchAllTweet(casa);
		assertEquals(1, tweets.getCount());
		tweets.moveToFirst();
		assertEquals("de luis", tweets.getString(tweets.getColumnIndexOrThrow("tweet")));
	}

	private Twitter editor(long casa, long tweet) {
		// The profile goes in _id and the tweet in idperfil; 0 there opens an empty editor for a
		// new tweet.
		Intent i = new Intent(launcher, Twitter.class).putExtra("_id", casa).putExtra("idperfil", tweet);
		return Robolectric.buildActivity(Twitter.class, i).setup().get();
	}

	@Test
	public void aTweetIsWrittenForAnAccountWithinTheLimitAndReopensWithIt() {
		long casa = new PerfilDB(launcher).open().createPerfil("Casa", "", null, null, 100);
		// With no Twitter account the editor shows only aviso_cuenta_twitter, whose positive
		// button starts AutorizaTwitter.
		Twitter sinCuentas = editor(casa, 0);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(launcher.getString(R.string.aviso_cuenta_twitter), TestSupport.dialogo());
		TestSupport.pulsa(DialogInterface.BUTTON_POSITIVE);
		assertEquals(AutorizaTwitter.class.getName(),
				shadowOf(sinCuentas).getNextStartedActivity().getComponent().getClassName());

		ctwitterdb.createCTwitter("ana", "1-a", "s");
		long luis = ctwitterdb.createCTwitter("luis", "2-l", "s");
		Twitter twitter = editor(casa, 0);
		Spinner cuentas = (Spinner) twitter.findViewById(R.id.cuentas_twitter);
		assertEquals(2, cuentas.getCount());
		EditText texto = (EditText) twitter.findViewById(R.id.tweet);
		TextView contador = (TextView) twitter.findViewById(R.id.caracteres_tweet);
		// new char[150] is all NULs, which become 150 a's; the counter shows 140 - 150 = -10 in
		// red, and saving is refused with tweet_max.
		texto.setText(new String(new char[150]).replace('\0', 'a'));
		assertEquals("-10", contador.getText().toString());
		assertEquals(Color.RED, contador.getCurrentTextColor());
		shadowOf(twitter).clickMenuItem(R.id.guardar);
		assertEquals(launcher.getString(R.string.tweet_max), TestSupport.dialogo());
		assertFalse(twitter.isFinishing());

		texto.setText("Llegando a casa");
		// "Llegando a casa" has 15 characters, so 140 - 15 = 125 remain.
		assertEquals("125", contador.getText().toString());
		// Position 1 is luis, the second account created; idling lets the spinner's selection
		// reach the editor before saving.
		cuentas.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(twitter).clickMenuItem(R.id.guardar);
		assertTrue(twitter.isFinishing());
		Cursor c = new TwitterDB(launcher).open().fetchAllTweet(casa);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(luis, c.getLong(c.getColumnIndexOrThrow("idcuenta")));

		// Reopening with the saved tweet's id restores the account at position 1 and the text.
		Twitter otra = editor(casa, c.getLong(c.getColumnIndexOrThrow("_id")));
		assertEquals(1, ((Spinner) otra.findViewById(R.id.cuentas_twitter)).getSelectedItemPosition());
		assertEquals("Llegando a casa", ((EditText) otra.findViewById(R.id.tweet)).getText().toString());
	}

	@Test
	public void enteringPostsEachTweetWithItsOwnAccount() throws Exception {
		// Both accounts are linked for real, so the server knows their tokens.
		enlaza(new Intent(), "ana");
		enlaza(new Intent(), "luis");
		long casa = new PerfilDB(launcher).open().createPerfil("Casa", "", null, null, 100);
		TwitterDB twitterdb = new TwitterDB(launcher).open();
		twitterdb.createTweet(casa, cuenta("ana"), "Hola desde casa");
		twitterdb.createTweet(casa, cuenta("luis"), "Ya llego");
		twitterdb.createTweet(casa, cuenta("ana"), "Otra vez");

		// Entering Casa posts all three tweets, each with its own account: ana's two arrive in
		// creation order and luis gets one.
		TestSupport.entra(launcher, casa);
		assertEquals(java.util.Arrays.asList("Hola desde casa", "Otra vez"), server.statuses("ana"));
		assertEquals(java.util.Arrays.asList("Ya llego"), server.statuses("luis"));
	}

	/**
	 * Like token, but returns the row id, which createTweet takes as the account.
	 */
	private long cuenta(String nombre) {
		Cursor c = ctwitterdb.fetchCTwitterName(nombre);
		c.moveToFirst();
		return c.getLong(c.getColumnIndexOrThrow("_id"));
	}
}
