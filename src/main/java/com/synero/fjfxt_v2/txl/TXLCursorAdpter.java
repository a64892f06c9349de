/*
 * Shows directory rows from a cursor, with an icon, a label and a text colour chosen by row kind.
 * newView inflates a row and caches its two views in a ViewHolder tag, which bindView reads back
 * when it fills recycled rows. The kind comes from the D_id column: a value starting with "p" is
 * an organization, the literal text "null" is a department, and anything else is a person. These
 * are the same branches TXLActivity uses when a row is clicked.
 */
package com.synero.fjfxt_v2.txl;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import org.apache.commons.lang3.StringUtils;

public class TXLCursorAdpter extends CursorAdapter {

    private Context mContext;

    public TXLCursorAdpter(Context context, Cursor c) {
        super(context, c);
        mContext = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ViewHolder holder = (ViewHolder) view.getTag();

        // The cursor must contain D_id, unit_name and name columns.
        String D_id = cursor.getString(cursor.getColumnIndex("D_id"));
        String unit_name = cursor.getString(cursor.getColumnIndex("unit_name"));
        String name = cursor.getString(cursor.getColumnIndex("name"));

        // StringUtils.startsWith returns false for a null D_id, and "null".equals(null) is false,
        // so a null value falls through to the person branch.
        if (StringUtils.startsWith(D_id, "p")) {
            holder.img.setImageResource(R.mipmap.txl_department_msg);
            holder.tv.setText(unit_name);
            holder.tv.setTextColor(mContext.getResources().getColor(R.color.txl_organise_color));
        } else if ("null".equals(D_id)) {
            holder.img.setImageResource(R.mipmap.txl_department);
            holder.tv.setText(unit_name);
            holder.tv.setTextColor(mContext.getResources().getColor(R.color.txl_depart_color));
        } else {
            holder.img.setImageResource(R.mipmap.txl_person);
            // People show their name, while organizations and departments show unit_name.
            holder.tv.setText(name);
            holder.tv.setTextColor(mContext.getResources().getColor(R.color.txl_person_color));
        }



    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = View.inflate(mContext, R.layout.txl_item, null);

        ViewHolder holder = new ViewHolder();
        holder.tv = (TextView) view.findViewById(R.id.tvadnm);
        holder.img = (ImageView) view.findViewById(R.id.ivImage);
        // bindView depends on this tag to find the row's views.
        view.setTag(holder);

        return view;
    }

    @Override
    public Object getItem(int position) {
        // CursorAdapter returns its cursor moved to this position, which is why TXLActivity can
        // cast the item to Cursor.
        return super.getItem(position);
    }

    class ViewHolder {
        TextView tv;

        ImageView img;
    }

}
