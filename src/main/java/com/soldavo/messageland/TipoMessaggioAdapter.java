/*
 * Renders TipoMessaggio items as list rows by inflating the given row layout and filling its icon,
 * title and description. Recycled rows keep their child views in a ViewHolder tag, so findViewById
 * runs only when a row is first inflated.
 */
package com.soldavo.messageland;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class TipoMessaggioAdapter extends ArrayAdapter<TipoMessaggio> {

	private int resource;
	private LayoutInflater inflater;

	public TipoMessaggioAdapter(final Context context,final int resourceId,final List<TipoMessaggio> objects) {
		super(context, resourceId, objects);
		resource=resourceId;
		// Created once from the adapter's context and reused for every inflated row.
		inflater=LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position,View v,final ViewGroup parent) {
		ViewHolder holder;     
		final TipoMessaggio tipomess = getItem(position);
		// A null convertView means a new row. It is inflated with the parent so layout params
		// apply, but not attached, because the ListView attaches it itself.
		if(v==null) {
			v = inflater.inflate(resource,parent,false);
			holder=new ViewHolder();
			holder.testo=(TextView)v.findViewById(R.id.testo);
			holder.descrizione=(TextView)v.findViewById(R.id.descrizione);
			holder.icona=(ImageView)v.findViewById(R.id.icona);
			v.setTag(holder);
		}
		else
			holder=(ViewHolder)v.getTag();
		holder.icona.setImageResource(tipomess.getIcona());
		holder.testo.setText(tipomess.getTesto());
		holder.descrizione.setText(tipomess.getDescrizione());
		return v;
	}   

	/**
	 * Caches one row's child views; stored as the row's tag and read back when the row is
	 * recycled.
	 */
	private static class ViewHolder {
		TextView descrizione;
		TextView testo;
		ImageView icona;
	}
}
