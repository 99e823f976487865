/*
 * Shows a list of GrammarItem rows in a RecyclerView, each row inflated from item_grammer and
 * filled with the item's id and name. The adapter reads the list it was given directly, so changes
 * to that list appear only after the caller notifies the adapter.
 */
package codepro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.learnbrazilian.R;

import java.util.ArrayList;

public class GrammarAdapter extends RecyclerView.Adapter<GrammarAdapter.GrammarViewHolder> {
    public LayoutInflater inflater;
    public ArrayList<GrammarItem> items;

    public GrammarAdapter(Context context, ArrayList<GrammarItem> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public GrammarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_grammer, parent, false);
        GrammarViewHolder holder = new GrammarViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(GrammarViewHolder holder, int position) {
        GrammarItem item = items.get(position);
        // Concatenating an empty string turns the id into a String for setText.
        holder.idText.setText(item.getId() + "");
        holder.nameText.setText(item.getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the two text views once per inflated row, so binding only has to set their text.
     */
    public class GrammarViewHolder extends RecyclerView.ViewHolder {
        public TextView idText;
        public TextView nameText;

        public GrammarViewHolder(View itemView) {
            super(itemView);
            idText = (TextView) itemView.findViewById(R.id.tv_item_grammer_id);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_grammer_name);
        }
    }
}
