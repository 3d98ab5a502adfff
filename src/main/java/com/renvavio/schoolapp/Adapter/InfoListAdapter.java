/*
 * Feeds a list of GoodsDt entries into rows that show an avatar, a name and a phone number, with a
 * call button on each row. The list is supplied through setData and must be set before the host
 * view asks for getCount or getView. Each getView call builds a new row from infolist_item, loads
 * the avatar through Picasso cropped by CircleTransform, and wires the call icon to start a phone
 * call to that row's number.
 */
package com.renvavio.schoolapp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Utils.CircleTransform;
import com.renvavio.schoolapp.Utils.Instances;

import java.util.List;

public class InfoListAdapter extends BaseAdapter
{
    LayoutInflater inflater;
    boolean isMine = true;
    Context context;

    public boolean isMine()
    {
        return isMine;
    }

    public void setMine(boolean mine)
    {
        isMine = mine;
    }

    public InfoListAdapter(Context context)
    {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Backing list, null until setData runs; getCount reads it with no null check.
     */
    List<GoodsDt> data;

    public List<GoodsDt> getData()
    {
        return data;
    }

    public void setData(List<GoodsDt> data)
    {
        this.data = data;
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public GoodsDt getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Row ids are just positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        GoodsDt t = getItem(position);
        // A new row is inflated on every call, and the incoming convertView is replaced rather
        // than reused.
        convertView = View.inflate(context, R.layout.infolist_item, null);
        ViewHolder holder = new ViewHolder();
        holder.userHead = (ImageView) convertView.findViewById(R.id.userHead);
        holder.userName = (TextView) convertView.findViewById(R.id.userName);
        holder.tel = (TextView) convertView.findViewById(R.id.tel);
        holder.userName.setText(t.UserName);
        holder.tel.setText(t.Tel);

        // An avatar path containing "http" is loaded as given; any other value, e.g. "u/7.png",
        // becomes Instances.ImageBaseUrl + "u/7.png".
        Picasso.with(context).load(t.UserHead.contains("http") ? t.UserHead : Instances.ImageBaseUrl + t.UserHead).transform(new CircleTransform()).into(holder.userHead);
        ImageView calling = (ImageView) convertView.findViewById(R.id.calling);
        calling.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The number is read from the data again when the icon is tapped, so it reflects
                // the list as it stands at that moment.
                String phoneNum = getItem(position).Tel;
                Uri phoneUri = Uri.parse("tel:" + phoneNum);
                // ACTION_CALL places the call directly instead of opening the dialer with the
                // number filled in.
                Intent intent = new Intent(Intent.ACTION_CALL, phoneUri);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    public class ViewHolder
    {
        ImageView userHead;
        TextView userName;
        TextView tel;
    }
}
