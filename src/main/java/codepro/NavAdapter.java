/*
 * Fills the navigation drawer list: each DrawerItem becomes a row from nav_drawer_row showing its
 * title, id and icon. The adapter keeps the list it was constructed with, and the constructor
 * replaces the default empty list.
 */
package codepro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.learnbrazilian.R;

import java.util.Collections;
import java.util.List;

public class NavAdapter extends RecyclerView.Adapter<NavAdapter.NavViewHolder> {
    public LayoutInflater inflater;
    public List<DrawerItem> items = Collections.emptyList();

    public NavAdapter(Context context, List<DrawerItem> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.nav_drawer_row, parent, false);
        NavViewHolder holder = new NavViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(NavViewHolder holder, int position) {
        DrawerItem item = items.get(position);
        holder.titleText.setText(item.getTitle());
        holder.idText.setText(item.getId());
        // getIcon is used as a drawable resource id, so setImageResource loads the image on the UI
        // thread at bind time.
        holder.iconImage.setImageResource(item.getIcon());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the three child views, found once per inflated row, so binding only sets their
     * content.
     */
    public class NavViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView idText;
        public ImageView iconImage;

        public NavViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_nav_title);
            idText = (TextView) itemView.findViewById(R.id.tv_nav_id);
            iconImage = (ImageView) itemView.findViewById(R.id.iv_nav);
        }
    }
}
