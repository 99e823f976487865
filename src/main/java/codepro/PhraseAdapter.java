/*
 * Lists phrases with their translations and lets the user filter them by English text, play each
 * phrase's sound, mark favorites and copy either text. Two lists are kept: items holds every
 * phrase and filteredItems holds what is shown. Both point to the same list until PhraseFilter
 * publishes a non-empty result. Taps play sound through the shared AppController, favorite toggles
 * write through the PhraseDatabaseManager handed in by the caller, and long presses open a copy
 * dialog. The owner calls releaseController to stop any sound still playing.
 */
package codepro;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.learnbrazilian.R;
import com.syvemex.learnbrazilian.utils.AppController;

import java.util.ArrayList;

public class PhraseAdapter extends RecyclerView.Adapter<PhraseAdapter.PhraseViewHolder> implements Filterable {
    public ArrayList<QuestionItem> items;
    /**
     * Rows are read from this list, not from items, so positions passed to binding and selection
     * refer to it.
     */
    public ArrayList<QuestionItem> filteredItems;
    public LayoutInflater inflater;
    public PhraseDatabaseManager dbManager;
    public Context context;
    public AppController appController;
    public PhraseFilter filter;
    /**
     * Position in filteredItems whose hidden layout is shown; -1 means no row shows it.
     */
    public int selectedPosition = -1;

    public PhraseAdapter(ArrayList<QuestionItem> items, Context context, PhraseDatabaseManager dbManager) {
        this.items = items;
        this.filteredItems = items;
        this.context = context;
        this.dbManager = dbManager;
        inflater = LayoutInflater.from(context);
        appController = AppController.getInstance();
        // Stable ids come from getItemId, which returns the position, so an id follows the
        // position rather than the phrase.
        setHasStableIds(true);
    }

    /**
     * Stops any sound started by a tap; nothing else in this adapter stops playback.
     */
    public void releaseController() {
        if (appController != null)
            appController.stopSound();
    }

    @Override
    public Filter getFilter() {
        if(filter==null)
        {
            filter=new PhraseFilter();
        }
        return filter;
    }

    @Override
    public PhraseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_detail, parent, false);
        PhraseViewHolder holder = new PhraseViewHolder(view);
        return holder;
    }

    public class PhraseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView englishText;
        public TextView translationText;
        public TextView voiceText;
        public ImageView favoriteIcon;
        public View hideLayout;

        public PhraseViewHolder(View itemView) {
            super(itemView);
            englishText = (TextView) itemView.findViewById(R.id.tv_item_detail);
            translationText = (TextView) itemView.findViewById(R.id.tv_item_detail_chinese);
            voiceText = (TextView) itemView.findViewById(R.id.tv_item_detail_voice);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.iv_item_detail);
            hideLayout = itemView.findViewById(R.id.rl_hide);

            itemView.setOnClickListener(this);
        }

        public void onClick(View view) {
            // Plays the voice file of the tapped phrase
            if(appController!=null){
                // The voice name is read back from the row's hidden text view, which
                // onBindViewHolder filled from the phrase, so the sound matches the row as it was
                // last bound.
                String voiceFile = voiceText.getText().toString().trim();
                appController.playRawSound(context,voiceFile);
            }
        }
    }

    public void onBindViewHolder(final PhraseViewHolder holder, int position) {
        final QuestionItem phrase = filteredItems.get(position);
        holder.englishText.setText(phrase.getEnglish());
        holder.translationText.setText(phrase.getTranslation());
        holder.voiceText.setText(phrase.getVoice());
        // Rows are recycled, so visibility is set in both cases; otherwise a reused view could
        // keep the hidden layout of another position.
        holder.hideLayout.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        holder.favoriteIcon.setImageResource(R.drawable.ic_action_favorite);
        // The click listener below captures this value. After a toggle, notifyDataSetChanged
        // rebinds the row so that a new listener sees the new value. For example, a phrase with
        // favorite 0 is written as 1 and rebinds with favorite 1, so the next tap writes 0.
        int favorite = phrase.getFavorite();
        if (favorite == 1) {
            holder.favoriteIcon.setImageResource(R.drawable.ic_action_favorite_active);
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.ic_action_favorite);
        }
        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favorite == 1) {
                    dbManager.setFavorite(phrase.getId(), 0);
                    phrase.setFavorite(0);
                    holder.favoriteIcon.setImageResource(R.drawable.ic_action_favorite);
                    notifyDataSetChanged();
                } else {
                    dbManager.setFavorite(phrase.getId(), 1);
                    phrase.setFavorite(1);
                    holder.favoriteIcon.setImageResource(R.drawable.ic_action_favorite_active);
                    notifyDataSetChanged();
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so it does not also count as a tap that
                // plays the sound.
                showCopyDialog(phrase.getEnglish(), phrase.getTranslation(), phrase.getSpell());
                return true;
            }
        });
    }

    /**
     * Offers the English and translation texts only. The index "which" maps into texts in that order.
     */
    public final void showCopyDialog(final String englishText, final String translationText, final String spellText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.copyText));
        final String[] texts = {englishText, translationText};
        builder.setItems(texts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboardManagerService = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = android.content.ClipData.newPlainText("", texts[which]);
                clipboardManagerService.setPrimaryClip(clip);
                // The copied text is also shown in a long toast so the user sees what was copied.
                Toast.makeText(context, texts[which], Toast.LENGTH_LONG).show();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    /**
     * Only records the position; no row is redrawn until the caller notifies the adapter or the
     * rows are rebound.
     */
    public void onItemSelected(int position) {
        selectedPosition = position;
    }

    public class PhraseFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() != 0) {
                ArrayList<QuestionItem> filteredItems = new ArrayList<>();
                ArrayList<QuestionItem> prefixMatches = new ArrayList<>();
                for(QuestionItem item:items){
                    String name = item.getEnglish();
                    if(name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        if (name.toLowerCase().startsWith(constraint.toString().toLowerCase()))
                            prefixMatches.add(item);
                        else
                            filteredItems.add(item);
                    }
                }
                filteredItems.addAll(0, prefixMatches);
                results.values=filteredItems;
                results.count=filteredItems.size();
            } else {
                results.values = items;
                results.count = items.size();
            }
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // An empty result is not published, so when nothing matches the adapter keeps showing
            // the previous list.
            if (results.count != 0) {
                filteredItems = (ArrayList<QuestionItem>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
