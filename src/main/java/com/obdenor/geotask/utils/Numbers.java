/*
 * Builds the contact entries offered in those fields and parses them back. entradasDe splits a
 * field into trimmed, non-blank entries, and extraeNumero takes the number out of one entry. The
 * other methods apply these two to validate a field, list its numbers, normalise numbers for
 * comparison, or list the names.
 */
package com.obdenor.geotask.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers on the "Nombre <numero>" entries of the SMS and call fields. A field holds one entry,
 * or several separated by commas, as MultiAutoCompleteTextView.CommaTokenizer leaves them.
 */
public class Numbers {

	/**
	 * Los telefonos de los contactos del dispositivo, cada uno como "Nombre <numero>".
	 */
	public static List<String> displayRecords(Context context) {
		List<String> contacts = new ArrayList<String>();
		// One entry per phone data row, ordered by display name, so a contact with two numbers
		// yields two entries.
		Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { "display_name", "data1" },
				"mimetype='vnd.android.cursor.item/phone_v2' AND data1 IS NOT NULL",
				null, "display_name ASC");
		// A null cursor from the resolver yields an empty list.
		if (c == null)
			return contacts;
		while (c.moveToNext())
			contacts.add(c.getString(0) + " <" + c.getString(1) + ">");
		c.close();
		return contacts;
	}

	/**
	 * Una entrada "Nombre <numero>" o un numero suelto. El campo vacio es valido.
	 */
	public static boolean validaNumero(String entrada) {
		String e = entrada.trim();
		if (e.equals(""))
			return true;
		// An opening "<" needs a closing ">" at the very end, so "Nombre <600" is rejected.
		if (e.indexOf('<') >= 0 && !e.endsWith(">"))
			return false;
		// The extracted number must match the whole pattern; for example, "Nombre <600 111 222>"
		// tests "600 111 222".
		return Patterns.PHONE.matcher(extraeNumero(e)).matches();
	}

	/**
	 * Varias entradas separadas por comas, todas validas. El campo vacio es valido.
	 */
	public static boolean validaNumeros(String entradas) {
		if (entradas.trim().equals(""))
			return true;
		List<String> lista = entradasDe(entradas);
		for (String e : lista)
			if (!validaNumero(e))
				return false;
		// A field of only commas, such as ", ,", is not blank but leaves no entries, so it is
		// invalid.
		return !lista.isEmpty();
	}

	/**
	 * El numero de una entrada: lo que va entre "<" y ">", o la entrada entera.
	 */
	public static String extraeNumero(String entrada) {
		// Uses the first "<" and the last ">": "Nombre <600>" gives "600". When ">" is missing or
		// comes before "<", the whole trimmed entry is returned.
		int ini = entrada.indexOf('<');
		int fin = entrada.lastIndexOf('>');
		if (ini >= 0 && fin > ini)
			return entrada.substring(ini + 1, fin).trim();
		return entrada.trim();
	}

	public static List<String> extraeNumeros(String entradas) {
		List<String> numeros = new ArrayList<String>();
		for (String e : entradasDe(entradas))
			numeros.add(extraeNumero(e));
		return numeros;
	}

	/**
	 * The stored list column ("600 111 222,+34 600-333-444") as numbers in the form the incoming
	 * call extra has: digits and a leading "+" only.
	 */
	public static List<String> extraeNumerosComp(String lista) {
		List<String> numeros = new ArrayList<String>();
		for (String e : entradasDe(lista)) {
			// Every character except digits and "+" is dropped, so "+34 600-333-444" becomes
			// "+34600333444"; an entry left empty is skipped.
			String numero = extraeNumero(e).replaceAll("[^0-9+]", "");
			if (!numero.equals(""))
				numeros.add(numero);
		}
		return numeros;
	}

	/**
	 * Los nombres de los destinatarios separados por comas; un numero suelto se nombra a si mismo.
	 */
	public static String DevuelveNombres(String entradas) {
		StringBuilder nombres = new StringBuilder();
		for (String e : entradasDe(entradas)) {
			if (nombres.length() > 0)
				nombres.append(", ");
			int ini = e.indexOf('<');
			// The test is ini > 0, not >= 0, so an entry beginning with "<", such as "<600>", has
			// no name and contributes its number "600".
			nombres.append(ini > 0 ? e.substring(0, ini).trim() : extraeNumero(e));
		}
		return nombres.toString();
	}

	private static List<String> entradasDe(String entradas) {
		List<String> lista = new ArrayList<String>();
		// Splits on every comma and keeps only non-blank pieces: "a, ,b" gives [a, b].
		for (String e : entradas.split(","))
			if (!e.trim().equals(""))
				lista.add(e.trim());
		return lista;
	}
}
