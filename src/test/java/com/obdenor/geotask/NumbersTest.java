/*
 * Tests for the Numbers helpers and for the SMS editor's counter. An entry is either a name
 * followed by a number in angle brackets or a bare number, and a list is entries separated by
 * commas with a trailing ", ". The helpers validate entries, pull out numbers or names, and
 * normalise a stored list. The last test types bodies of set lengths and reads the counter.
 */
package com.obdenor.geotask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obdenor.geotask.task.Sms;
import com.obdenor.geotask.utils.Numbers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NumbersTest {

	@Test
	public void oneEntryIsANameWithItsNumberOrABareNumberOrNothing() {
		// An empty entry is valid on its own.
		assertTrue(Numbers.validaNumero(""));
		assertTrue(Numbers.validaNumero("Ana <600 111 222>"));
		// A bare number may carry a plus sign, spaces and dashes.
		assertTrue(Numbers.validaNumero("+34 600-111-222"));
		assertFalse(Numbers.validaNumero("Ana"));
		// A name needs a number in full angle brackets; a missing closing bracket or a non-number
		// inside fails.
		assertFalse(Numbers.validaNumero("Ana <600 111 222"));
		assertFalse(Numbers.validaNumero("Ana <hola>"));
	}

	@Test
	public void severalEntriesAreValidOnlyAllTogether() {
		assertTrue(Numbers.validaNumeros(""));
		// The list must end with ", "; every entry has to pass, so one bare name fails the lot.
		assertTrue(Numbers.validaNumeros("Ana <600 111 222>, 600333444, "));
		assertFalse(Numbers.validaNumeros("Ana <600 111 222>, Luis, "));
		// Empty entries between commas fail, although an empty string on its own passes.
		assertFalse(Numbers.validaNumeros(", , "));
	}

	@Test
	public void numbersAndNamesComeOutOfTheEntries() {
		assertEquals("600 111 222", Numbers.extraeNumero("Ana <600 111 222>"));
		// Surrounding spaces are trimmed.
		assertEquals("600333444", Numbers.extraeNumero(" 600333444 "));
		assertEquals(Arrays.asList("600 111 222", "600333444"),
				Numbers.extraeNumeros("Ana <600 111 222>, 600333444, "));
		// Each entry contributes its name if it has one and its number if not.
		assertEquals("Ana, 600333444", Numbers.DevuelveNombres("Ana <600 111 222>, 600333444, "));
	}

	@Test
	public void theStoredListComesOutInTheIncomingCallsForm() {
		// Spaces, dashes and parentheses are removed and the plus sign is kept; the stored list is
		// split on plain commas.
		assertEquals(Arrays.asList("600111222", "+34600333444"),
				Numbers.extraeNumerosComp("600 111 222,+34 (600) 333-444"));
		assertEquals(Arrays.asList(), Numbers.extraeNumerosComp(""));
	}

	@Test
	public void theSmsCounterShowsTheCurrentMessagesCharactersAndTheFullMessages() {
		// Only a profile id is passed, under "_id".
		Sms sms = Robolectric.buildActivity(Sms.class, new Intent().putExtra("_id", 1L)).setup().get();
		EditText cuerpo = (EditText) sms.findViewById(R.id.sms);
		TextView contador = (TextView) sms.findViewById(R.id.num_mensajes);
		// The counter shows characters in the current message, then full messages.
		assertEquals("0/0", contador.getText().toString());
		int[] largos = { 159, 160, 161, 330 };
		// Length mod 160 and length / 160: 330 is 2 * 160 + 10, giving "10/2", and 160 gives
		// "0/1".
		String[] muestra = { "159/0", "0/1", "1/1", "10/2" };
		for (int i = 0; i < largos.length; i++) {
			// A char array starts as zeros, so replacing them gives a string of exactly n letters.
			cuerpo.setText(new String(new char[largos[i]]).replace('\0', 'a'));
			assertEquals(muestra[i], contador.getText().toString());
		}
	}
}
