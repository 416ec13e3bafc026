package app.core;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanterex.mobile.R;

import java.util.ArrayList;
import java.util.List;

public final class ItemListAdapter extends ArrayAdapter<ItemRow>
{
    public final Context context;
    public final List<ItemRow> items;
    public final LayoutInflater inflater;
    public final boolean darkText;

    public final class ViewHolder {

        public TextView nameView;
        public ImageView iconView ;

    }

    public ItemListAdapter(Context context, ArrayList<ItemRow> items)
    {
        super(context, R.layout.listview_with_text_image, items);
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.darkText = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_with_text_image, parent, false);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.ivMain);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String document = items.get(position).explain;
        viewHolder.nameView.setText(document);

        ArrayList<ItemRow> defaultItems = MenuRepository.createDefaultMenu();
        Integer id  = items.get(position).id;
        ItemRow selected = null;
        for (ItemRow o : defaultItems) {
            if (id.equals(o.id)) {
                selected = o;
                break;
            }
        }

        if (selected != null && selected.imageResource != null) {
            int resourceId = context.getResources().getIdentifier(selected.imageResource, "drawable", context.getPackageName());

            viewHolder.iconView.setImageResource(resourceId);

            if (this.darkText) {
                viewHolder.nameView.setTextColor(Color.WHITE);
            } else
                viewHolder.nameView.setTextColor(Color.BLACK);
        }

        return convertView;
    }
}
