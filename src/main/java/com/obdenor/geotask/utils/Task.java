/*
 * Holder for one list row's ids, icon, text and source table tag; only the title can be replaced
 * after construction.
 */
package com.obdenor.geotask.utils;

/**
 * One entry of a task or account list: its row id, its profile (0 for accounts), a drawable id for
 * the icon, the text shown, and the tag of the table it comes from.
 */
public class Task {

	private long id;
	private long idperfil;
	private int icon;
	private String title;
	private String database;

	/**
	 * No argument is checked; a null title or tag is stored as given.
	 */
	public Task(long id, long idperfil, int icon, String title, String database) {
		this.id = id;
		this.idperfil = idperfil;
		this.icon = icon;
		this.title = title;
		this.database = database;
	}

	public long getId() {
		return id;
	}

	public int getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDatabase() {
		return database;
	}
}
