/*
 * End-to-end tests for reminder, SMS and call tasks. Each is written in its editor, opened through
 * the profile's new-task dialog, and then fired when TestSupport.entra marks the profile as
 * entered. A reminder raises a notification, an SMS goes through the SimSms recorder, and a call
 * opens CallEntry to ask first. setUp clears the sent list, stores two contacts and creates the
 * profile that every test uses.
 */
package com.obdenor.geotask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdenor.database.CallDB;
import com.obdenor.database.PerfilDB;
import com.obdenor.database.ReminderDB;
import com.obdenor.database.SmsDB;
import com.obdenor.geotask.task.AllReminder;
import com.obdenor.geotask.task.Call;
import com.obdenor.geotask.task.CallEntry;
import com.obdenor.geotask.task.Reminder;
import com.obdenor.geotask.task.ShowReminder;
import com.obdenor.geotask.task.Sms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ReminderSmsCallTest {

	private GeoTask launcher;
	private long casa;

	@Before
	public void setUp() {
		// The sent list is static, so it is cleared before each test.
		TestSupport.SimSms.sent.clear();
		TestSupport.contactos("Luis", "600333444", "Ana", "600 111 222");
		launcher = Robolectric.buildActivity(GeoTask.class).setup().get();
		// The profile has no tasks, so entries 0, 1 and 2 in the new-task dialog are reminder, SMS
		// and call.
		casa = new PerfilDB(launcher).open().createPerfil("Casa", "", null, null, 100);
	}

	/** Opens the editor that the profile's new-task dialog opens for the entry. */
	private <T extends Activity> T nuevaTarea(Class<T> editor, int entrada) {
		Perfil perfil = TestSupport.abrePerfil(launcher, casa);
		perfil.findViewById(R.id.addtask).performClick();
		// The entry's index picks the editor; indexes shift once the profile has a call or list
		// task.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entrada);
		Intent i = shadowOf(perfil).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(editor, i).setup().get();
	}

	private static String[] filas(ListAdapter adapter) {
		String[] s = new String[adapter.getCount()];
		for (int i = 0; i < s.length; i++)
			s[i] = adapter.getItem(i).toString();
		return s;
	}

	@Test
	public void aReminderIsWrittenThenNotifiedOnEnteringAndShownFromTheNotification() {
		Reminder reminder = nuevaTarea(Reminder.class, 0);
		((EditText) reminder.findViewById(R.id.title)).setText("Comprar pan");
		((EditText) reminder.findViewById(R.id.body)).setText("y leche");
		shadowOf(reminder).clickMenuItem(R.id.guardar);
		// Saving finishes the editor.
		assertTrue(reminder.isFinishing());

		Perfil perfil = TestSupport.abrePerfil(launcher, casa);
		ListView tareas = (ListView) perfil.findViewById(R.id.list_task);
		// Row 0 is the reminder just saved, and it opens in its editor with the saved text.
		tareas.performItemClick(null, 0, 0);
		reminder = Robolectric.buildActivity(Reminder.class,
				shadowOf(perfil).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("Comprar pan", ((EditText) reminder.findViewById(R.id.title)).getText().toString());
		assertEquals("y leche", ((EditText) reminder.findViewById(R.id.body)).getText().toString());

		TestSupport.entra(launcher, casa);
		NotificationManager nm = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification aviso = shadowOf(nm).getAllNotifications().get(0);
		// The notification text is the profile's name with its reminder count in brackets.
		assertEquals("Casa(1)", shadowOf(aviso).getContentText().toString());

		Intent abre = shadowOf(aviso.contentIntent).getSavedIntent();
		// The notification's intent opens the profile's list of reminders, and a row click opens
		// that reminder.
		AllReminder todos = Robolectric.buildActivity(AllReminder.class, abre).setup().get();
		assertEquals(1, todos.getListAdapter().getCount());
		TextView fila = (TextView) todos.getListAdapter().getView(0, null, todos.getListView());
		assertEquals("Comprar pan", fila.getText().toString());
		todos.getListView().performItemClick(fila, 0, todos.getListAdapter().getItemId(0));
		ShowReminder muestra = Robolectric.buildActivity(ShowReminder.class,
				shadowOf(todos).getNextStartedActivity()).setup().get();
		assertEquals("Comprar pan", ((TextView) muestra.findViewById(R.id.title)).getText().toString());
		assertEquals("y leche", ((TextView) muestra.findViewById(R.id.body)).getText().toString());
	}

	@Test
	public void eachProfilesNotificationOpensItsOwnReminders() {
		long trabajo = new PerfilDB(launcher).open().createPerfil("Trabajo", "", null, null, 100);
		new ReminderDB(launcher).open().createReminder(casa, "Comprar pan", "");
		new ReminderDB(launcher).open().createReminder(trabajo, "Llamar a Luis", "");
		TestSupport.entra(launcher, casa);
		TestSupport.entra(launcher, trabajo);
		NotificationManager nm = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each profile gets its own notification, so the second does not replace the first.
		assertEquals(2, shadowOf(nm).getAllNotifications().size());
		for (Notification aviso : shadowOf(nm).getAllNotifications()) {
			long perfil = shadowOf(aviso).getContentText().toString().startsWith("Casa") ? casa : trabajo;
			// Each notification's intent carries its own profile id under "_id".
			assertEquals(perfil, shadowOf(aviso.contentIntent).getSavedIntent().getLongExtra("_id", 0));
		}
	}

	@Test
	public void anEmptyTitleSavesTheHintAndNoGuardarWritesNothing() {
		Reminder reminder = nuevaTarea(Reminder.class, 0);
		((EditText) reminder.findViewById(R.id.body)).setText("algo");
		shadowOf(reminder).clickMenuItem(R.id.noguardar);
		// noguardar writes no reminder, even with a body typed in.
		assertEquals(0, new ReminderDB(launcher).open().fetchAllReminder(casa).getCount());

		reminder = nuevaTarea(Reminder.class, 0);
		((EditText) reminder.findViewById(R.id.body)).setText("algo");
		shadowOf(reminder).clickMenuItem(R.id.guardar);
		Cursor c = new ReminderDB(launcher).open().fetchAllReminder(casa);
		c.moveToFirst();
		// A blank title is saved as the titulo string.
		assertEquals(launcher.getString(R.string.titulo), c.getString(c.getColumnIndexOrThrow("title")));
	}

	@Test
	public void anSmsIsWrittenForContactsAndSentToEachOnEntering() {
		Sms sms = nuevaTarea(Sms.class, 1);
		AutoCompleteTextView para = (AutoCompleteTextView) sms.findViewById(R.id.number);
		// Both stored contacts are offered, in alphabetical order.
		assertArrayEquals(new String[] { "Ana <600 111 222>", "Luis <600333444>" }, filas(para.getAdapter()));
		EditText cuerpo = (EditText) sms.findViewById(R.id.sms);
		cuerpo.setText("Llego en cinco minutos");
		// 22 characters and no full message.
		assertEquals("22/0", ((TextView) sms.findViewById(R.id.num_mensajes)).getText().toString());

		para.setText("Ana");
		shadowOf(sms).clickMenuItem(R.id.guardar);
		// A name without a number is rejected with the no_valido dialog.
		assertEquals(sms.getString(R.string.no_valido), TestSupport.dialogo());
		para.setText("Ana <600 111 222>, Luis <600333444>, ");
		cuerpo.setText("");
		shadowOf(sms).clickMenuItem(R.id.guardar);
		// Valid numbers with an empty body get the incompleto dialog, and the editor stays open.
		assertEquals(sms.getString(R.string.incompleto), TestSupport.dialogo());
		assertFalse(sms.isFinishing());
		cuerpo.setText("Llego en cinco minutos");
		shadowOf(sms).clickMenuItem(R.id.guardar);
		assertTrue(sms.isFinishing());

		String largo = new String(new char[200]).replace('\0', 'a');
		new SmsDB(launcher).open().createSms(casa, "600999888", largo);
		ListView tareas = (ListView) TestSupport.abrePerfil(launcher, casa).findViewById(R.id.list_task);
		// The task's title lists the names of its recipients.
		assertEquals("Ana, Luis", ((com.obdenor.geotask.utils.Task) tareas.getItemAtPosition(0)).getTitle());

		TestSupport.entra(launcher, casa);
		// Three messages: one for each number of the first task and one for the task written
		// directly.
		assertEquals(3, TestSupport.SimSms.sent.size());
		assertEquals("600 111 222: Llego en cinco minutos", TestSupport.SimSms.sent.get(0));
		assertEquals("600333444: Llego en cinco minutos", TestSupport.SimSms.sent.get(1));
		// The 200-character body is expected in two parts, 153 characters then 47, joined by a
		// bar.
		assertEquals("600999888: " + largo.substring(0, 153) + "|" + largo.substring(153), TestSupport.SimSms.sent.get(2));
	}

	/** What the radio reports for a sent SMS, as its sent intent does. */
	private static void resultadoEnvio(int codigo) {
		// An ordered broadcast carrying the result code is how the radio reports the outcome;
		// idling delivers it.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, codigo, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theSmsOutcomeIsToldWhenTheRadioReportsItAndItsListenerThenStops() {
		new SmsDB(launcher).open().createSms(casa, "600999888", "Llego");
		TestSupport.entra(launcher, casa);
		assertEquals("Enviando SMS del perfil Casa", ShadowToast.getTextOfLatestToast());
		resultadoEnvio(SmsManager.RESULT_ERROR_NO_SERVICE);
		// A failure code replaces the sending toast with the error toast.
		assertEquals("Error al enviar SMS del perfil Casa", ShadowToast.getTextOfLatestToast());

		TestSupport.entra(launcher, casa);
		resultadoEnvio(Activity.RESULT_OK);
		assertEquals("SMS del perfil Casa enviados con éxito", ShadowToast.getTextOfLatestToast());
		// After a success no receiver for SMS_SENT is left registered.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			assertFalse(w.intentFilter.hasAction("SMS_SENT"));
	}

	@Test
	public void aCallIsWrittenAndPromptedOnEnteringThenDialled() {
		Call call = nuevaTarea(Call.class, 2);
		AutoCompleteTextView numero = (AutoCompleteTextView) call.findViewById(R.id.call);
		assertArrayEquals(new String[] { "Ana <600 111 222>", "Luis <600333444>" }, filas(numero.getAdapter()));
		// Without the closing bracket the entry is rejected and the editor stays open.
		numero.setText("Luis <600333444");
		shadowOf(call).clickMenuItem(R.id.guardar);
		assertEquals(call.getString(R.string.no_valido), TestSupport.dialogo());
		assertFalse(call.isFinishing());
		numero.setText("Luis <600333444>");
		shadowOf(call).clickMenuItem(R.id.guardar);
		assertTrue(call.isFinishing());
		assertEquals(1, new CallDB(launcher).open().fetchAllCall(casa).getCount());

		// Cleared so that the next started activity is the one the entry starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		TestSupport.entra(launcher, casa);
		Intent pregunta = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CallEntry.class.getName(), pregunta.getComponent().getClassName());
		// Only the number is passed, without the contact's name.
		assertEquals("600333444", pregunta.getStringExtra("number"));
		CallEntry entry = Robolectric.buildActivity(CallEntry.class, pregunta).setup().get();
		Vibrator vib = (Vibrator) entry.getSystemService(Context.VIBRATOR_SERVICE);
		// The prompt vibrates until it is answered.
		assertTrue(shadowOf(vib).isVibrating());
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		assertEquals(entry.getString(R.string.llamada) + " 600333444?", TestSupport.dialogo());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent llamada = shadowOf(entry).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		// Confirming dials the number and stops the vibration.
		assertEquals("tel:600333444", llamada.getDataString());
		assertFalse(shadowOf(vib).isVibrating());

		CallEntry otra = Robolectric.buildActivity(CallEntry.class, pregunta).setup().get();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// Declining finishes the prompt without dialling.
		dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(otra.isFinishing());
		assertEquals(null, shadowOf(otra).getNextStartedActivity());
	}

	@Test
	public void aCallsContactIsPickedByTypingPartOfItsName() {
		Call call = nuevaTarea(Call.class, 2);
		AutoCompleteTextView numero = (AutoCompleteTextView) call.findViewById(R.id.call);
		// Typing through the input connection runs the adapter's filter; idling lets it finish.
		numero.onCreateInputConnection(new EditorInfo()).commitText("Lu", 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new String[] { "Luis <600333444>" }, filas(numero.getAdapter()));
		numero.showDropDown();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
				.performItemClick(null, 0, 0);
		shadowOf(call).clickMenuItem(R.id.guardar);
		Cursor c = new CallDB(launcher).open().fetchAllCall(casa);
		c.moveToFirst();
		// The chosen row is saved as the full entry, name and number both.
		assertEquals("Luis <600333444>", c.getString(c.getColumnIndexOrThrow("number")));
	}
}
