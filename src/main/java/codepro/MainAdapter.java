/*
 * Binds a list of MainItem entries to rows inflated from item_main_layout, each showing a name, an
 * id and an icon. The icon is found at bind time by looking up a drawable resource whose name
 * equals the item's icon name, so items refer to their icons by name rather than by resource id.
 */
package codepro;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.learnbrazilian.R;

import java.util.Collections;
import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.MainViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    public List<MainItem> items = Collections.emptyList();

    public MainAdapter(Context context, List<MainItem> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.item_main_layout, viewGroup, false);
        MainViewHolder holder = new MainViewHolder(view, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        MainItem item = items.get(position);
        holder.nameText.setText(item.getName());
        holder.idText.setText(item.getId() + "");
        Resources resources = context.getResources();
        // getIdentifier maps a name such as "ic_food" to its R.drawable id, or returns 0 when no
        // drawable has that name, in which case getDrawable throws Resources.NotFoundException.
        int resId = resources.getIdentifier(item.getIconName(), "drawable", context.getPackageName());
        Drawable icon;
        // The two-argument getDrawable applies the context's theme and exists only from API 21
        // (LOLLIPOP), so older versions use the unthemed call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            icon = resources.getDrawable(resId, context.getTheme());
        else
            icon = resources.getDrawable(resId);
        holder.iconImage.setImageDrawable(icon);
    }

    public class MainViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView idText;
        public ImageView iconImage;

        public MainViewHolder(View itemView, int viewType) {
            super(itemView);
            idText = (TextView) itemView.findViewById(R.id.tv_main_item_id);
            nameText = (TextView) itemView.findViewById(R.id.tv_main_item_name);
            iconImage = (ImageView) itemView.findViewById(R.id.iv_main_item);
        }
    }
}
