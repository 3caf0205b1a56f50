package com.soldavo.messageland;

/**
 * One row of Main's list: a title, a description and the id of its drawable icon.
 */
public class TipoMessaggio {

	private String testo;
	private String descrizione;
	private int icona;

	public TipoMessaggio(final String testo,final String descrizione,final int icona) {
		this.testo=testo;
		this.descrizione=descrizione;
		this.icona=icona;
	}

	public String getTesto() {
		return testo;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public int getIcona() {
		return icona;
	}
}
